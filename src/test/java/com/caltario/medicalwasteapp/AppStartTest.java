/*
 * Checks where app start leads on each device size. On the default phone-sized configuration the
 * mode screen waits for a choice and, once one is saved, skips itself. On an xlarge landscape
 * configuration it stores mode "3" by itself and hands over to the splash screen, which later
 * opens the PAD login.
 */
package com.caltario.medicalwasteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caltario.baselibrary.util.Utils;
import com.caltario.medicalwasteapp.PAD.Activity.PadLoginActivity;
import com.caltario.medicalwasteapp.PAD.Activity.SplashScreenActivity;
import com.caltario.medicalwasteapp.UI.IndexActivity;
import com.caltario.medicalwasteapp.UI.ModeSelectionActivity;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void phoneShowsModeChoiceAndRemembersIt() {
        assertNotNull(Utils.context); // MyApplication.onCreate ran through the manifest's application
        // setupActivity runs create, start and resume, so any screen this one starts by itself is
        // already recorded when the next lines look.
        ModeSelectionActivity activity = Robolectric.setupActivity(ModeSelectionActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_pda).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.fl_pda).performClick();
        activity.findViewById(R.id.tv_enter).performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second launch reads the saved choice: it starts the index screen with no tap and
        // finishes itself.
        ModeSelectionActivity again = Robolectric.setupActivity(ModeSelectionActivity.class);
        assertEquals(IndexActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletGoesThroughSplashToPadLogin() {
        ModeSelectionActivity activity = Robolectric.setupActivity(ModeSelectionActivity.class);
        // The tablet configuration stores mode "3" before any tap, the same value padLogin sets
        // for the tablet login.
        assertEquals("3", UtilPreferences.getString(RuntimeEnvironment.getApplication(), "mode"));
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        SplashScreenActivity screen = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // Advances the main looper's clock by 2 s so that the splash screen's delayed start of the
        // login screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PadLoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

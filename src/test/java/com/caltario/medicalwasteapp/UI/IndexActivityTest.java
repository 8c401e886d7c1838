/*
 * Robolectric tests of the start screen in PDA mode: a badge-scan login that is repeated on the
 * next start, and login through the account form.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest extends JobTestSupport {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pdaMode() {
        // Mode "2" selects the PDA scan path before each test. aSecondLater keeps the first scan
        // clear of the app's one-second repeat guard.
        UtilPreferences.putString(app, "mode", "2");
        aSecondLater();
    }

    @Test
    public void badgeScanLogsInAndTheNextStartLogsInAgain() {
        IndexActivity index = open(IndexActivity.class);
        // A department code is not a person badge, so it is refused with a toast and no login
        // happens.
        pdaScan(index, "DEPT_D101");
        assertEquals("请扫描正确的二维码", toastText());
        pdaScan(index, "PERSON_P1001");
        awaitNext(index, MainActivity.class);
        assertEquals("张转运", LoginEntity.getDataJson().getUserName());
        // The part of the badge after "PERSON_", P1001, is stored as "uid".
        assertEquals("P1001", UtilPreferences.getString(app, "uid"));
        // The name is cleared so the next assertion can only pass if the second start logs in
        // again and fills it.
        LoginEntity.getDataJson().setUserName(null);
        awaitNext(open(IndexActivity.class), MainActivity.class);
        assertEquals("张转运", LoginEntity.getDataJson().getUserName());
    }

    @Test
    public void accountAndPasswordLogIn() {
        IndexActivity index = open(IndexActivity.class);
        // tv_user switches the screen from scanning to the account and password form.
        index.findViewById(R.id.tv_user).performClick();
        ((EditText) index.findViewById(R.id.et_login_account)).setText("kuguan");
        ((EditText) index.findViewById(R.id.et_login_password)).setText("123456");
        index.findViewById(R.id.btn_login_submit).performClick();
        awaitNext(index, MainActivity.class);
        assertEquals("李库管", LoginEntity.getDataJson().getUserName());
    }
}

/*
 * Drives the app end to end in one Robolectric test. The loopback server's address is stored in
 * the "ip" preference before the launcher activity is built. Each intent an activity starts is
 * then turned into a freshly set-up activity, until one starts nothing. The last activity's decor
 * view is walked for visible text, then drawn into a PNG, and the server is stopped last.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltario.medicalwasteapp.UI.ModeSelectionActivity;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Server;

/**
 * The start command (README): starts the back-end stand-in on loopback, opens the launcher activity in the
 * host (Robolectric) as a phone or, with -Dpad=true, as a tablet, follows the screens it opens, prints the
 * texts the last one shows and saves its screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property pad, and gives false when it is missing or
        // anything but "true" in any case.
        boolean pad = Boolean.getBoolean("pad");
        if (pad) {
            // Set before any activity is built, so the tablet resources are the ones inflated.
            RuntimeEnvironment.setQualifiers("xlarge-land");
        }
        Server server = Server.start(0);
        // Written before the first activity is built, so its setup already sees the address, with
        // the port read back from the running server.
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "ip", "127.0.0.1:" + server.getPort());
        Activity shown = Robolectric.buildActivity(ModeSelectionActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each start is followed once.
        // The launcher is checked right after its setup, with no idling first.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
            // The target class is loaded by the intent's component name and built with that
            // intent, so its extras reach the new activity.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Running the main looper 2100 ms ahead executes work posted with delays up to that
            // long, so a screen that starts the next one after such a delay is caught by the next
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName() + (pad ? " (tablet)" : " (phone)"));
        print(root);
        // createBitmap throws if the decor view has not been laid out to a non-zero width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        File png = new File("target/screenshot-" + (pad ? "pad" : "phone") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks depth-first in child order, so texts print in tree order. An invisible or gone view
     * hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text print as well;
        // empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

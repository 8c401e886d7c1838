/*
 * Gives error feedback by vibrating for the given time and playing the beep sound once. Each part
 * is skipped if the vibrator or the player is not available.
 */
package com.caltario.medicalwasteapp.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.caltario.medicalwasteapp.R;

/**
 * Error feedback: a short beep plus a vibration.
 */
public class BeeAndVibrateManager {

    public static void playBeeAndVibrate(Context context) {
        // Defaults to a 200 ms vibration with no completion listener.
        playBeeAndVibrate(context, 200, null);
    }

    public static void playBeeAndVibrate(Context context, long milliseconds, final MediaPlayer.OnCompletionListener listener) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
        MediaPlayer player = MediaPlayer.create(context, R.raw.zxing_beep);
        // The vibration has already started, so a player that cannot be created only loses the
        // sound.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released before the caller's listener runs, so that listener must
                // not use mp for further playback.
                mp.release();
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        player.start();
    }
}

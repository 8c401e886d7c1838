/*
 * Rebuilds the text a keyboard-mode scanner types, from its key events. Each key-down that
 * produces a character is appended to a buffer. Enter hands the buffer to the listener and clears
 * it, and the Shift state is tracked from its own down and up events.
 */
package com.caltario.medicalwasteapp.PAD.Utils;

import android.view.KeyEvent;

/**
 * 扫码枪(键盘模式)按键解析：收集字符，回车时交出整串
 */
public class ScanKeyManager {

    private final OnScanValueListener mListener;
    private final StringBuilder mResult = new StringBuilder();
    private boolean mShift;

    public ScanKeyManager(OnScanValueListener listener) {
        mListener = listener;
    }

    public void analysisKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            // Shift events only update the flag and add nothing to the buffer.
            mShift = event.getAction() == KeyEvent.ACTION_DOWN;
            return;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            String value = mResult.toString();
            // The buffer is cleared before the listener runs, so the next scan starts empty. An
            // Enter with nothing buffered is not reported.
            mResult.setLength(0);
            if (mListener != null && value.length() > 0) {
                mListener.onScanValue(value);
            }
            return;
        }
        // getUnicodeChar returns 0 for keys with no character, and those are dropped. With shift
        // held, the 'a' key yields 'A'.
        int c = event.getUnicodeChar(mShift || event.isShiftPressed() ? KeyEvent.META_SHIFT_ON : 0);
        if (c > 0) {
            mResult.append((char) c);
        }
    }

    public interface OnScanValueListener {
        void onScanValue(String value);
    }
}

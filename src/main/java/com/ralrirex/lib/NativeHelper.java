/*
 * Java entry point to encryption and decryption done in the native library, which is loaded once
 * when the class is first initialized. A single instance is created eagerly and returned by
 * getInstance. MODE_NONE and MODE_DEFAULT are the values defined here for the mode argument, and
 * setDynamicKey hands a key to the native side.
 */
package com.ralrirex.lib;

import android.util.Log;

public class NativeHelper {
    static {
        System.loadLibrary("native-lib");
    }

    private static final String TAG = "NativeHelper";
    private static NativeHelper instance = new NativeHelper();

    // 定义模式
    public static final int MODE_NONE    = 0;
    public static final int MODE_DEFAULT = 1;

    public static NativeHelper getInstance()
    {
        return instance;
    }

    public native byte[] plEncryNoPadding(byte[]plain, int len , int mode);
    public native byte[] plDecryNoPadding(byte[]cipher, int len , int mode);
    public native void setDynamicKey(byte[] key);

    /**
     * Encrypts a 15-byte sample with MODE_DEFAULT, decrypts that output, and logs both results in
     * hex.
     */
    private static void pl_test()
    {
        byte[] test = {1,2,3,4,5,6, 7,8,9,10,11,12,13,14,15};
        byte[] out, in;
        out = instance.plEncryNoPadding(test, test.length, MODE_DEFAULT);
        in  = instance.plDecryNoPadding(out, out.length,   MODE_DEFAULT);

        Log.w(TAG, "fixed encry: " + Util.byte2HexStr(out));
        Log.e(TAG, "fixed decry: " + Util.byte2HexStr(in));
    }
}

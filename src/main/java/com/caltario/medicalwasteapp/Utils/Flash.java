/*
 * Uses the camera flash as a torch through one lazily created instance whose state is all static.
 * on opens the camera through open when needed, switches to torch mode and starts the preview. off
 * stops the preview, sets the flash off and calls close, which restores the flash mode saved by
 * open and releases the camera. onAndOff picks on or off from the isOpen flag.
 */
package com.caltario.medicalwasteapp.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.Toast;

public class Flash {

    private static Camera mCamera;
    private static Camera.Parameters mCameraParameters;
    private static boolean isOpen = false;
    private static String previousFlashMode;
    private static Flash mFlash;

    private Flash() {
    }

    /**
     * 单例模式：
     * 获取Flash
     *
     * @return 返回Flash实例
     */
    public static Flash getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (mFlash == null) {
            mFlash = new Flash();
        }
        return mFlash;
    }

    /**
     * 开启手电筒
     *
     * @param context 上下文
     */
    public synchronized void open(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                mCamera = Camera.open();
                // The off-screen texture gives the camera a preview target, so startPreview in on
                // has somewhere to draw.
                mCamera.setPreviewTexture(new SurfaceTexture(0));
            } catch (Exception e) {
                // close releases a camera that was opened before the failure, then a toast is
                // shown.
                close();
                Toast.makeText(context.getApplicationContext(), "mString", Toast.LENGTH_LONG).show();
            }
            if (mCamera != null) {
                mCameraParameters = mCamera.getParameters();
                // The mode is saved so close can put it back before releasing the camera.
                previousFlashMode = mCameraParameters.getFlashMode();
            }
            // When no mode was read, off is the mode restored later.
            if (previousFlashMode == null) {
                previousFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
        } else {
            Toast.makeText(context, "该设备没有闪光灯", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 关闭手电筒
     */
    public synchronized void close() {
        if (mCamera != null) {
            if (mCameraParameters != null) {
                // The saved mode is restored before release.
                mCameraParameters.setFlashMode(previousFlashMode);
                mCamera.setParameters(mCameraParameters);
            }
            mCamera.release();
            mCamera = null;
            isOpen = false;
        }
    }

    /**
     * 开启或关闭手电筒
     *
     * @param context 上下文
     */
    public synchronized void onAndOff(Context context) {
        try {
            if (isOpen) {
                off();
            } else if (!isOpen) {
                on(context);
            }
        } catch (RuntimeException e) {
            Toast.makeText(context, "??", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 开启手电筒
     *
     * @param context 上下文
     */
    public synchronized void on(Context context) {
        if (mCamera == null) {
            open(context);
        }
        // This skips the torch when open found no flash or failed to get the camera.
        if (mCamera != null) {
            mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mCameraParameters);
            mCamera.startPreview();
            isOpen = true;
        }
    }

    /**
     * 关闭手电筒
     */
    public synchronized void off() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mCameraParameters);
            isOpen = false;
        }
        // Because close follows, every off ends with the camera released, and the next on reopens
        // it.
        close();
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * This changes only the flag, not the hardware.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }
}

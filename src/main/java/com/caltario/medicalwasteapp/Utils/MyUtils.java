package com.caltario.medicalwasteapp.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.caltario.medicalwasteapp.Base.SophixStubApplication;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.ScanActivity;
import com.fendario.print.encoding.EncodingHandler;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;
import java.util.Random;

/**
 * Static helpers: list checks, waste-type code table, camera scan, label bitmaps.
 * Waste types are matched on the first two characters of the code:
 * 01 化学性, 02 感染性, 03 (or 00) 病理性, 04 损伤性, 05 药物性.
 */
public class MyUtils {
    private static long lastClickTime;
    private static final Random random = new Random();

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Large or bigger screens count as a pad. */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True when the action may go ahead: at least 1 s since the last allowed one. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= 1000) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /** Opens the camera scan screen; the result comes back through IntentIntegrator.parseActivityResult. */
    public static void openScan(Activity activity, String prompt) {
        new IntentIntegrator(activity)
                .setCaptureActivity(ScanActivity.class)
                .setPrompt(prompt)
                .initiateScan();
    }

    private static String typeKey(String code) {
        if (code == null || code.length() < 2) {
            return "";
        }
        String key = code.substring(0, 2);
        return key.equals("00") ? "03" : key;
    }

    public static String getTypeName(String code) {
        switch (typeKey(code)) {
            case "01":
                return "化学性";
            case "02":
                return "感染性";
            case "03":
                return "病理性";
            case "04":
                return "损伤性";
            case "05":
                return "药物性";
            default:
                return "";
        }
    }

    /** Slot in the PAD order [感染性, 病理性, 药物性, 损伤性, 化学性]; unknown codes give 0. */
    public static int getTypeIndex(String code) {
        switch (typeKey(code)) {
            case "03":
                return 1;
            case "05":
                return 2;
            case "04":
                return 3;
            case "01":
                return 4;
            default:
                return 0;
        }
    }

    /** Type icon; 0 (no image) for unknown codes. */
    @DrawableRes
    public static int getStatusImage(String code) {
        switch (typeKey(code)) {
            case "01":
                return R.drawable.ic_huaxue;
            case "02":
                return R.drawable.ic_ganran;
            case "03":
                return R.drawable.ic_bingli;
            case "04":
                return R.drawable.ic_sunshang;
            case "05":
                return R.drawable.ic_yaowu;
            default:
                return 0;
        }
    }

    @DrawableRes
    public static int getStatusType(String code) {
        return getStatusImage(code);
    }

    /** Sets left and right drawables by resource id (0 = none). */
    public static void setCompoundDrawables(TextView view, int left, int right, int top, int bottom, Context context) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /** True if the text contains a letter. */
    public static boolean judgeContainsStr(String text) {
        return text != null && text.matches(".*[a-zA-Z].*");
    }

    /** New bag code: current time in ms plus one random digit (14 digits). */
    public static String getUID() {
        return System.currentTimeMillis() + String.valueOf(random.nextInt(10));
    }

    public static String getAppVersionName(Context context) {
        return SophixStubApplication.getAppVersionName(context);
    }

    /** Draws black text (size in dp) with its baseline at (x, y) on a copy of the bitmap. */
    public static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text, int textSize, int x, int y) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize * context.getResources().getDisplayMetrics().density);
        new Canvas(result).drawText(text, x, y, paint);
        return result;
    }

    /** Draws foreground on a copy of background at (x, y). */
    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground, int x, int y) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (foreground != null) {
            new Canvas(result).drawBitmap(foreground, x, y, null);
        }
        return result;
    }

    /** QR code bitmap of the text (width pixels square), or null if it cannot be encoded. */
    public static Bitmap createQRImage(String text, int width, int height) {
        try {
            return EncodingHandler.createQRCode(text, width);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}

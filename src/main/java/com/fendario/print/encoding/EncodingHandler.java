/*
 * Turns text into black-on-white ARGB bitmaps with zxing, either as a Code128 strip or as a square
 * QR code. The Code128 path catches encoding failures and returns null, while createQRCode passes
 * WriterException up to its caller.
 */
package com.fendario.print.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Barcode bitmaps (black on white) made with zxing.
 */
public class EncodingHandler {

    /** Code128 with each module barWidth pixels wide; null if the text cannot be encoded. */
    public static Bitmap createCode128(int barWidth, int height, String text) {
        try {
            // Width 0 and height 1 ask zxing for its narrowest matrix, one column per module and a
            // single row, which is then widened here.
            BitMatrix matrix = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 0, 1);
            int modules = matrix.getWidth();
            int width = modules * barWidth;
            int[] row = new int[width];
            for (int i = 0; i < width; i++) {
                // Pixel i reads module i / barWidth, so with barWidth 3, pixels 0 to 2 show module
                // 0 and pixel 7 shows module 2.
                row[i] = matrix.get(i / barWidth, 0) ? Color.BLACK : Color.WHITE;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                // A linear code is the same on every line, so the one computed row is copied
                // height times.
                bitmap.setPixels(row, 0, width, 0, y, width, 1);
            }
            return bitmap;
        } catch (WriterException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQRCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // QRCodeWriter scales the matrix to size by size pixels, so each get(x, y) reads exactly
        // one output pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}

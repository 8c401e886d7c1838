/*
 * Builds ZPL commands as ASCII text and sends them through BasePrint's Print_Send on the socket
 * given to the constructor. A label is framed by setLabelStart and setLabelEnd, with printBitmap2
 * placing image fields between them, and close releases the socket through nCloseSocket.
 */
package com.fendario.print;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;

/**
 * ZPL label commands sent over a Bluetooth socket through BasePrint's transport.
 */
public class ZPL extends BasePrint {

    public ZPL(BluetoothSocket socket) {
        nSetBluetoothSocket(socket);
    }

    private boolean sendText(String command) {
        return Print_Send(command.getBytes(StandardCharsets.US_ASCII));
    }

    public void setLabelStart() {
        sendText("^XA");
    }

    public void setLabelEnd() {
        sendText("^XZ");
    }

    /**
     * Prints the bitmap at (x, y) as a ^GFA graphic field; dark opaque pixels are black.
     * True if the whole field was sent.
     */
    public boolean printBitmap2(int x, int y, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row packs 8 pixels per byte, rounded up, so a width of 10 gives 2 bytes whose last
        // 6 bits stay 0 (white).
        int rowBytes = (width + 7) / 8;
        StringBuilder hex = new StringBuilder(rowBytes * height * 2);
        for (int row = 0; row < height; row++) {
            for (int b = 0; b < rowBytes; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int col = b * 8 + bit;
                    if (col < width && isBlack(bitmap.getPixel(col, row))) {
                        // The leftmost pixel of each group is the high bit: black pixels at bits 0
                        // and 2 give 0xA0, written as "A0".
                        value |= 0x80 >> bit;
                    }
                }
                hex.append(Character.toUpperCase(Character.forDigit(value >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(value & 0xF, 16)));
            }
        }
        int total = rowBytes * height;
        // ^FO sets the top-left corner. ^GFA then takes the byte count twice (for the data and the
        // field size), then the bytes per row, then the hex data.
        return sendText("^FO" + x + "," + y + "^GFA," + total + "," + total + "," + rowBytes + "," + hex + "^FS");
    }

    private static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // Brightness weighted by 1000 is compared with 128000. Grey (100,100,100) gives 100000 and
        // prints black, while (200,200,200) gives 200000 and stays white. Pixels under half
        // opacity are always white.
        return Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114 < 128000;
    }

    public void close() {
        nCloseSocket();
    }
}

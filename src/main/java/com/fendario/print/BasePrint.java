/*
 * Loads a native library and wraps it to talk to a printer: the setters hand it a USB connection,
 * Wi-Fi socket or Bluetooth socket, sends go through nSend, and status bytes come from
 * nGetRTStatus and are turned into text by bit masks. Separately, a small drawing API keeps a
 * bitmap, canvas and paint in fields. DSDrawBegin creates them, the DS draw calls paint onto them,
 * and DSDrawEnd returns the bitmap and clears the fields, so each drawing session needs its own
 * DSDrawBegin.
 */
package com.fendario.print;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.fendario.print.encoding.EncodingHandler;
import com.google.zxing.WriterException;

import java.net.Socket;

public class BasePrint {

    static {
        // The library must load when the class is initialised, before any native method below
        // runs, or those calls fail with UnsatisfiedLinkError.
        System.loadLibrary("fendario");
    }

    /* 打印机状态
     *  [BIT2] 0：盖子关闭    1：盖子打开
     *  [BIT3] 0：纸张没有通过进纸按钮进纸   1：通过进纸按钮进纸
     *  [BIT5] 0：有纸    1：无纸
     *  [BIT6] 0：正常    1：出错
     * */
    public int getOfflineStatus() {
        // The byte result is widened with sign extension, so a reading with bit 7 set comes back
        // negative; the bit tests in the description still work on the low bits.
        return this.nGetRTStatus((byte) 2, (byte) 0);
    }

    /**
     * Zero is treated as a failed read. An open cover returns at once without the other fields;
     * otherwise four parts are joined by semicolons, e.g. 0x20 gives cover closed, not fed by
     * button, no paper, normal.
     */
    public String getOfflineStatusDescription(int status) {
        if (status == 0) {
            return "获取状态值出错";
        }
        String str = "";
        if ((status & 0x4) == 0) {
            str += "盖子关闭";
        } else {
            return "盖子打开";
        }
        if (str.length() > 0) {
            str += ";";
        }
        if ((status & 0x8) == 0) {
            str += "纸张没有通过进纸按钮进纸";
        } else {
            str += "纸张通过进纸按钮进纸";
        }
        if (str.length() > 0) {
            str += ";";
        }
        if ((status & 0x20) == 0) {
            str += "有纸,可以打印";
        } else {
            str += "无纸,停止打印";
        }
        if (str.length() > 0) {
            str += ";";
        }
        if ((status & 0x40) == 0) {
            str += "正常";
        } else {
            str += "出错";
        }
        return str;

    }

    /* 打印纸传感器的状态
     *  [BIT2 ～ 3] 00：纸张足够    其他：纸张将要用完
     *  [BIT5 ～ 6] 00：有纸   其他：无纸
     * */
    public int getRollPaperSensorStatus() {
        // Argument 4 selects the paper sensor reading, where the offline status above uses 2.
        return this.nGetRTStatus((byte) 4, (byte) 0);

    }

    /**
     * Each two-bit field counts as set if either bit is 1: 0x04 alone reads as nearly out plus
     * paper present, and 0x2C reads as nearly out plus no paper.
     */
    public String getRollPaperSensorStatusDescription(int status) {
        if (status == 0) {
            return "获取状态值出错";
        }
        String str = "";
        if ((status & 0xC) == 0) {
            str += "纸张足够";
        } else {
            str += "纸张将要用完";
        }
        if (str.length() > 0) {
            str += ";";
        }
        if ((status & 0x60) == 0) {
            str += "有纸";
        } else {
            str += "无纸";
        }
        return str;
    }

    protected native byte nGetRTStatus(byte n, byte value);

    //设置
    public native void nSetThreadSleepTime(int sleep);

    public native String nGetManufactory();

    public native String nGetPrinterMsg();

    public native String nGetFirmwareVersion();

    protected native void nSetUsbConnect(UsbDeviceConnection usbConnection,
                                         UsbEndpoint epIn, UsbEndpoint epOut, int timeout);

    protected native void nSetWifiSocket(Socket socket);

    protected native void nSetInt(int timeout);

    protected native int nSend(byte[] data, int len);

    protected native int nRead(byte[] data, int len);

    protected native void nSetBluetoothSocket(BluetoothSocket bluetoothSocket);

    protected native int nAvailable();

    protected native void nCloseSocket();

    protected UsbDeviceConnection usbConnection;
    protected UsbInterface usbInterface;

    protected void setUsbConnect(UsbDeviceConnection usbConnection, UsbDevice usbDevice, int timout) {
        // A null connection leaves both fields untouched and sets up nothing.
        if (usbConnection == null) {
            return;
        }
        this.usbConnection = usbConnection;
        // Only interface 0 is examined; if it is not of printer class nothing reaches the native
        // layer, although the connection and interface fields are already stored.
        UsbInterface usbInterface = usbDevice.getInterface(0);
        this.usbInterface = usbInterface;
        boolean isPrinter = usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER;
        //打印机类别且为双向批量传输通道
        if (isPrinter) {
            int endpointCount = usbInterface.getEndpointCount();
            UsbEndpoint epIn = null;
            UsbEndpoint epOut = null;
            // If several bulk endpoints share a direction, the last one found wins.
            for (int i = 0; i < endpointCount; i++) {
                UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
                // 查找可以用的端点
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        epIn = endpoint;
                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        epOut = endpoint;
                    }
                }
            }
            // Both directions are required; with either missing, the native layer never gets the
            // connection and the interface is not claimed.
            if (epIn == null || epOut == null) {
                return;
            }
            // The forced claim that follows detaches any kernel driver bound to the interface so
            // bulk transfers can use it.
            this.nSetUsbConnect(usbConnection, epIn, epOut, timout);
            //通过usbConnection占用USB接口，true 为强制获取
            usbConnection.claimInterface(usbInterface, true);
        }
    }

    protected byte[] read(int max) {
        return new byte[0];
    }

    /**
     * The whole array is sent in one call; true only when the native send reports every byte
     * written, so a short write or a negative error both give false.
     */
    public boolean Print_Send(byte[] data) {
        return this.sendEqual(data, data.length);
    }

    protected int send(byte[] data) {
        return 10;
    }

    protected boolean sendEqual(byte[] data, int len) {
        return nSend(data, len) == len;

    }

    Bitmap bitmap = null;
    Canvas canvas = null;
    Paint paint = null;
    Typeface font = null;

    /**
     * Each call replaces the previous bitmap, canvas and paint, discarding any unfinished drawing;
     * the new mutable bitmap starts fully transparent.
     */
    public boolean DSDrawBegin(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建一个指定宽度和高度的bitmap
        canvas = new Canvas(bitmap);
        paint = new Paint();
        return true;
    }

    public boolean DSDrawCode128(int x, int y, int barWidth, int height, String text) {

        // Unlike the line and text calls, this and DSDrawQRCode do not check the fields, so
        // DSDrawBegin must come first.
        Bitmap mBitmap = EncodingHandler.createCode128(barWidth, height, text);
        if (mBitmap == null) {
            return false;
        }
        canvas.drawBitmap(mBitmap, x, y, paint);
        return true;
    }

    public boolean DSDrawQRCode(int x, int y, int barWidth, String text) {
        try {
            // An encoding failure is logged and reported as false, with nothing drawn.
            Bitmap bitmap = EncodingHandler.createQRCode(text, barWidth);
            canvas.drawBitmap(bitmap, x, y, paint);
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public int DSGetDrawTextWidth(int size, String text) {
        // An estimate, not a measurement by the paint: each character counts as size pixels plus a
        // fixed 10, so "ABC" at size 24 gives 82.
        return text.length() * size + 10;
    }

    public boolean DSDrawLine(int startX, int startY, int endX, int endY, int size) {
        if (bitmap == null || canvas == null) {
            return false;
        }
        if (paint == null) {
            return false;
        }
        // The width stays on the shared paint and carries into later strokes until a reset.
        paint.setStrokeWidth(size);
        canvas.drawLine(startX, startY, endX, endY, paint);

        return true;
    }

    public boolean DSDrawDottedLine(int startX, int startY, int endX, int endY, int size) {
        if (bitmap == null || canvas == null) {
            return false;
        }
        if (paint == null) {
            return false;
        }
        // Resetting before and after clears the text size and typeface set by DSSetDrawTextStyle,
        // so that must be called again before drawing more styled text.
        paint.reset();
        paint.setAntiAlias(true);
        //设置该Paint是否使用描边样式
        paint.setStyle(Paint.Style.STROKE);
        //设置描边属性
        paint.setStrokeWidth(size);
        paint.setColor(Color.BLACK);

        //路径效果
        PathEffect effect = new DashPathEffect(new float[]{2, 2, 2, 2}, 0);
        // Intervals of 2 on and 2 off, starting at phase 0, give a fine dashed stroke.
        paint.setPathEffect(effect);

        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);

        canvas.drawPath(path, paint);
        paint.reset();
        return true;
    }

    public boolean DSDrawWavyLine(int startX, int startY, int endX, int endY, int size) {
        if (bitmap == null || canvas == null) {
            return false;
        }
        if (paint == null) {
            return false;
        }

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setColor(Color.BLACK);

        //路径效果
        //draw dotted line
        PathEffect effect = new DashPathEffect(new float[]{2, 2, 2, 2}, 0);
        paint.setPathEffect(effect);

        // The wavy effect is two dashed copies of the same line, the second shifted 2 pixels right
        // and 2 down.
        Path path = new Path();
        Path path1 = new Path();
        //line1
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        //line2
        path1.moveTo(startX + 2, startY + 2);
        path1.lineTo(endX + 2, endY + 2);

        canvas.drawPath(path, paint);
        canvas.drawPath(path1, paint);
        paint.reset();
        return true;
    }

    public boolean DSSetDrawTextStyle(int size, boolean bold, boolean italic) {
        if (this.bitmap == null || this.canvas == null) {
            return false;
        }
        if (this.paint == null) {
            return false;
        }
        // The two flags map onto the four Typeface styles; the result is kept in font and applied
        // to the paint along with the size.
        if (!bold && !italic) {
            font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        } else if (bold && !italic) {
            font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!bold && italic) {
            font = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        }
        paint.setTextSize(size);
        paint.setTypeface(font);
        return true;
    }

    public boolean DSDrawText(int startX, int startY, String text) {
        if (this.bitmap == null || this.canvas == null) {
            return false;
        }
        if (this.paint == null) {
            return false;
        }

        // drawText places text on its baseline, so adding the text size treats startY as roughly
        // the top: startY 10 at size 24 puts the baseline at 34.
        canvas.drawText(text, startX, startY + paint.getTextSize(), paint);
        return true;
    }

    public Bitmap DSDrawEnd() {
        if (this.bitmap == null || this.canvas == null) {
            return null;
        }
        if (this.paint == null) {
            return null;
        }
        canvas.save();
        canvas.restore();
        // The fields are cleared after handing the bitmap over, so every later draw call needs a
        // fresh DSDrawBegin.
        Bitmap bt = this.bitmap;
        this.bitmap = null;
        this.canvas = null;
        this.paint = null;
        return bt;
    }

}

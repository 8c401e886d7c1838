/*
 * Tests the printer SDK as a caller uses it. Printer subclasses BasePrint and hands it either a
 * Wi-Fi socket or a USB connection. startPrinter serves one loopback connection on a background
 * thread: it answers status and ID queries and collects every other byte in printed, which
 * printedText reads back. Label drawing is checked by decoding the finished bitmap with ZXing. The
 * USB test enumerates shadow devices, answers the permission request with a broadcast, and reads
 * back what was written to the shadow connection. closePrinter releases the printer and the port
 * after each test.
 */
package com.fendario.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The printer SDK as a caller uses it: a printer on a loopback port (Wi-Fi) or on USB, and label drawing. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSdkTest {
    /** A caller's printer class: it hands BasePrint the connection it opened. */
    static class Printer extends BasePrint {
        /**
         * The socket comes from WifiUtils.connectWifi and must already be connected.
         */
        Printer(Socket socket) {
            nSetWifiSocket(socket);
        }

        Printer(UsbDeviceConnection connection, UsbDevice device) {
            // The connection must come from UsbUtils.openDevice, which is called only after
            // permission is granted.
            setUsbConnect(connection, device, 1000);
        }

        void close() {
            nCloseSocket();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The printer thread writes this and the test thread reads it; both lock on it so a read never
     * sees a half-written byte array.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Stays null unless startPrinter runs; tests without a printer leave it that way, hence the
     * null checks in closePrinter.
     */
    private ServerSocket port;
    private Printer printer;

    @After
    public void closePrinter() throws IOException {
        if (printer != null) {
            printer.close();
        }
        if (port != null) {
            port.close();
        }
    }

    /** A printer on a loopback port: answers DLE EOT n (status) and GS I n (its ID), keeps what it prints. */
    private void startPrinter(int offlineStatus, int paperStatus) throws IOException {
        // Port 0 lets the system pick a free port, read back with getLocalPort; a single accept
        // means only the first connection is served.
        port = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = port.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                // Reads one byte at a time until the client closes the socket and read returns -1.
                for (int b; (b = in.read()) >= 0; ) {
                    if (b == 0x10 || b == 0x1D) {
                        in.read();
                        int n = in.read();
                        if (b == 0x10) {
                            // A status query with n = 2 returns offlineStatus and any other n
                            // returns paperStatus; statusIsQueriedAndDescribed passes 0x12 and
                            // 0x0C to tell the two apart.
                            out.write(n == 2 ? offlineStatus : paperStatus);
                        } else {
                            // n = 0x42 answers the manufacturer, 0x43 the model, and any other n
                            // the firmware string, each sent without a terminator.
                            out.write((n == 0x42 ? "ACME" : n == 0x43 ? "LP-80" : "V2.1").getBytes(StandardCharsets.US_ASCII));
                        }
                    } else {
                        // Any byte that does not start a query counts as printed data.
                        synchronized (printed) {
                            printed.write(b);
                        }
                    }
                }
            } catch (IOException ignored) {
            }
        }).start();
    }

    private String printedText() throws InterruptedException {
        // Polls up to 100 × 20 ms = 2 s for the first byte, then waits 50 ms more so the rest of
        // the burst can arrive; it returns whatever has come, which may be empty.
        for (int i = 0; i < 100 && printed.size() == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.US_ASCII);
        }
    }

    @Test
    public void wifiPrinterOnLoopbackPrintsWhatIsSent() throws Exception {
        startPrinter(0x12, 0x12);
        // connectWifi returns a connected socket, or null when nothing listens, as the next test
        // shows.
        Socket socket = new WifiUtils(context).connectWifi("127.0.0.1", port.getLocalPort());
        assertNotNull(socket);
        printer = new Printer(socket);
        assertTrue(printer.Print_Send("^XA^FDBAG0001^FS^XZ".getBytes(StandardCharsets.US_ASCII)));
        // The printer must receive exactly the bytes passed to Print_Send, unchanged.
        assertEquals("^XA^FDBAG0001^FS^XZ", printedText());
    }

    @Test
    public void wifiConnectToAClosedPortGivesNoSocket() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int free = closed.getLocalPort();
        // Binding and then closing yields a port number with nothing listening, so the connection
        // is refused.
        closed.close();
        assertNull(new WifiUtils(context).connectWifi("127.0.0.1", free));
    }

    @Test
    public void statusIsQueriedAndDescribed() throws Exception {
        startPrinter(0x12, 0x0C);
        printer = new Printer(new WifiUtils(context).connectWifi("127.0.0.1", port.getLocalPort()));
        int offline = printer.getOfflineStatus();
        assertEquals(0x12, offline);
        // The expected description is several texts joined by ';', one per part of the status
        // byte.
        assertEquals("盖子关闭;纸张没有通过进纸按钮进纸;有纸,可以打印;正常", printer.getOfflineStatusDescription(offline));
        assertEquals("纸张将要用完;有纸", printer.getRollPaperSensorStatusDescription(printer.getRollPaperSensorStatus()));
        assertEquals("盖子打开", printer.getOfflineStatusDescription(0x16));
        // A status of 0 is described as a failure to read the status.
        assertEquals("获取状态值出错", printer.getOfflineStatusDescription(0));
    }

    @Test
    public void printerInformationIsRead() throws Exception {
        startPrinter(0x12, 0x12);
        printer = new Printer(new WifiUtils(context).connectWifi("127.0.0.1", port.getLocalPort()));
        assertEquals("ACME", printer.nGetManufactory());
        assertEquals("LP-80", printer.nGetPrinterMsg());
        assertEquals("V2.1", printer.nGetFirmwareVersion());
    }

    @Test
    public void labelIsDrawnIntoABitmap() throws Exception {
        // A BasePrint with no connection at all: drawing needs no printer.
        BasePrint label = new BasePrint();
        // There is no canvas before DSDrawBegin, so drawing calls return false instead of
        // throwing.
        assertFalse("nothing to draw on before DSDrawBegin", label.DSDrawText(0, 0, "x"));
        assertTrue(label.DSDrawBegin(400, 240));
        assertTrue(label.DSSetDrawTextStyle(24, true, false));
        assertTrue(label.DSDrawText(10, 4, "感染性废物 2.50kg"));
        assertTrue(label.DSDrawLine(0, 40, 400, 40, 2));
        assertTrue(label.DSDrawCode128(10, 50, 2, 60, "BAG0001"));
        assertTrue(label.DSDrawQRCode(280, 50, 100, "医废:BAG0001"));
        assertTrue(label.DSDrawDottedLine(0, 160, 400, 160, 1));
        assertTrue(label.DSDrawWavyLine(0, 200, 400, 200, 1));
        Bitmap bitmap = label.DSDrawEnd();
        assertEquals(400, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        // read back as a scanner reads the printed label (unprinted, transparent pixels are white paper);
        // the host's legacy graphics copy bitmaps but render no text or lines
        int[] pixels = new int[400 * 240];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 240);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels with alpha below 128 become white, so the decoder sees dark marks on white
            // paper instead of on transparency.
            pixels[i] = Color.alpha(pixels[i]) < 128 ? Color.WHITE : pixels[i];
        }
        Set<String> codes = new HashSet<>();
        // GenericMultipleBarcodeReader finds several codes in one image; each is recorded as
        // "FORMAT text", for example "CODE_128 BAG0001".
        for (Result code : new GenericMultipleBarcodeReader(new MultiFormatReader())
                .decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 240, pixels))))) {
            codes.add(code.getBarcodeFormat() + " " + code.getText());
        }
        // Only the two codes are expected, since the host renders no text or lines.
        assertEquals(new HashSet<>(Arrays.asList("CODE_128 BAG0001", "QR_CODE 医废:BAG0001")), codes);
        // After the first DSDrawEnd has handed over the bitmap, a second call returns null.
        assertNull("the drawing is handed over once", label.DSDrawEnd());
    }

    @Test
    public void usbPrinterIsFoundGrantedAndPrintsOverBulkEndpoints() throws Exception {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The two devices differ only in name and vendor id, so the size of 1 below shows that
        // enumDevice selects by vendor id.
        UsbDevice usbPrinter = usbDevice("/dev/bus/usb/001/002", 10343);
        shadowOf(manager).addOrUpdateUsbDevice(usbPrinter, false);
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x046D), false);
        UsbUtils usb = new UsbUtils(context);
        HashMap<String, UsbDevice> found = usb.enumDevice();
        assertEquals(1, found.size());
        assertFalse(usb.hasPermission(usbPrinter));

        // A one-element array lets the lambda record the answer.
        boolean[] granted = {false};
        usb.requestPermission(usbPrinter, (device, grant) -> granted[0] = grant && device.equals(usbPrinter));
        // the system's answer to the permission request: the broadcast of the request's PendingIntent
        shadowOf(manager).addOrUpdateUsbDevice(usbPrinter, true);
        context.sendBroadcast(new Intent(UsbUtils.USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, usbPrinter)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The receiver runs on the main looper; without idling, granted would stay false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(granted[0]);
        assertTrue(usb.hasPermission(usbPrinter));

        UsbDeviceConnection connection = usb.openDevice(usbPrinter);
        ShadowUsbDeviceConnection wire = shadowOf(connection);
        printer = new Printer(connection, usbPrinter);
        assertTrue(printer.Print_Send("^XA^XZ".getBytes(StandardCharsets.US_ASCII)));
        byte[] sent = new byte[6];
        // The buffer length matches the 6 bytes sent, so it captures exactly what went to the
        // connection.
        wire.readOutgoingData(sent);
        assertEquals("^XA^XZ", new String(sent, StandardCharsets.US_ASCII));
    }

    private static UsbDevice usbDevice(String name, int vendorId) {
        // The interface uses class 7, the standard USB printer class, with a bulk IN endpoint
        // (0x81, direction bit set) and a bulk OUT endpoint (0x01).
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        return new UsbDevice.Builder(name, vendorId, 1, 0, 0, 0, "ACME", "Label printer", "1.0",
                new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }
}

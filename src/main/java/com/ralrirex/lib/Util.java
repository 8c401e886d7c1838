/*
 * Static helpers shared by the library: hex and byte-order conversion, text encoding, file-name
 * splitting, a sleep, and two logging switches. print writes to logcat only while
 * DEBUG_LOG_TO_CONSOLE is true, and PlLog writes only after set_filelog_enable(true); both flags
 * are static and can be changed from anywhere. The multi-byte readers and writers without
 * "reverse" in their names use little-endian order, and the _reverse ones use big-endian.
 */
package com.ralrirex.lib;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class Util {
    public static final String TAG = "Util";
    /**
     * The standard Client Characteristic Configuration descriptor UUID, which is written to turn
     * notifications or indications on.
     */
    public static final UUID UUID_CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static boolean DEBUG_LOG_TO_CONSOLE = true;
    private static boolean logfile_enable = false;

    // 连接状态
    public static final int PL_BLE_STATUS_CONNECTED         = 0;
    public static final int PL_BLE_STATUS_DISCONNECTED      = 1;
    public static final int PL_BLE_STATUS_READY             = 2;
    public static final int PL_BLE_STATUS_CHAR_ERR          = 3;
    public static final int PL_BLE_STATUS_ENABLE_NOTIFY_ERR = 4;
    public static final int PL_BLE_STATUS_RECONNECTING      = 5;

    /**
     * These result codes are non-final statics, so any code can reassign them.
     */
    public static int PL_OK                    = 0;
    public static int PL_BT_ERR                = 1;
    public static int PL_BT_LIB_EXPIRE         = 2;
    public static int PL_BT_CHAR_ERR           = 3;
    public static int PL_BT_INVALID_MODULE     = 4;
    //16进制转换
    public static String byte2HexStr(byte[] b) {
        // Produces two lowercase hex digits per byte with no separator, e.g. {0x0A,(byte)0xFF}
        // gives "0aff"; null or empty input gives null.
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if((b==null) || (b.length <= 0)) return null;
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString();
    }


    /**
     * Uses the same digits joined by colons, e.g. {0x12,(byte)0xAB} gives "12:ab", with no colon
     * after the last byte.
     */
    public static String byte2Btaddr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if((b==null) || (b.length <= 0)) return null;
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            if(n != b.length -1)
            {
                sb.append(":");
            }
        }
        return sb.toString();
    }


    //16进制转换
    public static String byte2HexStr_haspace(byte[] b) {
        // A space follows every pair, including the last, so {0x0A,(byte)0xFF} gives "0a ff ".
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if((b==null) || (b.length <= 0)) return null;
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString();
    }

    //16进制转换
    public static byte[] hexStringToBytes(String hexString) {
        // Upper-cases the string, then reads two chars per byte, e.g. "0aFF" gives
        // {0x0A,(byte)0xFF}; with an odd length the last char is ignored.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }


    /**
     * Reads b[offset] through b[len-1], so len acts as an end index rather than a count. The
     * output is upper-case, e.g. ({1,(byte)0xAB,2}, 1, 3) gives "AB02".
     */
    public static String byte2HexStr(byte[] b, int offset, int len) {
        String stmp;
        StringBuilder sb = new StringBuilder("");
        for (int n = offset; n < len; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toUpperCase().trim();
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * Compares b1[0..len) with b2[b2_offset..b2_offset+len) without bounds checks, so callers must
     * make sure both ranges exist; a len of 0 returns true.
     */
    public static boolean byte_equal(byte[] b1, byte[] b2, int b2_offset, int len)
    {
        int i;
        for ( i = 0; i < len; i++) {
            if (b1[i] != b2[i+b2_offset]) return false;
        }
        return true;
    }


    /**
     * Little-endian: buffer[pos] is the low byte, e.g. {0x34,0x12} gives 0x1234, and values above
     * 0x7FFF come out negative.
     */
    public static short byte2short(byte[] buffer, int pos)
    {
        return (short) (((buffer[pos+1]&0xff) << 8) | (buffer[pos]&0xff));

    }

    public static short byte2short_reverse(byte[] buffer, int pos)
    {
        return (short) (((buffer[pos]&0xff) << 8) | (buffer[pos+1]&0xff));

    }

    /**
     * Shifting left by 24 and then unsigned right by 8 puts buffer[pos+2] into bits 16 to 23 with
     * zeros above, which drops its sign extension. For example, {0x78,0x56,0x34,0x12} gives
     * 0x12345678.
     */
    public static int byte2int(byte[] buffer, int pos)
    {
        return ((buffer[pos+3] << 24) | ((buffer[pos+2] << 24) >>> 8) | (buffer[pos+1] << 8 & 0xff00) | (buffer[pos]&0x000000ff));
    }

    public static int byte2int_reverse(byte[] buffer, int pos)
    {
        return ((buffer[pos+0] << 24) | ((buffer[pos+1] << 24) >>> 8) | (buffer[pos+2] << 8 & 0xff00) | (buffer[pos+3]&0x000000ff));
    }


    /**
     * The inverse of byte2short: the low byte goes first.
     */
    public static void short2byte(short value, byte[]buffer, int pos)
    {
        buffer[pos]     = (byte)(value);
        buffer[pos+1]   = (byte)(value>>8);
    }


    public static void int2byte(int value, byte[]buffer, int pos)
    {
        buffer[pos]     = (byte)(value);
        buffer[pos+1]   = (byte)(value>>8);
        buffer[pos+2]   = (byte)(value>>16);
        buffer[pos+3]   = (byte)(value>>24);
    }


    /**
     * Writes only the lowest five bytes, low byte first, and drops any higher bits, e.g.
     * 0x0102030405 is written as 05 04 03 02 01.
     */
    public static void long2byte_time(long value, byte[]buffer, int pos)
    {
        buffer[pos]     = (byte)(value);
        buffer[pos+1]   = (byte)(value>>8);
        buffer[pos+2]   = (byte)(value>>16);
        buffer[pos+3]   = (byte)(value>>24);
        buffer[pos+4]   = (byte)(value>>32);
    }



    public static void print(String tag, String msg) {
        if (DEBUG_LOG_TO_CONSOLE) {
            Log.w(tag, msg);
        }
    }

    public static void set_filelog_enable(boolean en)
    {
        logfile_enable = en;
    }

    public static boolean get_filelog_enable()
    {
        return logfile_enable;
    }

    /**
     * The InterruptedException is printed and swallowed, and throwing it has already cleared the
     * thread's interrupted status, so the caller cannot see the interrupt.
     */
    public static void sleep(long time)
    {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 各种编码
    public static String FromUtf8(byte []bytes)
    {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String FromUtf8(byte []bytes, int start, int end)
    {
        // Decodes bytes[start..end) with end exclusive; an end smaller than start throws a
        // NegativeArraySizeException.
        byte data[] = new byte[end-start];
        System.arraycopy(bytes, start, data, 0, end-start);

        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }


    public static byte []toUtf8(String a)
    {
        try {
            return a.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Java获取文件拓展名的方法
     */
    public static String getExtensionName(String filename) {
        // Returns the text after the last dot, e.g. "a.b.txt" gives "txt". A name with no dot, or
        // one that ends in a dot, is returned whole, and null or "" is returned unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');

            if ((i >= 0) && (i < (filename.length() - 1))) {
                return (filename.substring(i + 1));
            }
        }
        return filename;
    }

    /**
     * Cuts the name at the last dot, e.g. "a.b.txt" gives "a.b" and ".txt" gives ""; a name
     * without a dot is returned unchanged.
     */
    public static String getFileNameNoEx(String filename) {

        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
                return (filename.substring(0, dot));
            }
        }
        return filename;
    }

}

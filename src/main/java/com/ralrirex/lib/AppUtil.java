/*
 * Recognizes devices of interest in a BLE scan and holds byte and text helpers. isYiDongDev first
 * filters by MAC address prefix. It then accepts a device whose raw advertisement has, as its
 * first manufacturer-specific element, one of two stored byte patterns at the start (checked by
 * isQinruiDevice through Util.byte_equal). Failing that, it accepts a device whose name contains
 * one of two substrings. isQinruiDevice and getName walk the same length-type-data element layout.
 * The nested CRC32 keeps a running remainder that update changes and getValue finishes.
 */
package com.ralrirex.lib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AppUtil {
    public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String TAG="AppUtil";

    /* 自定义广播数据匹配 */
    private static byte normal_adv1[] = {
            (byte)0xff, (byte)0xff, (byte)0xC0, (byte)0xff, (byte)0x03
    };
    /**
     * Like normal_adv1, this is matched only as a prefix of the manufacturer data, so its five
     * bytes must be the first five of that element's payload and any longer payload still matches.
     */
    private static byte normal_adv2[] = {
            (byte)0xB9, (byte)0x05, (byte)0xC0, (byte)0xff, (byte)0x03
    };

    /**
     * Returns false for any address that contains neither prefix, without reading adv. name may be
     * null, but getAddress() is used unchecked.
     */
    public static boolean isYiDongDev(BluetoothDevice device, byte[] adv)
    {
        String name       = device.getName();
        String address    = device.getAddress();
        if(address.contains("F0:AC:D7") || address.contains("EC:C5:7F"))
        {
            if(isQinruiDevice(address, adv))
            {
                return true;
            }
            else
            {
                if(name != null && (name.contains("IBPF-") || name.contains("QinRui")))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Each element starts with a length byte that counts the type byte plus the data, then the
     * type. For example, 02 01 06 03 FF AA BB is read as follows: the first element has length 2
     * and type 0x01, so one byte is skipped; the second has length 3 and type 0xFF, so AA BB is
     * copied, and that is shorter than five bytes, so the result is false. The first 0xFF element
     * met decides the result, and later elements are never read.
     */
    private static boolean isQinruiDevice(String address, byte[] adv)
    {
        ByteBuffer buffer = ByteBuffer.wrap(adv).order(ByteOrder.LITTLE_ENDIAN);
        // At least three bytes must remain so that a length, a type and one data byte could
        // follow; a run of zero padding ends the loop at the zero-length check.
        while (buffer.remaining() > 2) {
            //一个元素的长度
            int length = buffer.get() & 0xFF;
            if (length == 0) break;
            //取出元素类型
            byte type = buffer.get();
            // Stops when the element claims more data than is left, so a truncated advertisement
            // yields false instead of a BufferUnderflowException.
            if (length - 1 > buffer.remaining()) break;
            byte []manu_data;
            //ff广播类型对应不同厂商,自定义数据
            if(type == (byte) 0xFF)
            {
                //获取自定义数据,长度-1是删除类型的一个字节
                manu_data = new byte[length-1];
                buffer.get(manu_data, 0, length-1);
                // The length check comes first because byte_equal indexes its first array up to
                // len without any bounds check.
                if(manu_data.length >= normal_adv1.length && Util.byte_equal(manu_data, normal_adv1,0, normal_adv1.length))
                    return true;
                if(manu_data.length >= normal_adv2.length && Util.byte_equal(manu_data, normal_adv2,0, normal_adv2.length))
                    return true;
                return false;
            }
            //忽略这个元素,跳过这些数据，直接面向下一个
            int skip = length - 1;
            // 是否为字节数组的边界
            if (skip > 0)
                buffer.position(buffer.position() + skip);
        }
        return false;
    }

    /**
     * Copies dateLen bytes starting at offset and maps each byte to the char of the same value (0
     * to 255) through ISO8859-1, e.g. {0x41,0x42}, 0, 2 gives "AB". Returns null for null or empty
     * input, a non-positive length, or a range that runs past the end.
     */
    public static String bytesToAscii(byte[] bytes, int offset, int dateLen) {
        if ((bytes == null) || (bytes.length == 0) || (offset < 0) || (dateLen <= 0) || (offset >= bytes.length) || (bytes.length - offset < dateLen)) {
            return null;
        }
        String asciiStr = null;
        byte[] data = new byte[dateLen];
        System.arraycopy(bytes, offset, data, 0, dateLen);
        try {

            asciiStr = new String(data, "ISO8859-1");
            return asciiStr;
        } catch (UnsupportedEncodingException e) {
        }
        return asciiStr;

    }
    /**
     * Returns the text of the first type 0x09 element. Returns "" when there is none or the data
     * is cut short, and null when that element has no data bytes (length 1), since bytesToAscii
     * rejects a zero length.
     */
    private static String getName(byte[] adv)
    {
        ByteBuffer buffer = ByteBuffer.wrap(adv).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            //一个元素的长度
            int length = buffer.get() & 0xFF;
            if (length == 0) break;
            //取出元素类型
            byte type = buffer.get();
            if (length - 1 > buffer.remaining()) break;
            //取出设备名称
            byte []name;
            //type = 0x09 表示设备名称
            if(type == 0x09)
            {
                name = new byte[length-1];
                buffer.get(name, 0, length-1);
                return bytesToAscii(name, 0, name.length);
            }
            //忽略这个元素,跳过这些数据，直接面向下一个
            int skip = length - 1;
            if (skip > 0)
                buffer.position(buffer.position() + skip);

        }
        return "";
    }

    //android的ASCII转换成String, 条件; 每个字节用空格分开
    public static String asciiToString(String value)
    {
        // Each space-separated token is parsed as hex and cast to a char, e.g. "41 42" gives "AB";
        // two spaces in a row make an empty token, which parseInt rejects with a
        // NumberFormatException.
        StringBuffer sbu = new StringBuffer();
        String[] newStr=value.split(" ");
        for (int i = 0; i < newStr.length; i++) {
            sbu.append((char) Integer.parseInt(newStr[i], 16));
        }
        return sbu.toString();
    }
    //String转换成16进制ASCII码, 字节之间无分隔
    public static String stringToAscii(String value)
    {
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Hex digits are not padded, so a char below 0x10 gives a single digit: a newline
            // gives "a", and "A" followed by a newline gives "41a".
            sbu.append(Integer.toHexString(chars[i]));
        }
        Log.d("stringToAscii",""+sbu.toString());
        return sbu.toString();
    }


    /**
     * Bit-by-bit CRC-32 with polynomial 0x04C11DB7, initial and final XOR 0xFFFFFFFF and reflected
     * input and output, the parameters of the usual reflected CRC-32. One instance accumulates
     * across update calls, since remainder is only ever set at construction.
     */
    public static final class CRC32 {

        private static final int WIDTH = 32;
        private static final int INITIAL_VALUE = 0xFFFFFFFF;
        private static final int POLYNOMIAL = 0x04C11DB7;
        private static final int TOP_BIT = 1 << (WIDTH - 1);
        private static final int FINAL_XOR = 0xFFFFFFFF;
        private int remainder = INITIAL_VALUE;

        private void update(final byte[] data, final int length) {
            for (int j = 0; j < length; ++j) {
                // Each byte is bit-reversed and placed in the top 8 bits, so the MSB-first shift
                // loop below produces the reflected CRC without a lookup table.
                remainder ^= (reflectData(data[j]) << (WIDTH - 8));
                for (int i = 8; i > 0; --i) {
                    if ((remainder & TOP_BIT) == 0) {
                        remainder = (remainder << 1);
                    } else {
                        remainder = (remainder << 1) ^ POLYNOMIAL;
                    }
                }
            }
        }

        /**
         * Reverses all 32 bits of the remainder and XORs the result with 0xFFFFFFFF, without
         * changing remainder, so more update calls may follow.
         */
        private int getValue() {
            return (reflectReminder(remainder) ^ FINAL_XOR);
        }

        private static int reflectData(int data) {
            return reflect(data, 8);
        }

        private static int reflectReminder(int data) {
            return reflect(data, WIDTH);
        }

        /**
         * Reverses the lowest bitSize bits and drops any higher ones, e.g. reflect(0x01, 8) = 0x80
         * and reflect(0x06, 8) = 0x60. Because only bitSize bits are read, the sign extension of a
         * negative byte and of the arithmetic shift does not matter.
         */
        private static int reflect(int data, final int bitSize) {
            int reflection = 0x00000000;
            for (int bit = 0; bit < bitSize; ++bit) {
                if ((data & 0x01) == 1) {
                    reflection |= (1 << ((bitSize - 1) - bit));
                }
                data = (data >> 1);
            }
            return reflection;
        }
    }
}

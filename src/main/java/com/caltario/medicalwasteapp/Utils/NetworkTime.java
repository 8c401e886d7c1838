/*
 * Holds a time string set from the device clock at class load and later replaced by
 * HttpUtils.getNetTime.
 */
package com.caltario.medicalwasteapp.Utils;

import com.caltario.baselibrary.util.DateTimeUtils;

public class NetworkTime {
    //当前时间
    public static String time = DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
}

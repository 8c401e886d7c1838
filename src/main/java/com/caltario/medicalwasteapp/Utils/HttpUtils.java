/*
 * Builds server URLs from a saved "ip" preference, falling back to a built-in host and port. It
 * also gives the folder for the signature image and starts a background thread that copies a web
 * server's clock into NetworkTime.time.
 */
package com.caltario.medicalwasteapp.Utils;

import android.content.Context;

import com.caltario.baselibrary.util.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Http请求工具类
 */
public class HttpUtils {
    public static final String url = "203.0.113.10:8331";

    /**
     * 获取 URL 地址
     *
     * @param path 请求路径
     * @return URL
     */
    public static String getURL(String path) {
        return "http://" + UtilPreferences.getString(Utils.context, "ip", url) + "/" + path;
    }

    /**
     * 获取签名图片保存路径
     */
    public static File getPath(Context context) {
        return context.getExternalFilesDir("signature.png");
    }

    /**
     * 定时刷新时间
     */
    public static void getNetTime() {
        // The loop never ends, and each call starts one more thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                while (true) {
                    try {
                        Thread.sleep(2000);//该线程每两秒访问一次网络
                        //Thread.sleep后必须要写try catch
                        url = new URL("http://www.baidu.com");
                        URLConnection uc = url.openConnection();//生成连接对象
                        uc.connect(); //发出连接
                        // getDate reads the response's Date header and returns 0 when the header
                        // is missing.
                        long ld = uc.getDate(); //取得网站日期时间（时间戳）
                        ((HttpURLConnection) uc).disconnect(); //用完即断开，不留连接
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(ld);
                        // The time is formatted in the device time zone and replaces the shared
                        // static string.
                        NetworkTime.time = formatter.format(calendar.getTime());
                        //得到网络时间
                    } catch (Exception e1) {
                        // An error only skips this round; the loop tries again after the next
                        // two-second sleep.
                        e1.printStackTrace();
                    }
                }
            }
        }).start();
    }
}

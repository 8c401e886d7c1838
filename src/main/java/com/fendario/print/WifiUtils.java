/*
 * Thin helpers over the system Wi-Fi manager plus a plain TCP connect: the caller can switch Wi-Fi
 * on, read the current connection, open the Wi-Fi settings screen, and get a connected Socket or
 * null.
 */
package com.fendario.print;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

public class WifiUtils {

    private WifiManager manager;//系统的WiFi管理器

    public WifiUtils(Context context) {
        //获取系统的WiFi服务
        this.manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);//使用ApplicationContext，不易造成泄漏
    }

    public boolean openWifi() {
        // False comes back both when Wi-Fi is already on and when the enable request is refused,
        // so the result alone cannot tell these apart.
        if (!manager.isWifiEnabled()) {//WiFi未开启
            return manager.setWifiEnabled(true);//调用开启WiFi功能
        }
        return false;
    }

    public WifiInfo getCurrentWifi() {
        return manager.getConnectionInfo();
    }

    public void jumpWifiSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * host is a host name or IP address. setSoTimeout limits reads to 5 s but not connect().
     * Returns null on any I/O failure.
     */
    public Socket connectWifi(String host, int port) {
        Socket socket = null;
        try {
            socket = new Socket();
            socket.setSoTimeout(5000);
            // Host name resolution happens here; an unresolved host makes connect throw, which
            // lands in the IOException branch and yields null.
            SocketAddress address = new InetSocketAddress(host, port);
            socket.connect(address);
            return socket;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}

/*
 * Callbacks a BLE client implements to receive discovered characteristic UUIDs, connection status
 * changes, completed writes and reads, parsed incoming data, and MTU changes.
 */
package com.ralrirex.lib;

import java.util.ArrayList;
import java.util.UUID;

public interface PlBleCallback {
    public void onCharFound(ArrayList<UUID> write_uuids, ArrayList<UUID> read_uuids, ArrayList<UUID> notify_uuids);
    public void onDeviceStatusChanged(String mac, int status);
    public void onDataSent(byte[] data, UUID uuid);
    public void onCharRead(int status, byte[] data, UUID uuid);
    public void onDataReceived(int cmd, int res_code, String data);
    public void onMtuChanged(int mtu);
}

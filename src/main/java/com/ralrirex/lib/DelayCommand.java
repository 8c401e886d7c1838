/*
 * A queued write of one byte array to a GATT characteristic, with an optional pause before it.
 * executeCommand resolves the service and then the characteristic by UUID on the given connection,
 * and logs and returns if any of them is missing. Otherwise it sleeps delay milliseconds on the
 * calling thread, sets the value and write type, and starts the write.
 */
package com.ralrirex.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

final class DelayCommand extends BluetoothCommand {
    private static final String TAG = "DelayCommand";

    public byte[] data;
    BluetoothDevice device;
    UUID serviceUuid;
    UUID characteristicUuid;
    boolean writeWithoutResponse;
    int delay=0;

    /**
     * data is kept by reference, so changes made to the array before execution change what gets
     * written.
     */
    public DelayCommand(byte[] data, BluetoothDevice device, int delay, final boolean writeWithoutResponse, final UUID serviceUuid, final UUID characteristicUuid) {
        this.data = data;
        this.device = device;
        this.characteristicUuid = characteristicUuid;
        this.serviceUuid = serviceUuid;
        this.writeWithoutResponse = writeWithoutResponse;
        this.delay = delay;
    }

    @Override
    public final byte[] getdata() {
        return this.data;
    }
    @Override
    public final void executeCommand(BluetoothGatt mGatt) {
        Util.print(TAG, "executeCommand " + Util.byte2HexStr(this.data));
        if (mGatt == null) {
            Util.print(TAG, "lost connection");
            return;
        }
        BluetoothGattService service = mGatt.getService(serviceUuid);
        if (null == service) {
            Util.print(TAG, "service not found!");
            return;
        }

        BluetoothGattCharacteristic character = service.getCharacteristic(characteristicUuid);
        if (null == character) {
            Util.print(TAG, "char not found!");
            return;
        }
        // The pause comes after the lookups and blocks whichever thread runs the command; zero or
        // a negative value skips it.
        if(delay > 0)
            Util.sleep(delay);

        character.setValue(data);
        // Both branches set the write type explicitly, so a type left on the characteristic by an
        // earlier write is not reused.
        if(writeWithoutResponse)
            character.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        else
            character.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        mGatt.writeCharacteristic(character);
    }
}

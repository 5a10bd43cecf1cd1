/*
 * Runs a single BLE GATT client link. connect starts a scan for one address; the scan callback
 * opens GATT to the matching device, and the GATT callback discovers services before reporting
 * STATE_CONNECTED through the connect-change callback. A main-looper timeout cancels the attempt
 * if no connection is made in time. Descriptor and characteristic writes share one queue guarded
 * by busy, so one GATT write is in flight at a time, and each write-completion callback starts the
 * next. closeGatt is the common teardown: it clears the link, drains the queue so pending sends
 * report failure, and closes the old GATT object.
 */
package com.soldaren.blelib.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.blelib.ble.callback.BleScanCallback;
import com.soldaren.blelib.ble.entity.BleDevice;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * One GATT client link. connect scans for the mac, then connects and discovers services; the
 * connect-change callback gets STATE_CONNECTED once services are known. GATT writes run one at a
 * time, data in 20-byte chunks (default MTU).
 */
public class BleManager {

    public interface BleConnectChangeCallback {
        void onConnectChange(int state, String addr);
    }

    public interface BleReceiveDataCallback {
        void onReceive(BleData data);
    }

    private interface GattOp {
        boolean start();
    }

    /**
     * Values passed to BleConnectChangeCallback.onConnectChange as state.
     */
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_DISCONNECT = 2;
    /**
     * Chunk size in bytes: the default 23-byte ATT MTU minus the 3-byte write header leaves 20.
     */
    private static final int CHUNK = 20;
    /**
     * The Client Characteristic Configuration descriptor, written to turn notifications or
     * indications on and off.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager INSTANCE = new BleManager();

    /**
     * Runs the connect timeout on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<GattOp> ops = new LinkedList<>();
    /**
     * True from the moment a queued operation starts a GATT write until its completion callback
     * calls nextOp.
     */
    private boolean busy;
    /**
     * The BleData whose final chunk is being written, so onCharacteristicWrite can report its
     * result; it is null for earlier chunks and for descriptor writes.
     */
    private BleData writing;

    private Context context;
    private BluetoothAdapter adapter;
    /**
     * Volatile because GATT callbacks and queued operations read it and compare it with the object
     * they captured, to drop work for a replaced or closed link.
     */
    private volatile BluetoothGatt gatt;
    /**
     * Set only after service discovery succeeds, not when the raw link comes up.
     */
    private volatile boolean connected;
    private boolean scanning;
    private boolean autoConnect;
    private String address;

    private BleConnectChangeCallback connectChangeCallback;
    private BleReceiveDataCallback receiveDataCallback;
    private BleScanCallback scanCallback;

    public static BleManager instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context stops the singleton from holding an activity.
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // adapter stays null when the Bluetooth service is missing, and connect then reports
        // STATE_DISCONNECT at once.
        adapter = manager == null ? null : manager.getAdapter();
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback callback) {
        connectChangeCallback = callback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback callback) {
        receiveDataCallback = callback;
    }

    public void setBleScanCallback(BleScanCallback callback) {
        scanCallback = callback;
    }

    public boolean isConnected() {
        return connected;
    }

    public BluetoothDevice getBluetoothDevice() {
        BluetoothGatt g = gatt;
        return g == null ? null : g.getDevice();
    }

    /**
     * Drops any current link, scans until the device with this mac shows up, then connects.
     * Without a connection after timeoutSeconds, gives up and reports STATE_DISCONNECT.
     */
    public void connect(boolean autoConnect, String mac, int timeoutSeconds) {
        // Stops any earlier scan, timeout and link without a disconnect report, so each attempt
        // starts from nothing.
        release();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            notifyState(STATE_DISCONNECT, mac);
            return;
        }
        this.autoConnect = autoConnect;
        address = mac;
        scanning = true;
        // Scans without filters; leScanCallback picks out the device by address.
        scanner.startScan(leScanCallback);
        // Long multiplication keeps large timeouts from overflowing int; 10 seconds gives a 10000
        // ms delay.
        handler.postDelayed(timeout, timeoutSeconds * 1000L);
    }

    public void disconnect() {
        stopScan();
        handler.removeCallbacks(timeout);
        BluetoothGatt g = gatt;
        if (g == null) return;
        // A connected link is torn down later by onConnectionStateChange, which also reports
        // STATE_DISCONNECT. A link still connecting or discovering is closed at once with no
        // report, because the timeout was removed above.
        if (connected) g.disconnect();
        else closeGatt();
    }

    public void release() {
        stopScan();
        handler.removeCallbacks(timeout);
        closeGatt();
    }

    public BluetoothGattCharacteristic getGattCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGatt g = gatt;
        // Gives null when there is no link or when the service or characteristic is not found.
        BluetoothGattService service = g == null ? null : g.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /**
     * Enables or disables notification, or indication when asked for and supported, through the
     * characteristic's CCC descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable, boolean indication) {
        BluetoothGatt g = gatt;
        // The descriptor is written only after the local notification switch succeeds.
        if (g == null || characteristic == null || !g.setCharacteristicNotification(characteristic, enable)) return;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC);
        if (descriptor == null) return;
        // Indication is used only when it is asked for and the characteristic declares
        // PROPERTY_INDICATE; otherwise notification is enabled.
        boolean indicate = indication && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The captured link is compared with gatt when the operation runs, so a write queued for a
        // closed link returns false and the queue moves on.
        enqueue(() -> g == gatt && g.writeDescriptor(descriptor));
    }

    public void send(BleData bleData) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic characteristic = getGattCharacteristic(bleData.getUuidServices(), bleData.getUuidCharacteristic());
        byte[] bytes = bleData.getData();
        if (g == null || characteristic == null || bytes == null) {
            // With no link, characteristic or data, the callback gets false right away.
            if (bleData.callback != null) bleData.callback.onWrite(false);
            return;
        }
        // Shared by every chunk of this send: once one chunk fails, later chunks skip writing and
        // the last one reports failure.
        final boolean[] failed = new boolean[1];
        // Example: 45 bytes become chunks 0-19, 20-39 and 40-44, and only at i=40 is i+20 >= 45,
        // marking the last chunk. An empty array enqueues nothing, so its callback is not called.
        for (int i = 0; i < bytes.length; i += CHUNK) {
            byte[] part = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + CHUNK));
            boolean last = i + CHUNK >= bytes.length;
            enqueue(() -> {
                // Only the last chunk's completion reports to the callback; earlier completions
                // find writing null.
                writing = last ? bleData : null;
                characteristic.setValue(part);
                if (!failed[0] && g == gatt && g.writeCharacteristic(characteristic)) return true;
                failed[0] = true;
                writing = null;
                if (last && bleData.callback != null) bleData.callback.onWrite(false);
                return false;
            });
        }
    }

    private synchronized void enqueue(GattOp op) {
        ops.add(op);
        // Starts the operation at once when idle; otherwise it waits for the running one to
        // complete.
        if (!busy) nextOp();
    }

    /**
     * Starts the next queued GATT operation; each one's completion callback calls this again.
     */
    private synchronized void nextOp() {
        // Reached on completion, so the previous operation is done. The loop skips operations
        // whose start returns false and stops at the first one that started a GATT write.
        busy = false;
        GattOp op;
        while (!busy && (op = ops.poll()) != null) {
            busy = true;
            if (!op.start()) busy = false;
        }
    }

    private void stopScan() {
        if (!scanning) return;
        scanning = false;
        // adapter is non-null here because scanning is set only after connect has checked it.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(leScanCallback);
    }

    private synchronized void closeGatt() {
        BluetoothGatt g = gatt;
        // gatt is cleared before the queue is drained, so each queued operation sees its link is
        // gone and fails, which makes pending sends report false.
        gatt = null;
        connected = false;
        BleData done = writing;
        writing = null;
        // A write in flight reports false now; clearing writing means a late completion cannot
        // report it a second time.
        if (done != null && done.callback != null) done.callback.onWrite(false);
        GattOp op;
        while ((op = ops.poll()) != null) op.start();
        ops.clear();
        // Reset so that the first operation on the next link starts at once.
        busy = false;
        writing = null;
        // Later callbacks from the closed object are ignored, because it no longer equals gatt.
        if (g != null) g.close();
    }

    private void notifyState(int state, String addr) {
        if (connectChangeCallback != null) connectChangeCallback.onConnectChange(state, addr);
    }

    private final Runnable timeout = () -> {
        // Does nothing once services have been discovered.
        if (connected) return;
        // "scan timeout" is reported only while the device has not yet been found; a device that
        // was found but did not finish connecting is simply closed.
        if (scanning && scanCallback != null) scanCallback.onBleScanError("scan timeout");
        stopScan();
        closeGatt();
        notifyState(STATE_DISCONNECT, address);
    };

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            if (scanCallback != null) {
                // Every result goes to the scan callback, whether it matches or not; a missing
                // scan record becomes an empty array.
                scanCallback.onBleScan(new BleDevice(device, result.getRssi(), record == null ? new byte[0] : record.getBytes()));
            }
            // The address compare ignores case, and the scanning check drops results that arrive
            // after the scan was stopped.
            if (!scanning || !device.getAddress().equalsIgnoreCase(address)) return;
            stopScan();
            if (scanCallback != null) scanCallback.onBleScanFinish();
            // Uses the autoConnect flag saved by connect; the returned GATT becomes the current
            // link, and its callbacks are matched against it.
            gatt = device.connectGatt(context, autoConnect, gattCallback);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan ends the attempt, so the timeout is cancelled and STATE_DISCONNECT is
            // reported right away.
            scanning = false;
            handler.removeCallbacks(timeout);
            if (scanCallback != null) scanCallback.onBleScanError("scan failed: " + errorCode);
            notifyState(STATE_DISCONNECT, address);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // A callback from a link that is no longer current closes that link and is otherwise
            // ignored.
            if (g != gatt) {
                g.close();
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // STATE_CONNECTED is reported only after discovery, in onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeCallbacks(timeout);
                closeGatt();
                notifyState(STATE_DISCONNECT, g.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed discovery disconnects, which leads to the STATE_DISCONNECTED branch
                // above and its report.
                g.disconnect();
                return;
            }
            handler.removeCallbacks(timeout);
            connected = true;
            notifyState(STATE_CONNECTED, g.getDevice().getAddress());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The next queued operation starts whatever the status.
            nextOp();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            BleData done = writing;
            writing = null;
            // Only the last chunk of a send has writing set, so each send reports once, with true
            // on GATT_SUCCESS.
            if (done != null && done.callback != null) done.callback.onWrite(status == BluetoothGatt.GATT_SUCCESS);
            nextOp();
        }

        // Older callback form, which reads the value from the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            receive(characteristic.getValue());
        }

        // Callback form that passes the value directly.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            receive(value);
        }
    };

    private void receive(byte[] value) {
        // Notifications are dropped while no receive callback is set.
        if (receiveDataCallback == null || value == null) return;
        // Each notification becomes a new BleData with only data set; the UUID fields stay null.
        BleData bleData = new BleData();
        bleData.setData(value);
        receiveDataCallback.onReceive(bleData);
    }
}

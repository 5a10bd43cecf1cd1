package com.soldaren.blelib.base;

/**
 * Bytes to write to, or received from, one GATT characteristic.
 */
public class BleData {

    public interface Callback {
        void onWrite(boolean success);
    }

    private String uuidServices;
    private String uuidCharacteristic;
    private byte[] data;
    Callback callback;

    public String getUuidServices() {
        return uuidServices;
    }

    public void setUuidServices(String uuidServices) {
        this.uuidServices = uuidServices;
    }

    public String getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(String uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Called once the last chunk of data is written, with the result.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}

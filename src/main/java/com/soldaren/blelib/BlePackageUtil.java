package com.soldaren.blelib;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Frame: 0xA5, cmd, flag, payload length (2 bytes, big-endian), payload, checksum (low byte of the
 * sum of cmd..payload). Notifications may split or join frames; onParsePackage reassembles them.
 */
public class BlePackageUtil {

    public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";

    private static final int HEAD = 0xA5;
    private static final int FLAG_NEED_ACK = 0x80;
    private static final int CMD_ACK = 0xE0;
    /** head, cmd, flag, 2 length bytes and the checksum */
    private static final int OVERHEAD = 6;

    private static final BlePackageUtil INSTANCE = new BlePackageUtil();

    public interface BlePackageCallback {
        void onPackage(BlePackage blePackage);
    }

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private BlePackageCallback callback;

    public static BlePackageUtil getInstance() {
        return INSTANCE;
    }

    public static String getUUID_SERVICE() {
        return UUID_SERVICE;
    }

    public static String getUUID_WRITE() {
        return UUID_WRITE;
    }

    public void registerBlePackageCallback(BlePackageCallback callback) {
        this.callback = callback;
    }

    /**
     * Frames a command; the device is asked to ack it.
     */
    public byte[] onPacking(int cmd, byte[] payload) {
        return pack(cmd, FLAG_NEED_ACK, payload);
    }

    /**
     * The ack is command 0xE0 carrying the acked command byte.
     */
    public byte[] onPackingAck(BlePackage blePackage) {
        return pack(CMD_ACK, 0, new byte[]{(byte) blePackage.getCmd()});
    }

    private static byte[] pack(int cmd, int flag, byte[] payload) {
        byte[] out = new byte[payload.length + OVERHEAD];
        out[0] = (byte) HEAD;
        out[1] = (byte) cmd;
        out[2] = (byte) flag;
        out[3] = (byte) (payload.length >> 8);
        out[4] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 5, payload.length);
        out[out.length - 1] = checksum(out, 0, out.length - 1);
        return out;
    }

    private static byte checksum(byte[] bytes, int head, int end) {
        int sum = 0;
        for (int i = head + 1; i < end; i++) sum += bytes[i];
        return (byte) sum;
    }

    /**
     * Appends received bytes and hands every complete frame to the callback. Bytes outside a valid
     * frame are skipped; an unfinished frame waits for more bytes unless a valid frame follows it.
     */
    public synchronized void onParsePackage(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
        byte[] b = buffer.toByteArray();
        int pos = 0;
        while (pos < b.length) {
            int end = frameEnd(b, pos);
            if (end == 0 && !frameAfter(b, pos)) break;
            if (end > 0) {
                BlePackage blePackage = new BlePackage(b[pos + 1] & 0xFF, b[pos + 2] & 0xFF, Arrays.copyOfRange(b, pos + 5, end - 1));
                pos = end;
                if (callback != null) callback.onPackage(blePackage);
            } else {
                pos++;
            }
        }
        buffer.reset();
        buffer.write(b, pos, b.length - pos);
    }

    /**
     * @return the end of a valid frame starting at pos, 0 if it may still be incomplete, -1 if none
     */
    private static int frameEnd(byte[] b, int pos) {
        if ((b[pos] & 0xFF) != HEAD) return -1;
        if (b.length - pos < OVERHEAD) return 0;
        int end = pos + OVERHEAD + (((b[pos + 3] & 0xFF) << 8) | (b[pos + 4] & 0xFF));
        if (end > b.length) return 0;
        return checksum(b, pos, end - 1) == b[end - 1] ? end : -1;
    }

    private static boolean frameAfter(byte[] b, int pos) {
        for (int i = pos + 1; i < b.length; i++) {
            if (frameEnd(b, i) > 0) return true;
        }
        return false;
    }
}

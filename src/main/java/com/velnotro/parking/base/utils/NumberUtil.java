/*
 * Byte and text conversions for device data: big-endian packing and unpacking of 16- and 32-bit
 * numbers, hex and BCD rendering, and a four-byte version encoding. All methods are static and
 * independent of each other.
 */
package com.velnotro.parking.base.utils;

import android.util.Log;

public class NumberUtil {

    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < 2; i++) {
            // Big-endian: index 0 gets the high byte, so 0x1234 gives {0x12, 0x34}.
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }


    public static int bs2int(byte[] bytes) {
        if (bytes == null)
            throw new NullPointerException("bytes is null");
        if (bytes.length != 4)
            throw new NumberFormatException("bytes's length must be four ");
        int accum = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff stops each byte from being sign-extended; {0xFF,0xFF,0xFF,0xFF}
            // gives -1 here.
            accum = accum << 8 | bytes[i] & 0xff;
        }
        return accum;
    }

    public static long bs2int2(byte[] bytes) {
        long accum = 0;
        if (bytes == null)
            throw new NullPointerException("bytes is null");
        if (bytes.length != 4)
            throw new NumberFormatException("bytes's length must be four ");
        for (int i = 0; i < bytes.length; i++) {
            // Same big-endian read, but accumulated in a long, so {0xFF,0xFF,0xFF,0xFF} gives
            // 4294967295 instead of -1.
            accum = accum << 8 | bytes[i] & 0xff;
        }
        return accum;
    }

    public static short bs2short(byte[] bytes) {
        short accum = 0;
        if (bytes == null)
            throw new NullPointerException("bytes is null");
        // Requires exactly 2 bytes; {0x12,0x34} gives 0x1234.
        if (bytes.length != 2)
            throw new NumberFormatException("bytes's length must be four ");
        for (int i = 0; i < bytes.length; i++) {
            accum = (short) ((short) (accum << 8) | bytes[i] & 0xff);
        }
        return accum;
    }

    public static String bytesPrintString(byte[] data) {
        StringBuffer sb = new StringBuffer("");
        if (data == null) {
            return sb.toString();
        }
        if (data.length == 0) {
            return sb.toString();
        }
        // Each byte becomes two lowercase hex digits plus a space, so {0x0A,0xFF} gives "0a ff ";
        // null or empty input gives "".
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0").append(hex).append(" ");
            } else {
                sb.append("").append(hex).append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * BCD转字符串
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Writes one decimal digit per nibble, high nibble first. {0x01,0x23} builds "0123",
            // and the single leading zero is then dropped to give "123". The input needs at least
            // one byte.
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp.toString()
                .substring(1) : temp.toString();
    }


    public static byte[] str2hexbyte(String data) {
        int len = data.length() / 2;
        int index = 0;
        byte[] result = new byte[len];
        int start = index;
        int end = start + 2;
        // Two hex characters make one byte, so "0AFF" gives {0x0A, 0xFF}; an odd trailing
        // character is ignored.
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (Integer.parseInt(data.substring(start, end), 16));
            start = end;
            end = end + 2;
        }
        return result;
    }


    public static byte[] strVer2bytes(String strVer){
        String[] vers = strVer.split("\\.");
        byte[] data = new byte[4];
        // Three parts fill bytes 1 to 3 and leave byte 0 zero, so "1.2.3" gives {0,1,2,3}. Four
        // parts fill all four bytes, and any other count returns four zeros.
        if(vers.length == 3){
            for(int i = 0; i < 3; i++){
                // In the three-part form a non-numeric part is logged and its byte stays zero,
                // while the four-part form lets the exception escape.
                try{
                    data[i+1] = Integer.valueOf(vers[i]).byteValue();
                }catch (Exception e){
                    Log.i("ErrorLog",e.getMessage());
                    }

            }
        }else if(vers.length == 4){
            for(int i = 0; i < 4; i++){
                data[i] = Integer.valueOf(vers[i]).byteValue();
            }
        }
        return  data;
    }

    public static String bytesVer2Str(byte[] bytes){
        String strVer = "";
        // A zero first byte marks the three-part form written by strVer2bytes, so {0,1,2,3} reads
        // back as "1.2.3".
        if(bytes[0]==0) {
            strVer = (int) bytes[1] + "." + (int) bytes[2] + "." + (int) bytes[3] ;
        } else {
            strVer = (int) bytes[0] + "." + (int) bytes[1] + "." + (int) bytes[2] + "." + (int) bytes[3];
        }
        return  strVer;
    }

    public static byte[] int2byte(int i)
    {
        byte[] bt = new byte[4];
        // Big-endian like shortToByteArray: 0x01020304 gives {1,2,3,4}.
        bt[3] = (byte)(0xff & i);
        bt[2] = (byte)((0xff00 & i) >> 8);
        bt[1] = (byte)((0xff0000 & i) >> 16);
        bt[0] = (byte)((0xff000000 & i) >>> 24);
        return bt;
    }

    public static byte[] short2byte(int i)
    {
        byte[] bt = new byte[2];
        // Only the low 16 bits are kept, high byte first.
        bt[1] = (byte)(0xff & i);
        bt[0] = (byte)((0xffff & i) >> 8);
        return bt;
    }
}

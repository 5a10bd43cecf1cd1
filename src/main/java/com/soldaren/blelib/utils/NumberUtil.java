/*
 * Static helpers that convert numbers to and from big-endian byte arrays, print bytes as hex or
 * BCD digits, parse hex strings, and map dotted version strings to and from four bytes. They share
 * no state; each byte-array reader throws on null or on the wrong length.
 */
package com.soldaren.blelib.utils;

public class NumberUtil {
    /**
     * Short 转byte数组
     * shortToByteArray:
     */
    public static byte[] shortToByteArray(short i) {
        byte[] targets = new byte[2];
        for (int index = 0; index < targets.length; index++) {
            // Big-endian: index 0 gets the high byte, so 0x1234 gives {0x12, 0x34}.
            int offset = (targets.length - 1 - index) * 8;
            targets[index] = (byte) ((i >>> offset)&0xff);
        }
        return targets;
    }


    // byte 与 int 的相互转换
    public static byte[] int2byte(int iSource){
        // Most significant byte first: 0x01020304 gives {1, 2, 3, 4}.
        byte[] bLocalArr = new byte[4];
        bLocalArr[3] = (byte)( iSource & 0xFF );
        bLocalArr[2] = (byte)( iSource >> 8 & 0xFF );
        bLocalArr[1] = (byte)( iSource >> 16 & 0xFF );
        bLocalArr[0] = (byte)( iSource >>> 24 );
        return bLocalArr;
    }
    public static byte[] short2byte(int iSource){
        // Keeps only the low 16 bits of the int, high byte first: 0x12345 gives {0x23, 0x45}.
        byte[] bLocalArr = new byte[2];
        bLocalArr[1] = (byte)( iSource & 0xFF );
        bLocalArr[0] = (byte)( iSource >> 8 & 0xFF );
        return bLocalArr;
    }
    /**
     * Inverse of int2byte: each byte is masked to 0..255 and shifted in, so {0xFF, 0xFF, 0xFF,
     * 0xFF} yields -1.
     */
    public static int bs2int(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        } else if (bytes.length != 4) {
            throw new NumberFormatException("bytes's length must be four ");
        }
        int iOutcome = 0;
        byte bLoop;
        for (int i = 0; i < bytes.length; i++) {
            bLoop = bytes[i];
            iOutcome = iOutcome << 8 | bLoop & 0xFF;
        }
        return iOutcome;
    }
    /**
     * Same loop as bs2int but accumulated in a long, so the result is the unsigned value: {0xFF,
     * 0xFF, 0xFF, 0xFF} yields 4294967295 instead of -1.
     */
    public static long bs2int2(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        } else if (bytes.length != 4) {
            throw new NumberFormatException("bytes's length must be four ");
        }
        long iOutcome = 0;
        byte bLoop;
        for (int i = 0; i < bytes.length; i++) {
            bLoop = bytes[i];
            iOutcome = iOutcome << 8 | bLoop & 0xFF;
        }
        return iOutcome;
    }

    /**
     * Reads two bytes big-endian into a signed short: {0x80, 0x00} yields -32768.
     */
    public static short bs2short(byte[] bytes){
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        } else if (bytes.length != 2) {
            throw new NumberFormatException("bytes's length must be four ");
        }
        short iOutcome = 0;
        byte bLoop;
        for (int i = 0; i < bytes.length; i++) {
            bLoop = bytes[i];
            iOutcome = (short) (iOutcome << 8 | bLoop & 0xFF);
        }
        return iOutcome;

    }

    /**
     * Lower-case hex, two digits per byte, each followed by a space: {0x0A, 0xFF} gives "0a ff ".
     * Null or empty input gives an empty string.
     */
    public static String bytesPrintString(byte[] bytes){
        StringBuffer btstr=new StringBuffer("");
        if(bytes==null)
            return btstr.toString();
        if(bytes.length==0)
            return btstr.toString();
        for(int i=0;i<bytes.length;i++){
            String str=Integer.toHexString(bytes[i]&0xff);
            if(str.length()==1){
                btstr.append("0");
                btstr.append(str);
                btstr.append(" ");
            }else
            {
                btstr.append("");
                btstr.append(str);
                btstr.append(" ");
            }
        }

        return btstr.toString();
    }
    /**
     * BCD码转字符串
     *  bcd2Str:
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        // Each byte becomes its high nibble then its low nibble as decimal digits, and only one
        // leading zero is dropped: {0x01, 0x23} gives "123", but {0x00, 0x12} gives "012".
        return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp.toString().substring(1) : temp.toString();
    }

    public static byte[] str2hexbyte(String str)
    {
        // Two hex characters per byte; an odd trailing character is ignored, so "0AFF1" gives
        // {0x0A, 0xFF}.
        byte[] bt=new byte[str.length()/2];
        int j=0;
        for(int i=0;i<bt.length;i++,j+=2){
            bt[i]=(byte)Integer.parseInt(str.substring(j,j+2),16);
        }
        return bt;
    }
    public static byte[] strVer2bytes(String strVer){
        String verStrs[]=strVer.split("\\.");//若按"."来拆分，需要"\\."，按照"|"拆分，需要"\\|"
        byte[] verByte=new byte[4];
        // Three parts fill bytes 1..3 and leave byte 0 at zero, so "1.2.3" gives {0, 1, 2, 3}; any
        // part count other than three or four returns all zeros.
        if(verStrs.length==3) {
            for(int i=0;i<3;i++){
                verByte[i+1]=(byte)Integer.parseInt(verStrs[i]);
            }
        }
        else if(verStrs.length==4){
            for(int i=0;i<4;i++){
                verByte[i]=(byte)Integer.parseInt(verStrs[i]);
            }
        }
        return verByte;
    }
    public static String bytesVer2Str(byte[] bytesVer){
        // A zero first byte selects the three-part form, so "1.2.3" round-trips, and a four-part
        // version starting with 0 comes back with three parts.
        if(bytesVer[0]==0){
            return (int)bytesVer[1]+"."+(int)bytesVer[2]+"."+(int)bytesVer[3];
        }
        else{
            return (int)bytesVer[0]+"."+(int)bytesVer[1]+"."+(int)bytesVer[2]+"."+(int)bytesVer[3];
        }
    }

    }

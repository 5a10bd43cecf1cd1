/*
 * Converts between a byte packet of point records and lists of point objects. Decoding in
 * getPoints skips a two-byte header. It then reads records laid out as index I (2 bytes), type T
 * (1 byte), a 2-byte length L only for VARCHAR and BYTE_ARRAY, and the value V, and getValue turns
 * each value into an Object by its type. Encoding in parseByteArray runs the reverse path: each
 * TBAttribute may be checked against a definitions map, is turned into the same I/T/[L]/V layout
 * by getPointByte and getValueByte, and is appended to the result. Both directions are static and
 * keep no state between calls.
 */
package com.velnotro.parking.base.utils;

import android.util.Log;

import com.velnotro.parking.httplib.entity.TSAttribute;
import com.velnotro.parking.httplib.itv.DataTypeEnum;
import com.velnotro.parking.httplib.itv.TBAttribute;
import com.velnotro.parking.httplib.itv.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ITVTools {


    /**
     * 将变更点数据包解析为点对象集合
     */
    public static List<TSAttribute> getPoints(byte[] bytes) {
        List<TSAttribute> attributeList = new ArrayList<>();
        // Decoding starts at offset 2, past the packet's first two bytes.
        int index = 2;
        // Any parse error is caught below, so the caller gets the records decoded before the
        // failure instead of an exception.
        try {
            getPoint(bytes, index, attributeList);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ITV", e.getMessage());
        }
        return attributeList;
    }

    /**
     * 解析指令
     *
     * @param bytes        ITV指令字符串转换为对应指令的ASC的转换数据包
     * @param index        起始偏移量
     * @param attributeList 点对象数据集
     * @throws Exception 解析异常
     */
    private static void getPoint(byte[] bytes, Integer index, List<TSAttribute> attributeList) throws Exception {
        int data_length = bytes.length;
        // Packets shorter than 3 bytes only log and leave the list empty. From 3 bytes on, the
        // loop runs, because the start index 2 is below the length.
        if (data_length < 3) {
            Log.i("ITV", "no data to parse.");
        } else {
            // Each pass consumes one whole record and moves index past it. A record cut short by
            // the end of the packet makes System.arraycopy throw, which ends decoding with the
            // earlier records kept.
            while (index < data_length) {
                // 依次读取 I(2字节)、T(1字节)、[L(2字节)]、V 组装成点对象
                TSAttribute tsAttribute = TSAttribute.newTSAttribute();
                byte[] i_byte = new byte[2];
                System.arraycopy(bytes, index, i_byte, 0, 2);
                index += 2;
                tsAttribute.setI(Tools.INSTANCE.byte2Int2(i_byte, 0));

                byte[] t_byte = new byte[1];
                System.arraycopy(bytes, index, t_byte, 0, 1);
                index += 1;
                tsAttribute.setT(Tools.INSTANCE.byte2Int1(t_byte, 0));
                //根据T的数据长度去截取实际的值
                DataTypeEnum dataTypeEnum = DataTypeEnum.getDataType(tsAttribute.getT());
                // An unknown type code stops decoding, since the value width cannot be known
                // without it.
                if (null == dataTypeEnum) {
                    throw new Exception("T is null, index = " + index);
                }
                // Fixed-size types take their width from the enum. The two variable types
                // overwrite it with the 2-byte length read next, so a VARCHAR record whose value
                // has 2 bytes occupies 2 + 1 + 2 + 2 = 7 bytes of the packet.
                Integer len = dataTypeEnum.getLen();
                if (DataTypeEnum.VARCHAR == dataTypeEnum || DataTypeEnum.BYTE_ARRAY == dataTypeEnum) {
                    byte[] len_value = new byte[2];
                    System.arraycopy(bytes, index, len_value, 0, 2);
                    index = index + 2;
                    len = Tools.INSTANCE.byte2Int2(len_value, 0);
                }
                // A fixed type whose enum gives no length also stops decoding here.
                if (null == len) {
                    throw new Exception("L is null, index = " + index);
                }
                byte[] data = new byte[len];
                System.arraycopy(bytes, index, data, 0, len);
                index = index + len;
                Object v_value = getValue(data, dataTypeEnum);
                tsAttribute.setV(v_value);
                attributeList.add(tsAttribute);
            }
        }
    }


    /**
     * 将点对象集合转换为ITV指令
     */
    public static byte[] parseByteArray(List<TBAttribute> attributeList) {
        // Passing no definitions skips all validation, so every point is only encoded.
        return parseByteArray(attributeList, null);
    }

    /**
     * 将点对象集合转换为ITV指令
     */
    public static byte[] parseByteArray(List<TBAttribute> attributeList, Map<Integer, TBAttribute> defA) {
        // Starts as null, so an empty list returns null instead of an empty array.
        byte[] var_byte = null;
        for (TBAttribute o : attributeList) {
            // Validation runs only when a non-empty definitions map is given, and the map is
            // looked up by point index I.
            if (null != defA && defA.size() > 0) {
                TBAttribute definitions = defA.get(o.getI());
                if (null == definitions) {
                    Log.i("ITV", "index = " + o.getI() + "未被定义");
                    // One undefined point rejects the whole batch, so no partial packet is
                    // returned.
                    return null;
                }
                if (!comparePoint(definitions, o)) {
                    return null;
                }
            }
            // Null here comes from a missing type, a null value or an unhandled type, and it also
            // rejects the whole batch.
            byte[] byte_buf = getPointByte(o);
            if (null == byte_buf) {
                return null;
            }
            if (null == var_byte) {
                var_byte = byte_buf;
            } else {
                // Each point's bytes are appended in list order, so the packet keeps the order of
                // the list.
                var_byte = Tools.INSTANCE.concat(var_byte, byte_buf);
            }
        }
        return var_byte;
    }


    /**
     * 校验点对象的值是否可以下发
     */
    private static boolean comparePoint(TBAttribute definitions, TBAttribute tbAttribute) {
        // 字符串和字节数组类型直接通过
        DataTypeEnum varDataType = DataTypeEnum.getDataType(definitions.getT());
        // The type comes from the definition, not from the point, so a VARCHAR or BYTE_ARRAY
        // definition lets any value through, even null.
        if (DataTypeEnum.VARCHAR == varDataType || DataTypeEnum.BYTE_ARRAY == varDataType) {
            return true;
        }
        Object v = tbAttribute.getV();
        // For other types the value must be non-null and not the empty string; values such as 0 or
        // false still pass.
        if (null != v && !"".equals(v)) {
            return true;
        } else {
            Log.i("ITV", "index=" + tbAttribute.getI() + " 的 value is null，无法下发");
            return false;
        }
    }

    /***
     * 获得value值
     *
     * @return v数据
     */
    private static Object getValue(byte[] data, DataTypeEnum data_type) {
        // Each case reads from offset 0 of a buffer that getPoint already cut to the record's
        // length. BOOL is decoded exactly like SIGNED_BYTE.
        switch (data_type) {
            case BYTE: // 无符号字节
                return Tools.INSTANCE.byte2Int1(data, 0);
            case BOOL: // 布尔
            case SIGNED_BYTE: // 有符号字节数据
                return Tools.INSTANCE.signedByte2Int1(data, 0);
            case SHORT: // 无符号短整型
                return Tools.INSTANCE.byte2Int2(data, 0);
            case SIGNED_SHORT: // 有符号短整型
                return Tools.INSTANCE.signedByte2Int2(data, 0);
            case SIGNED_INT: // 有符号整型
                return Tools.INSTANCE.bytes2Int21(data, 0);
            case INT: // 无符号整型
                return Tools.INSTANCE.getUnsignedIntt(data, 0);
            case FLOAT: // 浮点型
                return Tools.INSTANCE.byte2float(data, 0);
            case VARCHAR: // 字符类型
                return Tools.INSTANCE.bytesToString(data);
            case BYTE_ARRAY: // 字节数组，转为十六进制字符串
                return Tools.INSTANCE.binaryToHexString(data);
            default:
                return null;
        }
    }


    /***
     * 将每个点对象转换为对应ITV指令
     *
     * @return 对应类型变量的点对象byte数组
     */
    private static byte[] getPointByte(TBAttribute var) {
        // A point without a type cannot be encoded and yields null, which parseByteArray treats as
        // a rejected batch.
        if (null == var.getT()) {
            return null;
        }
        byte[] i_byte = Tools.INSTANCE.itob(var.getI(), 2); // 下标
        byte[] t_byte = new byte[1];
        t_byte[0] = (byte) var.getT().intValue();
        byte[] v_byte = getValueByte(var);
        if (null == v_byte) {
            return null;
        }
        // The size is I (2) + T (1) + the value, plus 2 for the length field of VARCHAR and
        // BYTE_ARRAY. A 4-byte fixed value therefore gives 7 bytes, and a 3-byte string gives 8.
        int data_len = i_byte.length + 1;
        byte[] len_byte = null;
        data_len = data_len + v_byte.length;
        if (DataTypeEnum.VARCHAR.getValue() == var.getT().intValue() ||
                DataTypeEnum.BYTE_ARRAY.getValue() == var.getT().intValue()) {
            len_byte = Tools.INSTANCE.itob(v_byte.length, 2);
            data_len = data_len + len_byte.length;
        }
        byte[] data = new byte[data_len];
        System.arraycopy(i_byte, 0, data, 0, i_byte.length);
        System.arraycopy(t_byte, 0, data, i_byte.length, 1);
        // The value goes after the length field when there is one, otherwise straight after T,
        // which matches what getPoint reads.
        if (null != len_byte) {
            System.arraycopy(len_byte, 0, data, (i_byte.length + 1), len_byte.length);
            System.arraycopy(v_byte, 0, data, (i_byte.length + 1) + len_byte.length, v_byte.length);
        } else {
            System.arraycopy(v_byte, 0, data, (i_byte.length + 1), v_byte.length);
        }
        return data;
    }

    /**
     * Converts the value by its declared type, mostly through its string form, so parse errors
     * such as NumberFormatException escape from parseByteArray instead of becoming null.
     */
    private static byte[] getValueByte(TBAttribute var) {
        if (null == var.getV()) {
            Log.i("ITV", "put down data to device, the index " + var.getI() + ", value is null");
            return null;
        }
        DataTypeEnum varDataType = DataTypeEnum.getDataType(var.getT());
        byte[] v_byte = null;
        switch (varDataType) {
            case BYTE: // 无符号字节
                // A Byte is taken as it is; any other value is parsed as an int and written into
                // one byte.
                if (var.getV() instanceof Byte) {
                    v_byte = new byte[]{(byte) var.getV()};
                } else {
                    v_byte = Tools.INSTANCE.itob(Integer.parseInt(String.valueOf(var.getV())), 1);
                }
                break;
            case BOOL: // 布尔
            case SIGNED_BYTE: // 有符号字节数据
                if (var.getV() instanceof Byte) {
                    v_byte = new byte[]{(byte) var.getV()};
                } else if (var.getV() instanceof Boolean) {
                    // Boolean values: true becomes 1, false becomes 0.
                    Integer value = (Boolean) var.getV() ? 0x01 : 0x00;
                    v_byte = new byte[]{value.byteValue()};
                } else {
                    // Other values go through their string form as a number.
                    v_byte = new byte[]{(byte) Integer.parseInt(String.valueOf(var.getV()))};
                }
                break;
            case SHORT: // 无符号短整型
                v_byte = Tools.INSTANCE.itob(Integer.parseInt(String.valueOf(var.getV())), 2);
                break;
            case SIGNED_SHORT: // 有符号短整型
                // Parsing as a short makes a value outside -32768..32767 throw instead of being
                // cut down.
                v_byte = Tools.INSTANCE.itob(Short.parseShort(String.valueOf(var.getV())), 2);
                break;
            case SIGNED_INT: // 有符号整型
                v_byte = Tools.INSTANCE.itob(Integer.parseInt(String.valueOf(var.getV())), 4);
                break;
            case INT: // 无符号整型
                // Parsed as a long, so values above Integer.MAX_VALUE within the 4-byte unsigned
                // range are accepted.
                v_byte = Tools.INSTANCE.itob(Long.parseLong(String.valueOf(var.getV())), 4);
                break;
            case FLOAT: // 浮点型
                v_byte = Tools.INSTANCE.float2byte(Float.parseFloat(var.getV().toString()));
                break;
            case VARCHAR: // 字符类型
                // The value must be a String here; any other object throws ClassCastException.
                v_byte = Tools.INSTANCE.stringToByte((String) var.getV());
                break;
            case BYTE_ARRAY:  // 十六进制字符串转字节数组
                v_byte = Tools.INSTANCE.hexStringToBytes(var.getV().toString());
                break;
            default:
                // An unhandled type leaves v_byte null, which makes getPointByte return null.
                Log.i("ITV", "put down data to device, the index " + var.getI() + ", type " + var.getT() + " is unknow");
                break;
        }
        return v_byte;
    }


    /**
     * 十六进制转换字节数组
     *
     * @param hexString 十六进制字符串
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input yields null, not an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits match the table in charToByte.
        hexString = hexString.toUpperCase();
        // Each pair of characters makes one byte, high nibble first, and an odd trailing character
        // is ignored, so "0aF1" becomes {0x0A, 0xF1}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 字符转换字节
     */
    private static byte charToByte(char c) {
        // A character's position in the uppercase digit table is its nibble value.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}

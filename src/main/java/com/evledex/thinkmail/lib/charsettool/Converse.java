/*
 * Static helpers for binary packet fields. They pack integers into big-endian (正序) or
 * little-endian (倒序) byte arrays and unpack them again. They turn strings into fixed-length UTF-8
 * fields and back. They also render bytes as hex for logs. Every decoder reads bytes as unsigned
 * through bytetoint, and an unsupported array length returns 0 instead of throwing. hexDigits and
 * defaultDateForm are static state shared by every caller.
 */
package com.evledex.thinkmail.lib.charsettool;

import com.evledex.thinkmail.lib.commonutil.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Converse {
    /**
     * Lower-case nibble table indexed 0 to 15, so ToHexString produces e.g. "ab" rather than "AB".
     */
    static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 正序转字节
     * 
     * @param ii
     * @param length
     * @param isDesc 是否高低字节倒序
     * @return
     */
    public static byte[] convIntToBytes(long ii, int length, boolean isDesc) {
        // Writes the lowest length bytes of ii. Example ii=0x0102, length=2: isDesc false gives
        // {0x01,0x02}, true gives {0x02,0x01}. A negative length throws here, before the try
        // block.
        byte[] aOut = new byte[length];
        try {
            int ll = length;
            int h = 0;
            while (h < ll) {
                if (isDesc)
                    aOut[h] = (byte) ((ii >>> (8 * h)) & 0xFFL);
                else
                    aOut[h] = (byte) ((ii >>> (8 * ((ll - 1) - h))) & 0xFFL);
                h++;
            }
        } catch (Exception e) {
        }
        return aOut;
    }

    /**
     * 倒序
     * 
     * @param ii 值
     * @param ll 长度
     * @return
     */
    public static byte[] convIntToBytesDesc(long ii, int ll) {
        // Same byte order as convIntToBytes with isDesc true: byte h holds bits 8h to 8h+7, so
        // 0x0102 with ll=2 gives {0x02,0x01}.
        byte[] aOut = new byte[ll];

        for (int h = 0; h < ll; h++) {
            aOut[h] = (byte) ((ii >>> (8 * h)) & 0xFFL);
        }
        return aOut;
    }

    /**
     * 正序
     * 
     * @param ii 值
     * @return
     */
    public static byte[] convLongTo(long ii) {
        // Only the low 32 bits of the long are kept. Example 0x12345678 gives
        // {0x12,0x34,0x56,0x78}.
        byte[] aOut = new byte[4];
        try {
            aOut[0] = (byte) ((ii >>> 24) & 0xFFL);
            aOut[1] = (byte) ((ii >>> 16) & 0xFFL);
            aOut[2] = (byte) ((ii >>> 8) & 0xFFL);
            aOut[3] = (byte) (ii & 0xFFL);
        } catch (Exception e) {
        }
        return aOut;
    }

    /**
     * 正序
     * 
     * @param ii 值
     * @return
     */
    public static byte[] convIntTo(int ii) {
        byte[] aOut = new byte[4];  
        try {
            aOut[0] = (byte) ((ii >>> 24) & 0xFF);
            aOut[1] = (byte) ((ii >>> 16) & 0xFF);
            aOut[2] = (byte) ((ii >>> 8) & 0xFF);
            aOut[3] = (byte) (ii & 0xFF);
        } catch (Exception e) {
        }
        return aOut;
    }

    /**
     * 倒序（低字节在前）
     * 
     * @param ii 值
     * @return
     */
    public static byte[] convLongTo2(long ii) {
        // Little-endian counterpart of convLongTo: 0x12345678 gives {0x78,0x56,0x34,0x12}.
        byte[] aOut = new byte[4];
        try {
            aOut[3] = (byte) ((ii >>> 24) & 0xFFL);
            aOut[2] = (byte) ((ii >>> 16) & 0xFFL);
            aOut[1] = (byte) ((ii >>> 8) & 0xFFL);
            aOut[0] = (byte) (ii & 0xFFL);
        } catch (Exception e) {
        }
        return aOut;
    }

    /**
     * 倒序
     * 
     * @param ii 值
     * @return
     */
    public static byte[] convIntTo2(int ii) {
        byte[] aOut = new byte[4];
        try {
            aOut[3] = (byte) ((ii >>> 24) & 0xFF);
            aOut[2] = (byte) ((ii >>> 16) & 0xFF);
            aOut[1] = (byte) ((ii >>> 8) & 0xFF);
            aOut[0] = (byte) (ii & 0xFF);
        } catch (Exception e) {
        }
        return aOut;
    }

    /**
     * 正序
     * @param ii
     * @return
     */
    public static byte[] convShortTo(int ii) {
        // Only the low 16 bits of ii are written, so 0x12345 gives {0x23,0x45}.
        byte[] aOut = new byte[2];
        try {
            aOut[0] = (byte) ((ii >>> 8) & 0xFF);
            aOut[1] = (byte) (ii & 0xFF);
        } catch (Exception e) {
        }
        return aOut;
    }

    /**
     * 倒序
     * @param ii
     * @return
     */
    public static byte[] convShortTo3(int ii) {
        // Little-endian two-byte form: 0x1234 gives {0x34,0x12}.
        byte[] aOut = new byte[2];
        try {
            aOut[1] = (byte) ((ii >>> 8) & 0xFF);
            aOut[0] = (byte) (ii & 0xFF);
        } catch (Exception e) {
        }
        return aOut;
    }

    public static byte[] convCharTo2(int ii) {
        // The char cast keeps 16 bits, and convCharTo then keeps only the low byte, so 0x1234
        // yields {0x34}.
        return convCharTo((char) ii);
    }

    /**
     * 正序
     * @param ii
     * @return
     */
    public static byte[] convCharTo(char ii) {
        byte[] aOut = new byte[1];
        try {
            aOut[0] = (byte) (ii & 0xFF);
        } catch (Exception e) {
        }
        return aOut;
    }

    /**
     * 将String转为byte，默认用utf-8编码
     * @param str
     * @param length
     * @return
     */
    public static byte[] convStrTo(String str, int length) {
        // The logged length uses the platform default charset, which may differ from the UTF-8
        // length used below.
        Debug.LogUtil("thinkmail", "convStrTo str is" + str + "| str.getBytes().length is " + ((str != null) ? str.getBytes().length : "null" )+ "| length is " + length);
        byte[] contentByte = null;
        if ( str == null ) {
            contentByte = new byte[0];

        } else {
            try {
                // UTF-8 is tried first; any other failure falls back to the platform default
                // encoding.
                contentByte = str.getBytes("utf-8");
            } catch ( NullPointerException e ) {
                contentByte = new byte[0];
            } catch ( Exception e ) {
                contentByte = str.getBytes();
            }
            // 如果str转码后的数组长度不等于length，则重新生成byte数组，长度为参数，内容为str转码后的数组
            if ( length != contentByte.length ) {
                // length 0 or larger than the encoded size keeps every encoded byte, and a smaller
                // length truncates. Example: "中文" is 6 UTF-8 bytes, so length 4 returns the first
                // 4 bytes and length 10 returns all 6. A truncation can split a multi-byte
                // character. A negative length reaches new byte[] and throws.
                if (length == 0 || length > contentByte.length) {
                    length = contentByte.length;
                }
                byte[] aOut = new byte[length];
                if ( length > 0 )
                    System.arraycopy(contentByte, 0, aOut, 0, length);
                contentByte = aOut;
            }
        }
        return contentByte;
    }

    /**
     * 正序copy
     * 
     * @param ii
     * @param dst 目标
     * @param position 位置
     */
    public static void convIntTo(int ii, byte[] dst, int position) {
        byte[] aOut = new byte[4];
        try {
            aOut[0] = (byte) ((ii >>> 24) & 0xFF);
            aOut[1] = (byte) ((ii >>> 16) & 0xFF);
            aOut[2] = (byte) ((ii >>> 8) & 0xFF);
            aOut[3] = (byte) ((ii) & 0xFF);
            // If dst is null or too short from position, arraycopy throws, the exception is
            // swallowed and dst is left as it was.
            System.arraycopy(aOut, 0, dst, position, 4);
        } catch (Exception e) {

        }
    }

    /**
     * 正序byte
     * 
     * @param ii 值
     * @return
     */
    public static byte[] convIntTo(short ii) {
        // The short is widened with sign extension before shifting, but the 0xFF mask keeps each
        // byte correct: (short)-2 gives {0xFF,0xFE}.
        byte[] aOut = { (byte) ((ii >>> 8) & 0xFF),
                        (byte) ((ii) & 0xFF) };
        return aOut;
    }

    /**
     * 正序copy
     * @param ii
     * @param dst
     * @param position
     */
    public static void convIntTo(short ii, byte[] dst, int position) {
        byte[] aOut = new byte[2];
        try {
            aOut[0] = (byte) ((ii >>> 8) & 0xFF);
            aOut[1] = (byte) ((ii) & 0xFF);
            // Out-of-range position or null dst is ignored silently, as in the int overload.
            System.arraycopy(aOut, 0, dst, position, 2);
        } catch (Exception e) {

        }
    }

    /**
     * 正序转int，大尾序，高字节在前
     * @param aa
     * @return
     */
    public static int convToInt(byte[] aa) {
        int iRet = 0;
        // Only exactly four bytes are decoded; null or any other length returns 0. A first byte of
        // 0x80 or above gives a negative int, e.g. {0xFF,0xFF,0xFF,0xFF} is -1.
        if (aa != null && aa.length == 4) {
            iRet = bytetoint(aa[3]) + ((bytetoint(aa[2])) << 8)
                    + ((bytetoint(aa[1])) << 16) + ((bytetoint(aa[0])) << 24);
        }
        return iRet;
    }
    
    /**
     * 倒序转int，小尾序，低字节在前
     * @param aa
     * @return
     */
    public static int convToInt2(byte[] aa) {
        int iRet = 0;
        if (aa != null && aa.length == 4) {
            // Little-endian: {0x78,0x56,0x34,0x12} decodes to 0x12345678.
            iRet =  bytetoint(aa[0]) + ((bytetoint(aa[1])) << 8)
                  + ((bytetoint(aa[2])) << 16) + ((bytetoint(aa[3])) << 24);
        }
        return iRet;
    }

    /**
     * 正序转double，大尾序，高字节在前
     * @param aa
     * @return
     */
    public static double convToDouble(byte[] aa) {
        double iRet = 0;
        // Supported lengths are 1, 2, 4, 6 and 8; any other length returns 0, and a null array
        // throws. The 4-byte branch sums in int, so {0x80,0,0,0} gives -2147483648 rather than
        // 2147483648. The wider branches sum in long before widening to double.
        if (aa.length > 8) {
        }  else if (aa.length == 8) {
            iRet = bytetoint(aa[7])
                        + (((long) bytetoint(aa[6])) << 8)
                        + (((long) bytetoint(aa[5])) << 16)
                        + (((long) bytetoint(aa[4])) << 24)
                        + (((long) bytetoint(aa[3])) << 32)
                        + (((long) bytetoint(aa[2])) << 40)
                        + (((long) bytetoint(aa[1])) << 48)
                        + (((long) bytetoint(aa[0])) << 56);
        } else if (aa.length == 6) {
            iRet = bytetoint(aa[5])
            + (((long) bytetoint(aa[4])) << 8)
            + (((long) bytetoint(aa[3])) << 16)
            + (((long) bytetoint(aa[2])) << 24)
            + (((long) bytetoint(aa[1])) << 32)
            + (((long) bytetoint(aa[0])) << 40);
        } else if (aa.length == 4) {
            iRet = bytetoint(aa[3])
                    + ((bytetoint(aa[2])) << 8)
                    + ((bytetoint(aa[1])) << 16)
                    + ((bytetoint(aa[0])) << 24);
        } else if (aa.length == 2) {
            iRet = bytetoint(aa[1])
                    + ((bytetoint(aa[0])) << 8);
        } else if (aa.length == 1) {
            iRet = bytetoint(aa[0]);
        }
        return iRet;
    }

    /**
     * 正序转long，大尾序，高字节在前
     * @param aa
     * @return
     */
    public static long convToLong(byte[] aa) {
        long iRet = 0;
        // Handles 1, 2, 4 and 6 bytes; 8 bytes or more fall into the empty branch and return 0. As
        // in convToDouble, the 4-byte case is computed as an int and may come out negative.
        if (aa.length > 6) {
        }  else if (aa.length == 6) {
            iRet = bytetoint(aa[5])
            + (((long) bytetoint(aa[4])) << 8)
            + (((long) bytetoint(aa[3])) << 16)
            + (((long) bytetoint(aa[2])) << 24)
            + (((long) bytetoint(aa[1])) << 32)
            + (((long) bytetoint(aa[0])) << 40);
        } else if (aa.length == 4) {
            iRet = bytetoint(aa[3])
                        + ((bytetoint(aa[2])) << 8)
                        + ((bytetoint(aa[1])) << 16)
                        + ((bytetoint(aa[0])) << 24);
        } else if (aa.length == 2) {
            iRet = bytetoint(aa[1])
                    + ((bytetoint(aa[0])) << 8);
        } else if (aa.length == 1) {
            iRet = bytetoint(aa[0]);
        }
        return iRet;
    }

    /**
     * 正序转int，大尾序，高字节在前
     * @param aa
     * @return
     */
    public static int conv3ByteToInt(byte[] aa) {
        int iRet = 0;
        // Example {0x01,0x02,0x03} gives 0x010203 = 66051; any other length returns 0.
        if (aa.length == 3) {
            iRet = bytetoint(aa[2]) + ((bytetoint(aa[1])) << 8)
                         + ((bytetoint(aa[0])) << 16);
        }
        return iRet;
    }

    /**
     * 
     * @param aa
     * @return
     */
    public static int convToShort(byte[] aa) {
        int iRet = 0;
        if ( aa.length == 2 ) {
            // Unsigned big-endian, range 0 to 65535: {0x12,0x34} gives 4660, and {0xFF,0xFF} gives
            // 65535, not -1.
            iRet = (bytetoint(aa[0]) << 8) + bytetoint(aa[1]);
        }
        return iRet;
    }

    public static int convToShort2(byte[] aa) {
        int iRet = 0;
        if ( aa.length == 2 ) {
            // Little-endian twin of convToShort: {0x34,0x12} gives 4660.
            iRet = bytetoint(aa[0]) + ((bytetoint(aa[1])) << 8);
        }
        return iRet;
    }

    /**
     * 正序
     * @param aa
     * @return
     */
    public static char convToChar(byte[] aa) {
        char c = 0;
        if (aa.length == 1) {
            // Values map to chars 0 to 255, so byte 0xE9 becomes U+00E9.
            int iRet = bytetoint(aa[0]);
            c = (char) iRet;
        }
        return c;
    }

    /**
     * 正序
     * 
     * @param aa 数组
     * @param iPosition 位置
     * @param iLen 长度
     * @return
     */
    public static int convToInt(byte[] aa, int iPosition, int iLen) {
        // Reads two big-endian bytes when iLen is below 4, and four bytes otherwise. Example
        // aa={0,0,0x01,0x00}, iPosition=2, iLen=2 gives 256. aa must not be null.
        int iRet = 0;
        int nDataSize = aa.length;

        // A position outside the array, or a span (at least the two bytes read) running past its
        // end, returns 0.
        if (iPosition >= 0 && iPosition < nDataSize
                && nDataSize >= iPosition + Math.max(iLen, 2)) {
            if (iLen < 4) {
                iRet = (bytetoint(aa[iPosition]) << 8)
                        + bytetoint(aa[iPosition + 1]);
            } else {
                iRet = bytetoint(aa[iPosition + 3])
                + ((bytetoint(aa[iPosition + 2])) << 8)
                + ((bytetoint(aa[iPosition + 1])) << 16)
                + ((bytetoint(aa[iPosition])) << 24);
            }
        }
        return iRet;
    }

    /**
     * 正序
     * 
     * @param body
     * @param offset
     * @param length
     * @param charset
     * @return
     */
    public static String convToString(byte[] body, int offset, int length, String charset) {
        // Reads a zero-terminated field of at most length bytes. Example: body bytes "ab\0c" with
        // offset 0 and length 4 give "ab". An out-of-range offset or an unknown charset is
        // swallowed and returns "". length 0 or below also returns "".
        String s = "";
        if ( length > 0 ) {
            int len = 0;
            try {
                while ( len < length ) {
                    if ( body[offset + len] != 0 ) {
                        len++;
                    } else {
                        break;
                    }
                }
                byte[] value = new byte[len];
                System.arraycopy(body, offset, value, 0, len);
                offset += length;
                s = new String(value, charset);
            } catch ( Exception e ) {
            }
        }
        return s;
    }

    /**
     * 字节转int
     * @param b
     * @return
     */
    public static int bytetoint(byte b) {
        // Maps a signed byte to 0 to 255: -1 becomes 255, and 127 stays 127.
        int nRet = (b + 256)%256;
        return nRet;
    }

    /**
     * 字节转对应的16进制字符串，长度不足两位 ，首位补0
     * 
     * @param b
     * @return
     */
    public static String byteTo2HexS(byte b) {
        // Masking with 0xFF stops a negative byte from turning into "ffffff..". The loop then pads
        // to two digits, e.g. 0x0A gives "a" and then "0a".
        String ret = Integer.toHexString(b & 0xFF);

        for (int i = 0; i < 2 - ret.length(); i++) {
            ret = "0" + ret;
        }
        return ret;
    }

    public static String WriteLogUtil(byte[] cData, int iLen) {
        // Builds a hex dump: a header line, then each byte as two hex digits followed by a space.
        // After every 16th byte it appends those 16 bytes decoded with the default charset and
        // starts a new row. Trailing bytes of a partial row get no text column. iLen must not
        // exceed cData.length.
        String sData = " \r\n ******** -0 -1 -2 -3 -4 -5 -6 -7 Hex-9 -A -B -C -D -E -F; 0123456789ABCDEF\r\n ******** ";
        String s, sTmp;
        byte[] b = new byte[16];
        int i;

        for (i = 0; i < iLen; i++) {
            s = Converse.ToHexString(cData[i]);
            sData += s + " ";

            b[i % 16] = cData[i];
            if ( (i + 1) % 16 == 0 ) {
                sTmp = new String(b);
                b = new byte[16];
                sData += "; " + sTmp + "\r\n ******** ";
            }
        }
        return sData;
    }

    public static String ToHexString(byte b) {
        char[] chars = new char[2];
        // The byte widens with sign extension, but the 0x0F mask still picks the right high
        // nibble: (byte)0xAB gives "ab".
        chars[0] = hexDigits[(b >>> 4) & 0x0F];
        chars[1] = hexDigits[b & 0x0F];
        return new String(chars);
    }

    /**
     * Shared by every caller; the pattern has no year, so "03-07 14:05:09" is a typical result.
     */
    public static SimpleDateFormat defaultDateForm = new SimpleDateFormat("MM-dd HH:mm:ss",Locale.getDefault());

    public static String getTodayTime() {
        Date today = new Date();// 用new Date()为获取当前系统时间
        return defaultDateForm.format(today);
    }

    /**
     * Prints the formatted current time, which is a quick manual check of getTodayTime.
     */
    public static void main(String[] s) throws Exception {
        System.out.println(getTodayTime());
    }
}

package com.evledex.thinkmail.lib.charsettool;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharsetUtil {
    /**
     * 错误编码符
     */
    public final static String INVISIBLE_UNI_CHAR = "[\u0000\u2028-\u202F\u2000-\u200F]";

    /**
     * 组装字符串的正则表达式，支持中文、英文、空格、标点、简体、繁体、日文、韩文
     * 输入参数：字符串
     * 输出参数：合法返回false非合法返回true
     */
    public final static String regutf = "[^ -~\u3400-\u4DB5\u4E00-\u9FA5\u9FA6-\u9FBB\uF900-\uFA2D\uFA30-\uFA6A\uFA70-\uFAD9\\x{20000}-\\x{2A6D6}\\x{2F800}-\\x{2FA1D}\uFF00-\uFFEF\u2E80-\u2EFF\u3000-\u303F\u31C0-\u31EF\u3040-\u309F\u30A0-\u30FF\u31F0-\u31FF\uAC00-\uD7AF\u1100-\u11FF\u3130-\u318F]";
    public static final Pattern patutf = Pattern.compile(regutf);

    /**
     * 校验输入字符串是否合法
     * 输入参数：字符串
     * 输出参数：合法返回true非合法返回false
     */
    public static boolean isRightUTF(String tmpstr) {
        Matcher m = patutf.matcher(tmpstr);
        return !m.find();
    }

    public static boolean checkIsUTF(String str) {
        boolean isUTF = false;

        char[] charstr = str.toCharArray();
        for (int i = 0; i < charstr.length; i++) {
            if (charstr[i] > '\u00FF') {
                isUTF = true;
                break;
            }
        }
        return isUTF;
    }

    /**
     * 过滤掉标准UNICODE编码规范之外的非可见字符，避免服务器下发数据时，
     * 通过字符传中为止字符或者字符组合等<unknown>类信息致使客户端无法正常解析和显示带有未识别字符的字符串信息
     *
     * @param str     待过滤的字符串信息
     * @param replace 用于替代非可见字符的字符或者字符串，可为null
     * @return
     */
    public static String replaceInvisableChar(String str, String replace) {
        if (str != null && str.trim().length() != 0) {
            return replace == null ? str.replaceAll(INVISIBLE_UNI_CHAR, "") : str.replaceAll(INVISIBLE_UNI_CHAR, replace);
        }
        return str;
    }

    public static boolean checkIsGBK(String filename) throws UnsupportedEncodingException {
        boolean isGBK = false;
        if (filename != null) {
            byte[] b = filename.getBytes("GBK");
            for (int i = 0; i < (b.length - 1); i++) {
                int ch1 = (b[i] + 256) % 256;
                int ch2 = (b[i + 1] + 256) % 256;
                if (!(ch1 < 0x81 || ch1 > 0xFE || ch2 < 0x40 || ch2 > 0xFE)) {
                    isGBK = true;
                    break;
                }
            }
        }
        return isGBK;
    }

    /**
     * 微软Unicode转码工具类
     *
     * @param str
     * @return
     */
    public static String decodeUnicode(String str) {
        Charset set = Charset.forName("UTF-16");
        Pattern p = Pattern.compile("%u([0-9a-fA-F]{4})");
        Matcher m = p.matcher(str);
        int start = 0;
        int start2 = 0;

        StringBuffer sb = new StringBuffer();

        while (m.find(start)) {
            start2 = m.start();
            if (start2 > start) {
                String seg = str.substring(start, start2);
                sb.append(seg);
            }
            int v = Integer.valueOf(m.group(1), 16);

            byte[] bb = new byte[4];
            bb[0] = (byte) ((v >> 8) & 0xFF);
            bb[1] = (byte) (v & 0xFF);
            ByteBuffer b = ByteBuffer.wrap(bb);
            sb.append(String.valueOf(set.decode(b)).trim());

            start = m.end();
        }

        start2 = str.length();
        if (start2 > start) {
            String seg = str.substring(start, start2);
            sb.append(seg);
        }
        return sb.toString();
    }

}

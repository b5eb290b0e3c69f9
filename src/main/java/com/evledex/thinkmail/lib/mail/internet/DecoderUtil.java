/*
 * Decodes the RFC 2047 encoded words (=?charset?encoding?text?=) in a header string.
 * decodeEncodedWords finds each word, decodeEncodedWord splits it and maps the charset through
 * MimeUtility.fixupCharset, and decodeQ or decodeB produce the text. A word that fails to decode
 * stays in its raw form.
 */
package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.CharsetUtil;


public class DecoderUtil {


    /**
     * Splits at every "==" and Base64-decodes each non-empty piece separately, concatenating the
     * results. Only the last piece gets "==" put back, and only when the input ended with it:
     * "abcd==" splits to ["abcd"], which becomes "abcd==" again. Any exception is printed and
     * yields null.
     */
    private static String decodeB(String encodedWord, String encoding) {
        String returnStr = "";
        try {
            String stringArray[] = encodedWord.split("==");
            String string;
            int len = stringArray.length;
            String content = "";
            int oriLen = encodedWord.length();
            int pos = encodedWord.lastIndexOf("==");
            for(int i = 0; i < len; i++) {
                string = stringArray[i];
                if((i == len - 1) && pos != -1 && pos == oriLen - 2) {
                    string = string + "==";
                }
                // Empty pieces come from a leading "==" or from consecutive ones.
                if(string.equalsIgnoreCase("")) continue;
                byte[] bs = string.getBytes("US-ASCII");
                InputStream is = new Base64InputStream(new ByteArrayInputStream(bs));
                content = MimeUtility.readToString(is, encoding);
                returnStr += content;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnStr;
    }

    private static String decodeQ(String encodedWord, String encoding) {
        String result = null;
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < encodedWord.length(); i++) {
            char c = encodedWord.charAt(i);
            // Q encoding writes a space as '_', so each becomes "=20" before the quoted-printable
            // decoder runs. A read failure leaves the result null.
            if(c == '_') {
                stringBuilder.append("=20");
            } else {
                stringBuilder.append(c);
            }
        }
        byte[] byteArray;
        try {
            byteArray = stringBuilder.toString().getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e1) {
            return result;
        }
        InputStream is = new QuotedPrintableInputStream(new ByteArrayInputStream(byteArray));
        try {
            result = MimeUtility.readToString(is, encoding);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Returns body unchanged when it has no complete encoded word. Otherwise the output is built
     * in sb and assigned to body only when the scan ends.
     */
    public static String decodeEncodedWords(String body, Message message) {
        int previousStartIndex = 0;
        if(body.indexOf("=?") == -1) {
            return body;
        }

        StringBuilder sb = new StringBuilder();
        boolean lastWasEncoded = false;
        while (true) {
            int startIndex = body.indexOf("=?", previousStartIndex);

            // The "?=" search starts past the second '?' so that text beginning with '=' isn't
            // taken as the end: in "=?utf-8?Q?=41?=" it starts at index 10 and finds "?=" at 13,
            // not the "?Q?=" at 9.
            int search = startIndex + 2;
            if(startIndex != -1) {
                int firstQuestion = body.indexOf('?', search + 2);
                int secondQuestion = body.indexOf('?', firstQuestion + 1);
                if(secondQuestion != -1) {
                    search = secondQuestion + 1;
                }
            }

            int endIndex = (startIndex == -1) ? -1 : body.indexOf("?=", search);

            // The tail after the last word is appended only if some word was handled.
            // previousStartIndex is 0 only before the first one, since each endIndex is at least
            // startIndex + 4.
            if (endIndex == -1) {
                if(previousStartIndex != 0) {
                    sb.append(body.substring(previousStartIndex));
                    body = sb.toString();
                }
                break;
            }

            endIndex += 2;

            String nonEncodedString = body.substring(previousStartIndex, startIndex);
            String encodedString = body.substring(startIndex, endIndex);

            String decodedString = decodeEncodedWord(body, startIndex, endIndex, message);
            if(decodedString == null) {
                sb.append(nonEncodedString);
                sb.append(encodedString);
            } else {
                // Whitespace-only text between two decoded words is dropped, so "=?a?B?x?=
                // =?a?B?y?=" joins the two results with no space. Text before a first or raw word
                // is always kept.
                if(!lastWasEncoded || !CharsetUtil.isWhitespace(nonEncodedString)) {
                    sb.append(nonEncodedString);
                }
                sb.append(decodedString);
            }

            previousStartIndex = endIndex;
            if(decodedString != null) {
                lastWasEncoded = true;
            } else {
                lastWasEncoded = false;
            }
        }

        return body;
    }

    /**
     * Returns null when the first or second '?' found is the one in the closing "?=", as in
     * "=?abc?=" where it sits at index 5 = endIndex - 2. It also returns null for empty text, for
     * an encoding other than Q or B in either case, or when fixupCharset throws.
     */
    private static String decodeEncodedWord(String body, int startIndex, int endIndex, Message message) {
        String returnValue = null;

        int firstDelimiter = body.indexOf('?', startIndex + 2);
        if(firstDelimiter == endIndex - 2) {
            return returnValue;
        }
        int secondDelimiter = body.indexOf('?', firstDelimiter + 1);
        if(secondDelimiter == endIndex - 2) {
            return returnValue;
        }

        String mimeCharset = body.substring(startIndex + 2, firstDelimiter);

        String encoding = body.substring(firstDelimiter + 1, secondDelimiter);

        String encodedText = body.substring(secondDelimiter + 1, endIndex - 2);

        try {
            String charset = MimeUtility.fixupCharset(mimeCharset, message);

            if (encodedText.length() == 0) {
                LogUtil.w("ThinkMail", "Missing encoded text in encoded word: '" +
                        body.substring(startIndex, endIndex) + "'");
            } else if (encoding.equalsIgnoreCase("Q")) {
                returnValue = decodeQ(encodedText, charset);
            } else if (encoding.equalsIgnoreCase("B")) {
                returnValue = decodeB(encodedText, charset);
            } else {
                LogUtil.w("ThinkMail", "Warning: Unknown encoding in encoded word '" +
                        body.substring(startIndex, endIndex) + "'");
            }
        } catch(MessagingException e) {
        }
        return returnValue;
    }

}

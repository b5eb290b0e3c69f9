/*
 * Turns a login-authentication XML reply into a Login139AuthBean in one SAX pass. The handler
 * remembers each element's name attribute and its text, and at the element's end hands the pair to
 * set, which maps known names to bean fields. Parse errors do not throw; they mark the bean with
 * result code FA_PARSE.
 */
package com.evledex.thinkmail.lib.helper;

import com.evledex.thinkmail.lib.httpmail.control.entity.Login139AuthBean;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.SAXParserFactory;

/**
 * 解析139中间件登录认证的应答：&lt;object&gt;&lt;string name="code"&gt;S_OK&lt;/string&gt;...，
 * 取出结果码、sid、rmkey、partid、姓名、手机号等
 */
public class AnalysisLogin139AuthXML {

    public Login139AuthBean getlogin139AuthObject(InputSource source) {
        final Login139AuthBean bean = new Login139AuthBean();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler() {
                private String mName;
                private final StringBuilder mText = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    mName = attributes.getValue("name");
                    // The text buffer restarts at every element start, so only text after the last
                    // opening tag counts. For the leaf string elements, that is their whole value.
                    mText.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    mText.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (mName != null) {
                        set(bean, mName, mText.toString().trim());
                    }
                    // Clearing the name after each end means an enclosing element, such as object
                    // after its last string child, adds nothing.
                    mName = null;
                }
            });
        } catch (Exception e) {
            // Values read before the error stay in the bean alongside the FA_PARSE code.
            bean.setResultcode("FA_PARSE");
            bean.setResultMsg(e.getMessage());
        }
        return bean;
    }

    private static void set(Login139AuthBean bean, String name, String value) {
        // Names match regardless of case, several spellings can feed one field, unknown names are
        // ignored, and a repeated name keeps its last value.
        String key = name.toLowerCase();
        if (key.equals("code") || key.equals("resultcode")) {
            bean.setResultcode(value);
        } else if (key.equals("summary") || key.equals("resultmsg")) {
            bean.setResultMsg(value);
        } else if (key.equals("sid")) {
            bean.setSid(value);
        } else if (key.equals("rmkey")) {
            bean.setRmKey(value);
        } else if (key.equals("partid")) {
            bean.setPartId(value);
        } else if (key.equals("truename")) {
            bean.setTrueName(value);
        } else if (key.equals("mobilenumber") || key.equals("usertelnumber")) {
            bean.setUserTelNumber(value);
        } else if (key.equals("aliasname")) {
            bean.setAliasName(value);
        } else if (key.equals("passid")) {
            bean.setPassid(value);
        }
    }
}

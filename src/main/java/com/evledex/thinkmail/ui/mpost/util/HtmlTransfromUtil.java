/*
 * Turns a fetched subscription page into a self-contained HTML page. selectElement picks the
 * content block. filterHtml then strips inline styles, renames title headings and removes the text
 * <br/>. appendHtml wraps the result in a fixed head and a nested div skeleton styled by a bundled
 * asset stylesheet. A selector with no usable match surfaces as an exception from
 * getTransfromhtml, which SubScribleWebViewActivity treats as a failed load.
 */
package com.evledex.thinkmail.ui.mpost.util;

import java.io.UnsupportedEncodingException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlTransfromUtil {

    public static String getTransfromhtml(Document document) throws Exception {
        
       return appendHtml(filterHtml(document));
    }
    
    /**
     * 过滤一些属性
     * @param document
     * @return
     * @throws Exception 
     */
    private static String filterHtml(Document document) throws Exception {
        Element mag = selectElement(document);
        
        // getAllElements includes mag itself, so its own style attribute is removed too.
        Elements contents = mag.getAllElements();
        for(int i=0;i<contents.size();i++) {
            Element ele = contents.get(i);
            ele.removeAttr("style");
            // Only an exact class value of "title" is renamed; an h2 with several classes, such as
            // "title big", keeps its class.
            if("h2".equals(ele.nodeName()) && ele.hasAttr("class")) {
                String strclass = ele.attr("class");
                if("title".equals(strclass)) {
                    ele.attr("class", "question-title");
                }
            }
        }
        // Removes only the literal text <br/> from the serialized HTML.
        return mag.toString().replaceAll("<br/>", "");
    }
    
    /**
     * 选择Element
     * @param document
     * @return
     */
    private static Element selectElement(Document document) {
        // Tries three layouts in order and uses the first selector that has a match; the content
        // block is taken from that selector's result.
        Elements element = document.select("div.mazContent");
        Element mag;
        if(element.first() == null) {
            element = document.select("div.qmTableArea");
            if(element.first() == null) {
                // Last resort: removes every div.opreation inside the itemcontent divs, then takes
                // the first one; if there is none, get(0) throws.
                element = document.select("div[id^=itemcontent]");
                Elements ele = element.select("div.opreation");
                ele.remove();
                mag = element.get(0);
            } else {
                // In this layout the second match is used, so at least two div.qmTableArea
                // elements are needed; with only one, get(1) throws IndexOutOfBoundsException.
                mag = element.get(1);
            }
        } else {
            mag = element.get(0);
        }
        return mag;
    }
    /**
     * 追加HTML形式
     * @param source
     * @return
     */
    private static String appendHtml(String source) {
        String htmlPrefix = "<html>" + "<head>" + "<meta http-equiv=Content-Type content=\"text/html;charset=utf-8\">"
                + " <meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"> "
                + "<link href=\"file:///android_asset/content_style.css\"  rel=\"stylesheet\"></head><body>";
        // Opens five divs that stay open around the content: main-wrap, content-inner, question,
        // answer and content; headline and its placeholder close here.
        String htitle = "<div class=\"main-wrap content-wrap\"> "
                + "<div class=\"headline\"><div class=\"img-place-holder\"></div> </div>" + "<div class=\"content-inner\"> <div class=\"question\"> "
                + "<div class=\"answer\"> <div class=\"content\">";
        // Closes exactly the five divs left open by htitle, then closes body and html.
        String htmlend = "</div> </div>" + "</div></div></div></body></html>";


        StringBuilder html = new StringBuilder(htmlPrefix);
        html.append(htitle);
        html.append(source);
        html.append(htmlend);
        return html.toString();
    }
    
    /**
     * 将第2、3字节均为0xA1时替换为空格,再去除首尾空白
     * @param str
     * @return
     */
    private static String trim(String str) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        if (bytes.length < 3)  
            return new String(bytes);  
        if (bytes[1] == -95 && bytes[2] == -95)  
        {  
            bytes[1] = 32;  
            bytes[2] = 32;  
        }  
        try {
            return new String(bytes, "utf-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }  
        return null;
    }
}

/*
 * Parses an HTML fragment of subscription items into RssData. Each div whose class ends in digest
 * yields one entry if its title span has text. The summary, thumbnail src and first _blank link
 * href are filled in when present. Dates come from a second pass over styled spans and are paired
 * with entries by position.
 */
package com.evledex.thinkmail.ui.mpost.util;

import android.text.TextUtils;

import com.evledex.thinkmail.ui.mpost.subcrible.RssData;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML转换为RSSData的工具类
 */

public class JsoupSubscribeMailUtil {

    public static List<RssData> paseHtml2RssData(String html) {
        List<RssData> rssDatas = new ArrayList<RssData>();
        Document doc = Jsoup.parseBodyFragment(html);
        Elements eles = doc.select("div[class$=digest]");
        for(int i=0;i<eles.size();i++) {
            RssData data = new RssData();
            Element els = eles.get(i);
            Elements title = els.select("span[class$=item_title_down]");
            Elements summary = els.select("span[id^=itemsummary]");
            Elements img = els.select("img[id^=thumb]");
            Element url = els.select("a[target^=_blank]").first();
            // Digests with an empty title are skipped, so the list can be shorter than eles.
            if(!TextUtils.isEmpty(title.text())) {
                data.title = title.text();
                data.summury = summary.text();
                if(img.hasAttr("src"))
                    data.imgUrl = img.attr("src");
                
                if(url != null && url.hasAttr("href"))
                    data.href = url.attr("href");
                rssDatas.add(data);
            }
        }
        Elements dates = doc.select("span[style$=font-size:12px;color:#A0A0A0;font-weight:normal;]");
        // Dates are applied only when their count equals the number of kept entries; otherwise no
        // entry gets a date.
        if(dates == null || dates.size() != rssDatas.size())
            return rssDatas;
        
        for(int i=0;i<dates.size();i++) {
            Element els = dates.get(i);
            if(els == null)
                return rssDatas;
            String text = els.text();
            int start = text.indexOf("更新:");
            if(start != -1) {
                // Skips the three characters of the marker: the text "更新:10:30" gives "10:30".
                String date = text.substring(start+3);
                rssDatas.get(i).date = date;
            }
        }
        return rssDatas;
    }
}

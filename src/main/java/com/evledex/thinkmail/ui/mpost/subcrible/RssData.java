/*
 * Plain holder for one parsed article entry, whose public fields callers fill directly; the
 * two-argument constructor builds a date-header item.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

/**
 * 订阅邮件中的一条文章摘要 (由 JsoupSubscribeMailUtil 从邮件正文解析)。
 * type 为 -1 的项是列表顶部的日期标题。
 */
public class RssData {
	public String title;
	public String summury;
	public String imgUrl;
	public String href;
	public String date;
	public int type;

	public RssData() {
	}

	public RssData(String date, int type) {
		this.date = date;
		this.type = type;
	}
}

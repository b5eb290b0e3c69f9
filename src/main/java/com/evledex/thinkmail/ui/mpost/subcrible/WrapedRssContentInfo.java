/*
 * Serializable holder for a list of RssData items, the index of the current item and a name; the
 * two-argument constructor leaves mName null.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import java.io.Serializable;
import java.util.List;

/**
 * 订阅内容列表及当前位置的封装
 */

public class WrapedRssContentInfo implements Serializable {

	public List<RssData> mRssDataList;
	
	public int mIndex;
	
	public String mName;
	
	public  WrapedRssContentInfo(List<RssData> mRssDataList, int index, String name) {
		this.mRssDataList = mRssDataList;
		this.mIndex = index;
		this.mName = name;
	}
	
	public  WrapedRssContentInfo(List<RssData> mRssDataList, int index) {
		this.mRssDataList = mRssDataList;
		this.mIndex = index;
	}

    
}

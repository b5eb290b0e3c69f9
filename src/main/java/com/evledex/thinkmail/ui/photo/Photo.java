/*
 * Serializable holder for a local image's path and a timestamp; otainTime returns that timestamp
 * as the value for TimeComparator.Time.
 */
package com.evledex.thinkmail.ui.photo;

import com.evledex.thinkmail.lib.comparator.TimeComparator;
import java.io.Serializable;

/**
 * 一张本地图片：路径和拍摄时间。放在 ArrayList 里作为 Serializable extra 传给 PhotoListActivity。
 */
public class Photo implements Serializable, TimeComparator.Time {

	/**
	 * Fixed so that serialized instances stay readable while the class's fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String path;
	private long date;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public long otainTime() {
		return date;
	}
}

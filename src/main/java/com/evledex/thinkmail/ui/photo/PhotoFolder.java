/*
 * Holder for one image folder: its name, image count, cover image path and a timestamp. otainTime
 * returns the timestamp for TimeComparator.Time. Only the name and cover path have getters here;
 * the count and the timestamp are set through setters.
 */
package com.evledex.thinkmail.ui.photo;

import com.evledex.thinkmail.lib.comparator.TimeComparator;

/**
 * 一个相册（图片所在的目录）：名称、图片数、最新一张的时间和路径（封面）。
 */
public class PhotoFolder implements TimeComparator.Time {

	private String folderName;
	private int imageCounts;
	private long date;
	private String topImagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	@Override
	public long otainTime() {
		return date;
	}
}

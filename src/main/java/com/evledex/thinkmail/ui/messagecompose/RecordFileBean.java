/*
 * Holds one clip recorded while composing a message: the media file's path, name and size, a cover
 * image described the same way, and an in-memory thumbnail bitmap. The constructor fixes all of
 * these at once. The three address fields start null and change only through their setters, once
 * the addresses are known; the getters shown return only the constructor-set values.
 */
package com.evledex.thinkmail.ui.messagecompose;

import android.graphics.Bitmap;

/**
 * 写信时录制的一段音频/视频: 文件本身, 封面图, 上传后得到的播放/封面/下载地址
 */
public class RecordFileBean {

	/** 0 音频, 1 视频 */
	private int type;
	private String filePath;
	private String fileName;
	/**
	 * Sizes are kept as strings exactly as the caller formatted them, so no arithmetic is done on
	 * them here.
	 */
	private String fileSize;
	/** 封面图 (视频缩略图或音频封面) */
	private String imgPath;
	private String imgName;
	private String imgSize;
	private Bitmap videoThumbnail;
	private String imgUrl;
	private String playUrl;
	private String downloadUrl;

	public RecordFileBean(int type, String filePath, String fileName, String fileSize, String imgPath, String imgName,
			String imgSize, Bitmap videoThumbnail) {
		this.type = type;
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.imgPath = imgPath;
		this.imgName = imgName;
		this.imgSize = imgSize;
		this.videoThumbnail = videoThumbnail;
	}

	public int getType() {
		return type;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getImgName() {
		return imgName;
	}

	public String getImgSize() {
		return imgSize;
	}

	public Bitmap getVideoThumbnail() {
		return videoThumbnail;
	}

	/**
	 * None of the three address setters is called from the constructor, so a fresh bean has all
	 * three set to null.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}

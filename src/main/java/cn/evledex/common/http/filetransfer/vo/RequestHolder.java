/*
 * Mutable bean with no checks: every field starts null and getters return whatever was last set,
 * so callers find out which parameter object applies by testing for null.
 */
package cn.evledex.common.http.filetransfer.vo;

import cn.evledex.common.http.asynchttp.DownloadRequestParams;
import cn.evledex.common.http.asynchttp.UploadRequestParams;

/**
 * What a TransferTask sends: the url and either the download or the upload parameters.
 */
public class RequestHolder {

	private String url;
	private DownloadRequestParams downloadParams;
	private UploadRequestParams uploadParams;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DownloadRequestParams getDownloadParams() {
		return downloadParams;
	}

	public void setDownloadParams(DownloadRequestParams downloadParams) {
		this.downloadParams = downloadParams;
	}

	public UploadRequestParams getUploadParams() {
		return uploadParams;
	}

	public void setUploadParams(UploadRequestParams uploadParams) {
		this.uploadParams = uploadParams;
	}
}

/*
 * Wraps a local file as a binary octet-stream request body whose bytes are written by the upload
 * response handler, starting at a given offset.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.asynchttp.UploadHttpResponseHandler;
import cn.evledex.common.http.mime.content.AbstractContentBody;

import java.io.File;
import java.io.OutputStream;

public final class UploadFileBody extends AbstractContentBody
{  
	private File file = null;
	private long startOffset = 0;
	private long fileLength = 0;
	private UploadHttpResponseHandler responseHandler = null;
	/**
	 * -1 means no length was given, and getContentLength then derives it from the file.
	 */
	private long contentLength = -1L;

	/**
	 * UploadFileBody 上传服务器请求Body对象 用于封装上传的文件
	 * 
	 * @param responseHandler
	 * @param file
	 * @param startIndex
	 * @param contentLength
	 */
	public UploadFileBody(UploadHttpResponseHandler responseHandler, File file, long startIndex,long contentLength)
	{
		this("application/octet-stream");
		this.file = file;
		this.startOffset = startIndex;
		// The file's length is read once here, so later growth is not reflected; file must not be
		// null.
		this.fileLength = file.length();
		this.responseHandler = responseHandler;
		this.contentLength = contentLength; 
	} 

	private UploadFileBody(String mimeType)
	{
		super(mimeType);
	}

	@Override
	public final String getCharset()
	{
		return "UTF-8";
	}

	@Override
	public final long getContentLength()
	{
		// Example: a 1000-byte file sent from offset 400 with length -1 gives 600.
		return contentLength == -1 ? (fileLength - startOffset) : contentLength;
	}

	@Override
	public final String getFilename()
	{
		return (file != null) ? file.getName() : null;
	}

	@Override
	public final String getTransferEncoding()
	{
		return "binary";
	}

	@Override
	public final void writeTo(OutputStream out)
	{
		if(responseHandler!=null)
		{
			// The contentLength field is passed as given, -1 included; with no handler nothing is
			// written.
			responseHandler.writeTo(out,file, startOffset, contentLength); //上传请求执行时，自动追回到UploadHttpResponseHandler.writeTo
		}
	}
}

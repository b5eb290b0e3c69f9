/*
 * Supplies the multipart body for an upload. getEntity adds each string parameter of the
 * UploadData as a UTF-8 text part, then adds a "filedata" part whose UploadFileBody covers one
 * block of the file at filePath and carries the attached UploadHttpResponseHandler. uploadData,
 * filePath and an UploadHttpResponseHandler as responseHandler must all be set before getEntity
 * runs.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.filetransfer.manager.UploadFileBody;
import cn.evledex.common.http.filetransfer.vo.UploadData;
import cn.evledex.common.http.mime.HttpMultipartMode;
import cn.evledex.common.http.mime.MultipartEntity;
import cn.evledex.common.http.mime.content.StringBody;
import cn.evledex.common.http.utils.AsyncHttpLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;

public class UploadRequestParams extends BaseRequestParams
{

    private static final String TAG = UploadRequestParams.class.getSimpleName();

    private static final String FILE_PART_NAME = "filedata";

    private UploadData uploadData = null;

    private String filePath = null;

    private boolean breakpointsTransfer = false;

    private long fileOffset = 0L;

    @Override
    public HttpEntity getEntity()
    {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        Map<String, String> stringParams = uploadData.getUploadStringParams();
        if (stringParams != null)
        {

            for (String key : stringParams.keySet())
            {
                try
                {
                    entity.addPart(key,
                            new StringBody(stringParams.get(key), Charset.forName("UTF-8")));
                }
                catch (UnsupportedEncodingException e)
                {
                    // A parameter that fails to encode is logged and left out, and the remaining
                    // parts are still added.
                    AsyncHttpLog.e(TAG, e.toString());
                }
            }
        }
        // The cast throws ClassCastException unless the inherited responseHandler is an
        // UploadHttpResponseHandler.
        UploadHttpResponseHandler responseHandler = (UploadHttpResponseHandler) this.responseHandler;
        // The block range comes from uploadData's start offset and block size, not from the
        // fileOffset field.
        entity.addPart(FILE_PART_NAME, new UploadFileBody(responseHandler, new File(filePath),
                uploadData.getStartOffset(), uploadData.getBlockSize()));

        return entity;
    }

    public long getFileOffset()
    {
        return fileOffset;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public long getFileSize()
    {
        // Reads the length from disk on each call. File.length gives 0 for a missing file.
        return new File(filePath).length();
    }

    public UploadData getUploadData()
    {
        return uploadData;
    }

    public boolean isBreakpointsTransfer()
    {
        return breakpointsTransfer;
    }

    public void setBreakpointsTransfer(boolean breakpointsTransfer)
    {
        this.breakpointsTransfer = breakpointsTransfer;
    }

    public void setFileOffset(long fileOffset)
    {
        this.fileOffset = fileOffset;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setUploadData(UploadData uploadData)
    {
        this.uploadData = uploadData;
    }

}

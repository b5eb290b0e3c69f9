/*
 * Tracks one upload transfer: it streams a block of the local file into the request body, records
 * progress and status in the transfer record, and relays each stage to the registered upload
 * listeners. writeTo runs while the body is written, and then onSuccess or onFailure settles the
 * final status. Every ending path calls onTransferFinish to drop the task from
 * PlainTransferScheduler. Listener lists are walked from the last index under their own lock, so a
 * listener that removes itself during its callback does not shift the ones still to be called.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.exception.AsyncHttpException;
import cn.evledex.common.http.exception.ErrorCode;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IUploadListener;
import cn.evledex.common.http.filetransfer.manager.PlainTransferScheduler;
import cn.evledex.common.http.utils.AsyncHttpLog;
import cn.evledex.common.http.values.TransferStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 上传请求回调类
 */
public class UploadHttpResponseHandler extends BinaryHttpResponseHandler
{

    private static final String TAG = UploadHttpResponseHandler.class.getSimpleName();

    /**
     * May be null, in which case no callbacks fire. Each callback loop locks this list itself.
     */
    private List<IUploadListener> listeners = null;

    public UploadHttpResponseHandler(int transferId, List<IUploadListener> listeners)
    {
        super(transferId);
        this.listeners = listeners;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg, Throwable error)
    {
        AsyncHttpLog.e(TAG, "上传失败[" + transferId + "]!!!!!");

        FileTransfer transfer = getFileTransferInfo();

        // A record already marked success means a late failure is ignored and no listener is told.
        if (transfer != null
                && transfer.getTransferStatus().intValue() == TransferStatus.success.getValue())
        {
            // 上传成功
        }
        else if (transfer != null
                && transfer.getTransferStatus().intValue() != TransferStatus.cancel.getValue()
                && transfer.getTransferStatus().intValue() != TransferStatus.pause.getValue())
        {// 非取消非暂停的情况才设置状态
            // Reached only for a record that is neither success, cancel nor pause. It is marked
            // fail and listeners get onUploadFail.
            updateTransferStatus(TransferStatus.fail.getValue());
            if (listeners != null)
            {
                synchronized (listeners)
                {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                    {
                        listeners.get(i).onUploadFail(transferId, errorCode, errorMsg);
                    }
                }
            }
        }
        else if (listeners != null)
        {
            // Reached for a cancelled or paused record, or when no record exists, and reported as
            // a pause.
            synchronized (listeners)
            {
                for (int i = listeners.size() - 1; i >= 0; i--)
                {
                    listeners.get(i).onUploadPause(transferId);
                }
            }
        }
        // Runs on every branch, so the scheduler drops the task whatever the outcome.
        onTransferFinish();
    }

    @Override
    protected void onTransferFinish()
    {
        PlainTransferScheduler.removeTask(transferId);
    }

    @Override
    protected void onTransferPause()
    {
        AsyncHttpLog.e(TAG, "停止上传[" + transferId + "]!!!!!");
        FileTransfer transfer = getFileTransferInfo();

        // Only a working record moves to pause. In other states the pause is silent, but the task
        // is still removed.
        if (transfer != null
                && transfer.getTransferStatus().intValue() == TransferStatus.working.getValue())
        {
            updateTransferStatus(TransferStatus.pause.getValue());
            if (listeners != null)
            {
                synchronized (listeners)
                {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                    {
                        listeners.get(i).onUploadPause(transferId);
                    }
                }
            }
        }
        onTransferFinish();
    }

    @Override
    protected void onTransferStart()
    {
        updateTransferStatus(TransferStatus.working.getValue());
        if (listeners != null)
        {
            synchronized (listeners)
            {
                for (int i = listeners.size() - 1; i >= 0; i--)
                {
                    listeners.get(i).onStartUpload(transferId);
                }
            }
        }
    }

    @Override
    protected void onTransferSuccess()
    {
        AsyncHttpLog.e(TAG, "上传成功[" + transferId + "]!!!!!");
        // Status becomes success before listeners run, so any later onFailure takes its no-op
        // branch. The stored size becomes the full inherited fileSize, replacing the 99.9% mark
        // that writeTo leaves.
        updateTransferStatus(TransferStatus.success.getValue());
        updateTransferedFileSize(fileSize);
        onTransferFinish();

        if (listeners != null)
        {
            synchronized (listeners)
            {
                for (int i = listeners.size() - 1; i >= 0; i--)
                {
                    listeners.get(i).onUploadSuccess(transferId);
                }
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content)
    {
        // Only 200 counts as success. Any other code, such as 201 or 204, goes through the
        // inherited two-argument onFailure with the default error code.
        if (statusCode != HttpStatus.SC_OK)
        {
            onFailure(ErrorCode.defaultExceptionCode.getCode(),
                    new AsyncHttpException("http请求失败!"));
        }
        else
        {
            onTransferSuccess();
        }
    }

    /**
     * Copies blockSize bytes from uploadFile, starting at startPos, into outStream in chunks of up
     * to 10 KB and reports progress after each chunk. A failed open, read or write reports
     * onFailure and returns early.
     */
    public void writeTo(OutputStream outStream, File uploadFile, long startPos, long blockSize)
    {
        byte[] buffer = new byte[10 * 1024];
        int len = 0;

        RandomAccessFile inStream = null;
        try
        {
            inStream = new RandomAccessFile(uploadFile, "r");

            inStream.seek(startPos);
        }
        catch (FileNotFoundException e)
        {
            onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
            return;
        }
        catch (IOException e)
        {
            onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
            return;
        }
        FileTransfer transfer = getFileTransferInfo();
        long transferedSize = 0;
        if (transfer != null)
        {
            // Read once before the loop. Progress at or below this stored value is not written
            // back, so a re-sent block does not move saved progress backwards.
            transferedSize = transfer.getTransferedSize();
        }
        AsyncHttpLog.d(TAG, "从" + startPos + "位置开始上传...");

        long newFileSize = uploadFile.length();

        long readedLen = 0L;
        while (readedLen < blockSize)
        {
            int tempLen = 0;
            // Each chunk's target is the buffer size or the remainder, whichever is smaller: a
            // blockSize of 25600 gives 10240, 10240, then 5120.
            if (blockSize - readedLen > buffer.length)
            {
                tempLen = buffer.length;
            }
            else
            {
                tempLen = (int) (blockSize - readedLen);
            }
            try
            {
                len = inStream.read(buffer);
            }
            catch (IOException e)
            {
                onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
                try
                {
                    inStream.close();
                }
                catch (IOException e1)
                {
                }
                return;
            }

            // A read shorter than tempLen is logged and its len bytes are kept. Otherwise len is
            // trimmed to tempLen so the block boundary is not overrun.
            if (len < tempLen)
            {
                AsyncHttpLog.e(TAG, "块大小错误!");
            }
            else
            {
                len = tempLen;
            }
            try
            {
                outStream.write(buffer, 0, len);
            }
            catch (IOException e)
            {
                onFailure(ErrorCode.defaultExceptionCode.getCode(), e);
                try
                {
                    inStream.close();
                }
                catch (IOException e1)
                {
                }
                return;
            }
            readedLen += len;
            AsyncHttpLog.d(TAG, "已上传大小【已传大小:" + (startPos + readedLen) + "==块大小:" + blockSize + "==总大小"
                    + newFileSize + "】");
            // Reaching the file end stores only 99.9% of its size, so 1000000 bytes is saved as
            // 999000. The record reads complete only after onTransferSuccess sets the full size.
            if (startPos + readedLen == uploadFile.length())
            {
                // 仅差点，整个上传才算完成
                updateTransferedFileSize((long) (newFileSize * 0.999));
            }
            else if (startPos + readedLen > transferedSize)
            {
                updateTransferedFileSize(startPos + readedLen);
            }
            if (listeners != null)
            {
                synchronized (listeners)
                {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                    {
                        // Reports the absolute position, startPos plus the bytes sent in this
                        // block, against the current file length.
                        listeners.get(i).onUploading(transferId, startPos + readedLen, newFileSize);
                    }
                }
            }
            try
            {
                // Each chunk is pushed out before the next read. A failed flush is ignored and the
                // loop goes on.
                outStream.flush();
            }
            catch (IOException e)
            {
            }
        }

        AsyncHttpLog.d(TAG, "已上传大小readedLen:" + readedLen);
        try
        {
            inStream.close();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
    };
}

/*
 * Wraps cancellation of an AsyncHttpRequest as a task that stops the request's worker, first
 * attaching a cancel listener when one is held.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.http.asynchttp.interfaces.IHttpRequestCancelListener;
import cn.evledex.common.threadpool.manager.ThreadTaskObject;

final class RequestCancelTask extends ThreadTaskObject
{
    final AsyncHttpRequest                request;
    private final IHttpRequestCancelListener cancelListener;

    RequestCancelTask(final AsyncHttpRequest request)
    {
        super(0, null);
        this.request = request;
        this.cancelListener = null;
    }

    @Override
    public final void run()
    {
        if (null != this.cancelListener)
        {
            // Set before cancel so that the listener is in place when cancellation runs.
            request.requestThread.setCancelListener(this.cancelListener);
        }
        request.requestThread.cancel();
    }
}

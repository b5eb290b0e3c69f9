/*
 * Closes the shared client's pooled connections and clears HttpClientManager2.httpClient so the
 * next getHttpClient call builds a new client.
 */
package cn.evledex.common.http.asynchttp;

import cn.evledex.common.threadpool.manager.ThreadTaskObject;

final class HttpClientShutdownTask extends ThreadTaskObject
{
    @Override
    public final void run()
    {
        synchronized (HttpClientManager2.httpClient)
        {
            HttpClientManager2.httpClient.getConnectionManager().shutdown();
            HttpClientManager2.httpClient = null;
        }
    }
}

// Stand-in for android.net.http.AndroidHttpClient, the platform class of Android's legacy Apache
// HTTP library, which the SDK 35 jar lacks. It hands every request to an httpclient 4.5 client.
package android.net.http;

import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * An HTTP client with the platform's defaults: the given user agent, 60 s connect and read
 * timeouts, redirects not followed. Close it when done.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends CloseableHttpClient
{
    private static final String TAG = "AndroidHttpClient";

    private static final int TIMEOUT_MS = 60 * 1000;

    private final CloseableHttpClient mDelegate;

    private AndroidHttpClient(CloseableHttpClient delegate)
    {
        // No leak check is made here; the platform class logs an error when an instance is
        // finalized without being closed.
        mDelegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS).setRedirectsEnabled(false).build();
        return new AndroidHttpClient(HttpClientBuilder.create().setUserAgent(userAgent)
                .setDefaultRequestConfig(config).build());
    }

    /**
     * No thread check is made here; the platform class throws a RuntimeException for a request
     * made on the main thread.
     */
    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request,
            HttpContext context) throws IOException, ClientProtocolException
    {
        return mDelegate.execute(target, request, context);
    }

    /**
     * Releases the connections; a failure is only logged.
     */
    @Override
    public void close()
    {
        try
        {
            mDelegate.close();
        }
        catch (IOException e)
        {
            Log.w(TAG, "close failed", e);
        }
    }

    @Override
    public HttpParams getParams()
    {
        return mDelegate.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager()
    {
        return mDelegate.getConnectionManager();
    }
}

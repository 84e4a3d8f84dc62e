/*
 * Provides one shared Apache HttpClient backed by a thread-safe pooled connection manager, which
 * is built once when the class loads. The manager registers only the plain http scheme on port 80,
 * with 20-second connect and read timeouts. getHttpClient wraps the manager in a DefaultHttpClient
 * on its first call and returns that same instance afterwards.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.https;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientUtil {

    private static DefaultHttpClient client = null;
    private static ClientConnectionManager connManager = null;

    static {
        connManager = createSSLConnectionManager();
    }

    public static DefaultHttpClient getHttpClient() {
        if (client == null) {
            client = new DefaultHttpClient(connManager, null);
            // The 20-second connect and read timeouts are set on the client's own parameters as
            // well as on the manager's.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 20 * 1000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 20 * 1000);
        }
        return client;
    }

    private static ClientConnectionManager createSSLConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        HttpParams params = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        // 50 KiB socket buffer size for pooled connections.
        HttpConnectionParams.setSocketBufferSize(params, 50 * 1024);
        // A linger of 0 closes sockets without waiting for unsent data to drain.
        HttpConnectionParams.setLinger(params, 0);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);

        // The pool allows up to 25 connections in total and 8 for any one route.
        params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 25);

        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(8);
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, (ConnPerRoute) connPerRoute);
        return new ThreadSafeClientConnManager(params, registry);
    }
}

/*
 * Applies the system proxy host and port from android.net.Proxy to Apache HTTP clients, depending
 * on the active network. setHttpProxy configures an existing client and request when the network
 * is not WiFi. getHttpClient builds a new client with 30-second timeouts, redirects on and
 * Expect-Continue off, and adds the proxy only on mobile data.
 */
package com.huawei.multiscreen.update.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 设置http代理
 */
public class ProxyUtil
{
    private Context mContext;

    public ProxyUtil(Context context)
    {
        super();
        mContext = context;
    }

    /**
     * Makes no change when there is no active network, when it is WiFi, or when the host is empty
     * or the port is -1.
     */
    public void setHttpProxy(HttpRequest request, HttpClient client)
    {
        String proxyHost = getProxyHost();
        int proxyPort = getProxyPort();
        
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activenetInfo = conMan.getActiveNetworkInfo();
        if (null==activenetInfo)
        {
            return;
        }
        
        if (ConnectivityManager.TYPE_WIFI != activenetInfo.getType())
        {
            if (proxyHost != null && proxyHost.length() > 0
                    && proxyPort != -1)
            {
                HttpParams params = client.getParams();
                // The proxy is written into the client's own parameter object, which the request
                // then shares, so later requests on that client keep the proxy too.
                ConnRouteParams.setDefaultProxy(params, new HttpHost(getProxyHost(), getProxyPort()));
                request.setParams(params);
            }
        }

    }

    /**
     * 取得代理服务器的地址
     * @return 代理服务器的地址
     */
    private String getProxyHost()
    {
        String apn = Proxy.getHost(mContext);

        return apn;
    }

    /**
     * 取得代理服务器的端口
     * @return 代理服务器的端口
     */
    private int getProxyPort()
    {

        int p = Proxy.getPort(mContext);

        return p;
    }
    
    public HttpClient getHttpClient()
	{

		HttpClient httpClient = null;
		HttpParams params = null;
		try
		{
			httpClient = new DefaultHttpClient();
			params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			HttpClientParams.setRedirecting(params, true);
			HttpProtocolParams.setUseExpectContinue(params, false);
			ConnectivityManager conMan = (ConnectivityManager) 
					mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activenetInfo = conMan.getActiveNetworkInfo();
			if (null == activenetInfo)
			{
				// A null return means no active network, so callers must check the result before
				// use.
				return null;// 无有效网络连接
			}
			else
			{
				// Only TYPE_MOBILE gets a proxy here, and the host is checked only for null, not
				// for being empty.
				if (ConnectivityManager.TYPE_MOBILE == activenetInfo
						.getType())
				{
					ProxyUtil proxy = new ProxyUtil(mContext);
					String host = proxy.getProxyHost();
					int port = proxy.getProxyPort();
					if (host != null && port!= -1)
					{
						HttpHost hproxy = new HttpHost(host, port);
						params.setParameter(
								ConnRoutePNames.DEFAULT_PROXY, hproxy);
					}
				}
			}

		}
		catch (Exception e)
		{
			// Any exception during setup is printed, and the client built so far is still
			// returned, possibly null or missing some settings.
			e.printStackTrace();
		}
		return httpClient;
	}
}

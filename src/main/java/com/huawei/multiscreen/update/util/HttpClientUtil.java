/*
 * Sends HTTP POST requests through one Apache HttpClient per instance, set up with 30-second
 * connection and socket timeouts. Before each request, ProxyUtil may route it through the system
 * proxy. post adds caller headers and an optional string body, appends the UTF-8 decoded reply to
 * the caller's buffer, and returns the HTTP status code, or a small local code when no response
 * was obtained.
 */
package com.huawei.multiscreen.update.util;

import android.content.Context;
import android.text.TextUtils;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求相关的工具类
 */
public class HttpClientUtil
{
    private Context mContext = null;

    private HttpClient httpClient;

    /**
     * Returned by post for a null or empty URL, before any request is built.
     */
    private static final int URL_IS_EMPTY = 1;

    /**
     * Returned when execute threw anything other than UnknownHostException, leaving response null.
     */
    private static final int HTTPRSP_IS_NULL = 1;

    /**
     * Returned when the host name cannot be resolved.
     */
    private static final int HTTPRSP_ERROR = -2;

    public HttpClientUtil(Context context)
    {
        super();
        mContext = context;
        httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.connection.timeout", 30000);
        httpClient.getParams().setParameter("http.socket.timeout", 30000);
    }

    /**
     * The result is a status code, 1 or -2; backContent is appended to, never cleared, and only
     * when a body was read.
     */
    public int post(String url, Map<String, String> httpheader,
            String sendContent, StringBuffer backContent)
    {
        if (TextUtils.isEmpty(url))
        {
            return URL_IS_EMPTY;
        }
        HttpPost httpPost = new HttpPost(url);

        // 根据是否使用代理来设置HttpClient
        ProxyUtil proxyUtil = new ProxyUtil(mContext);
        // Must run before execute, since it may set a default proxy on the client's own
        // parameters, and that setting then stays on the client for later posts.
        proxyUtil.setHttpProxy(httpPost, httpClient);

        if (httpheader != null && httpheader.size() > 0)
        {
            Set<Map.Entry<String, String>> headerSet = httpheader.entrySet();
            for (Map.Entry<String, String> entry : headerSet)
            {
                // setHeader replaces any earlier header of the same name, so each map key yields
                // exactly one header.
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpResponse response = null;
        String strgETEntity = null;
        try
        {
            if (sendContent != null)
            {
                httpPost.setEntity(new StringEntity(sendContent));
            }
            response = httpClient.execute(httpPost);
            // 取出应答字符串
            HttpEntity httpEntity = response.getEntity();
            strgETEntity = EntityUtils.toString(httpEntity, "utf-8");
        }
        catch (UnknownHostException e)
        {
            return HTTPRSP_ERROR;
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        finally
        {

            // Runs on every path, releasing the entity's stream so the connection can be reused;
            // after toString the body has usually been read already.
            if (response != null && response.getEntity() != null)
            {
                try
                {
                    response.getEntity().consumeContent();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }

        // 解析数据服务器应回应的http头
        if (response == null)
        {
            return HTTPRSP_IS_NULL;
        }
        if (backContent != null && strgETEntity != null)
        {
            backContent.append(strgETEntity);
        }

        // Any status, including errors such as 404 or 500, is returned as it is, and the body is
        // still appended.
        return response.getStatusLine().getStatusCode();
    }
}

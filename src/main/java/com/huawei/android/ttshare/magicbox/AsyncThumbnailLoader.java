/*
 * Fetches raw bytes from an HTTP URL whose path contains "/sd", for the image loaders in this
 * package. getUrlByteDatas rebuilds the URL with each path segment from that point on
 * percent-encoded and opens a POST connection. It then reads the whole response body into memory
 * through getBytesFromStream, and every failure yields null instead of an exception.
 */
package com.huawei.android.ttshare.magicbox;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * @descp 异步加载图片类 <br>
 */
public class AsyncThumbnailLoader {
	
	/** 日志标签. */
	private static final String TAG = "AsyncThumbnailLoader";
	
	/**
	 * @descp 根据链接地址数据，异步加载模式获取图片数据
	 * @param urlStr
	 *            链接地址数据
	 * @return 图片对应的字节数组
	 */
	public static byte[] getUrlByteDatas(String urlStr,String method) {

		URL url;
		HttpURLConnection con;
		try {
				if (urlStr != null && !"".equalsIgnoreCase(urlStr)) {
					 		
							// A URL without "/sd" returns null before any connection is made.
							int sdIndex = urlStr.indexOf("/sd");

						   	if(-1 == sdIndex){
						   		return null;
						   	}

						   	String urlPrefix = urlStr.substring(0, sdIndex);
						   	String[] encodeArray = urlStr.substring(sdIndex + 1, urlStr.length()).split("/");

				         	StringBuffer requestUrl =  new StringBuffer(urlPrefix);
				         	for(String path : encodeArray){
							
				         		requestUrl.append("/");
				         		
				         		requestUrl.append(URLEncoder.encode(path, "UTF-8"));
				         		
				         	}	

				         	LogUtil.d(TAG,"AsyncThumbnailLoader.java......blank encode after requestUrl ==== " + requestUrl);

					// 1、生成对应的URL对象            连接UPnP服务器 URL
					url = new URL(requestUrl.toString().replace("+", "%20"));

					con = (HttpURLConnection) url.openConnection();
					// 2、生成HttpURLConnection连接对象
					con.setDoInput(true);
					// 3、配置HttpURLConnection的连接对象
					con.setRequestMethod("POST");
					// Every request is sent as POST with a 5-second connect timeout and a Range
					// header asking for the whole body from byte 0.
					con.setConnectTimeout(5000);
					
					con.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
					con.setRequestProperty("Accept-Language", "zh-CN");
					con.setRequestProperty("Referer", url.toString());
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Range", "bytes=0-");
					con.connect();
					// 4、连接HTTP
				} else {
					return null;
				}
			} catch (IOException e) {
				LogUtil.d(TAG,"AsyncThumbnailLoader.java......getUrlByteDatas()......................connect exception");
				e.printStackTrace();

				return null;
										
			}
			InputStream inputStream;
			byte[] imgData = null;
			try {
				LogUtil.d(TAG,"AsyncThumbnailLoader.java.....getUrlByteDatas()........getInputStream......");
				
				// Any Exception or OutOfMemoryError while reading returns null, and the finally
				// block disconnects in every case.
				inputStream = con.getInputStream();

				imgData=getBytesFromStream(inputStream);

				inputStream.close();

			} catch(OutOfMemoryError ex){
				
				LogUtil.d(TAG,"OutOfMemoryError........getUrlByteDatas().......get input exception......");
				
				ex.printStackTrace();
				
				return null;
			
			}catch (Exception e) {
					
					LogUtil.d(TAG,"AsyncThumbnailLoader.java........getUrlByteDatas().......get input exception......");
					
					e.printStackTrace();
					
					return null;
					
			}finally{
						
				con.disconnect();
							
			}

		return imgData;
		
	}

	/**
	 * 
	 * @descp 将流对象转换为byte数组
	 * 
	 * @param is
	 *            传入的流对象
	 * @return 存储结果的byte数组，异常时为空
	 */
	private static byte[] getBytesFromStream(InputStream is) {
		
		// 定义byte数组输出流对象
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// 定义读取的结果数据
		byte[] bytes = null;

		// 定义用于缓存读取数据的缓冲区大小
		byte[] buffer = new byte[1024];

		// 定义读取数据的长度
		int len = 0;

		// len starts at 0, so the first pass skips the end check and reads. The -1 at end of
		// stream is seen on the next pass, which closes both streams and keeps the collected
		// bytes. An exception before then leaves bytes null, discarding a partial read, while an
		// empty stream yields a zero-length array.
		try {
			
			// do While 循环
			do {
				
				if (len == -1) {
					
					if (is != null) {

						is.close();
						
					}
					
					bytes = baos.toByteArray();
					
					baos.close();
					
					baos = null;
					
					break;
					
				}
				
				len = is.read(buffer, 0, buffer.length);

				if (len != -1) {
					
					baos.write(buffer, 0, len);

				}
			} while (true);
			
			
		} catch (Exception e) {
			
			LogUtil.d(TAG,"AsyncThumbnailLoader.java...getBytesFromStream()...exception......");
			
			e.printStackTrace();
			
		} finally {
			
			if (baos != null) {
				
				try {
					
					baos.close();
					
				} catch (IOException e) {
				
					e.printStackTrace();
					
				}
			}
		}

		return bytes;
		
	}
	
}

/*
 * Performs blocking HTTP GET and POST calls with Apache HttpClient and returns the response body
 * as a string, or null for any status other than 200. loginFunctionGet must run first, because it
 * stores the .ASPXAUTH cookie from the login response in the static STRCOOKIE. functionGet and
 * functionPost then send that value as the Cookie header. Each call creates its own client and
 * shuts down its connection manager before returning. On a non-200 status, a message carrying the
 * status code and the caller's Context goes to handlerMessage, which shows a toast.
 */
package com.fenvatec.ksbao.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.common.UIHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientToServer {
	/**
	 * Static, so it is shared by all instances; it stays empty until a login response supplies the
	 * cookie.
	 */
	public static String STRCOOKIE = "";

	public HttpClientToServer() {
	}

	//服务器请求出错时的提示信息句柄
	public Handler handlerMessage = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Only arg1 101 is handled; the methods below put the status code in what and the
			// Context in obj, so a 500 response shows the toast ending in 500. The no-argument
			// Handler is bound to the looper of the thread that created this object.
			switch (message.arg1) {
			case 101:
				UIHelper.toastMessage((Context) message.obj,
						"服务器处理请求时发生错误，请与我们联系。错误码：" + message.what);
				break;
			}
		}
	};

	// 发送get请求,返回字符串类型数据
	public String functionGet(String uri,Context context) throws Exception {
		StringBuilder sb = new StringBuilder();
		HttpGet get = new HttpGet(uri);
		get.setHeader("Content-Type","text/json");
		get.setHeader("Cookie", STRCOOKIE);
		DefaultHttpClient client = this.getHttpClient();
		// execute blocks until the response arrives or the timeouts from getHttpClient expire.
		HttpResponse response = client.execute(get);
		
		switch (response.getStatusLine().getStatusCode()) {
		case 200:
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String s = "";
			// readLine drops line terminators, so a multi-line body comes back as its lines joined
			// with nothing between them.
			while ((s = reader.readLine()) != null) {
				sb.append(s);
			}
			reader.close();
			client.getConnectionManager().shutdown();
			return sb.toString();

		default:
			// The arguments are what = status code, arg1 = 101 to select the toast case, arg2 = 1,
			// and obj = the Context that the toast needs.
			Message msg = handlerMessage.obtainMessage(response.getStatusLine().getStatusCode(),101,1,context);
			handlerMessage.sendMessage(msg);
			client.getConnectionManager().shutdown();
			return null;
		}
	}
	//发送get请求，返回字符串类型数据，登录接口使用
	public String loginFunctionGet(String uri,Context context) throws Exception {
		// This client is built without the timeouts from getHttpClient, and the request carries no
		// Cookie header.
		DefaultHttpClient client = new DefaultHttpClient();
		StringBuilder sb = new StringBuilder();
		HttpGet get = new HttpGet(uri);
		get.setHeader("Content-Type","text/json");
		HttpResponse response = client.execute(get);
		
		switch (response.getStatusLine().getStatusCode()) {
		case 200:
			// Only a cookie named .ASPXAUTH is kept, stored as ".ASPXAUTH=<value>; path=/"; it
			// replaces any earlier value, and if several match, the last one wins.
			CookieStore cs = client.getCookieStore();
			List<Cookie> cl = cs.getCookies();
			if(!cl.isEmpty()){
				for(int i=0;i<cl.size();i++){
					Cookie co = cl.get(i);
					String key = co.getName().trim();
					String value = co.getValue().trim();
					if(key.equals(".ASPXAUTH")){
						//保存cookie实体，以备下次使用
						STRCOOKIE = ".ASPXAUTH="+value+"; path=/";
					}
				}
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String s = "";
			while ((s = reader.readLine()) != null) {
				sb.append(s);
			}
			reader.close();
			client.getConnectionManager().shutdown();
			return sb.toString();

		default:
			Message msg = handlerMessage.obtainMessage(response.getStatusLine().getStatusCode(),101,1,context);
			handlerMessage.sendMessage(msg);
			client.getConnectionManager().shutdown();
			return null;
		}
	}

	// 设置HttpClient以支持Http和Https请求
	public DefaultHttpClient getHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		// Connecting may take up to 5000 ms, and a read fails after 20000 ms without data.
		HttpConnectionParams.setConnectionTimeout(params, 5000);		//设置连接超时
		HttpConnectionParams.setSoTimeout(params, 20000);				//设置请求超时
		DefaultHttpClient dhc = new DefaultHttpClient(params);
		return dhc;
	}

	// 发送Post请求，并返回字符型数据
	public String functionPost(String uri, String json, Context context)	throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = this.getHttpClient();
		
		HttpPost post = new HttpPost(uri);
		// The JSON string is sent as UTF-8, and until login has run, the Cookie header is an empty
		// string.
		post.setEntity(new StringEntity(json, "UTF-8"));
		post.setHeader("Content-Type","text/json");
		post.setHeader("Cookie", STRCOOKIE);
		HttpResponse response = httpClient.execute(post);
		
		switch (response.getStatusLine().getStatusCode()) {
		case 200:
			HttpEntity entitys = response.getEntity();
			BufferedReader reader = new BufferedReader( new InputStreamReader(entitys.getContent()));
			String content = "";
			String s = "";
			while ((s = reader.readLine()) != null) {
				// Joins the lines the same way as functionGet, but with string concatenation.
				content += s;
			}
			reader.close();
			httpClient.getConnectionManager().shutdown();
			return content;

		default:
			Message msg = handlerMessage.obtainMessage(response.getStatusLine().getStatusCode(),101,1,context);
			handlerMessage.sendMessage(msg);
			httpClient.getConnectionManager().shutdown();
			return null;
		}
	}
}

/*
 * Runs one HTTP GET or POST as a Runnable and passes the response body and status code to a
 * CallbackListener through a static Handler. create stores the request and pushes the object to
 * ConnectionManager. run builds a fresh HttpClient, executes the request and posts the outcome as
 * a DID_SUCCEED message, then shuts the client down and calls didComplete. The Context is static,
 * so the latest create call supplies it to every instance for the user agent and the stored status
 * code. A status outside 200 to 399 or an exception reaches the listener as the key "fail", not as
 * a different message type.
 */
package com.lorbevio.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;

import com.lorbevio.sdk.PopApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpConnection implements Runnable{
	
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int BITMAP = 4;
	
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	
	/**
	 * Static and overwritten by each create. getHttpClient and isHttpSuccessExecuted read it, so a
	 * request may use the Context given by a later create.
	 */
	private static Context context;
	
	private int method;
	private String uri;
	private Map<String, Object> data;
	private CallbackListener listener;
	private String domain;
	private HttpClient httpClient;
	
	
	/**
	 * Every field is assigned before push, so all of them are in place whenever run is invoked
	 * afterwards.
	 */
	public void create(Context mcontext,int method, String domain, String uri, Map<String, Object> data, CallbackListener listener)
	{
		this.method = method;
		this.uri = uri;
		this.domain=domain;
		this.data = data;
		this.listener = listener;
		HttpConnection.context = mcontext;
		ConnectionManager.getInstance().push(this);
		
	}
	
	@Override
	public void run() {
		
		 // A new client is built for each run and shut down at the end, so no connections carry
		 // over between requests.
		 httpClient = getHttpClient();
		try
		{
			HttpResponse httpResp;
			
			switch (method) {
			case GET:
                // GET ignores data. The full URL is simply domain followed by uri.
                HttpGet get = new HttpGet(domain + uri);
				  httpResp = httpClient.execute(get);
                	Log.d("SDK", "url:"+domain + uri);

				// A 2xx or 3xx status passes the body on. Any other status sends "fail" with the
				// code, so the listener must check the key text, not the message type.
				if (isHttpSuccessExecuted(httpResp)) {
					
					
					String result = EntityUtils.toString(httpResp.getEntity());
					Message msg = Message.obtain(handler, DID_SUCCEED, listener);
					Bundle bd = new Bundle();
					bd.putString("callbackkey", result);
					bd.putString("httpResponseCode", httpResp.getStatusLine().getStatusCode()+"");
					msg.setData(bd);
					handler.sendMessage(msg);
					
					
				} else {
					Message msg = Message.obtain(handler, DID_SUCCEED, listener);
					Bundle bd = new Bundle();
					bd.putString("callbackkey", "fail");
					bd.putString("httpResponseCode", httpResp.getStatusLine().getStatusCode()+"");
					msg.setData(bd);
					handler.sendMessage(msg);
				}
				break;
			case POST:

				Log.d("SDK", "url:"+domain+uri);
				HttpPost	httppost = new HttpPost(domain+uri);
				List<NameValuePair> para = new ArrayList<NameValuePair>();
				if(data!=null)
				{
					// Each value becomes text by string concatenation, so a null value is sent as
					// "null". A null map sends an empty form body.
					Iterator<String> iter = data.keySet().iterator(); 
					while (iter.hasNext()) 
					{
					  String key = iter.next();
					  String value=data.get(key)+"";
						BasicNameValuePair values=new BasicNameValuePair(key, value);
						para.add(values);
					}
				}
				// Sent as a URL-encoded form in UTF-8.
				httppost.setEntity(new UrlEncodedFormEntity(para, HTTP.UTF_8));
				 httpResp = httpClient.execute(httppost);
				if (isHttpSuccessExecuted(httpResp)) {
					
					
					String result_post = EntityUtils.toString(httpResp.getEntity());
					
					Message msg = Message.obtain(handler, DID_SUCCEED, listener);
					Bundle bd = new Bundle();
					bd.putString("callbackkey", result_post);
					bd.putString("httpResponseCode",  httpResp.getStatusLine().getStatusCode()+"");
					msg.setData(bd);
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain(handler, DID_SUCCEED, listener);
					Bundle bd = new Bundle();
					bd.putString("callbackkey", "fail");
					bd.putString("httpResponseCode",  httpResp.getStatusLine().getStatusCode()+"");
					msg.setData(bd);
					handler.sendMessage(msg);
				}
				break;
			// PUT does nothing, and DELETE and BITMAP have no case at all. None of them sends a
			// message, so the listener is never called for them, though the cleanup below still
			// runs.
			case PUT:

				break;

			}
			
			
		}catch (Exception e) 
		{
			e.printStackTrace();
			Log.d("SDK", "HttpConnection-e:"+e.getMessage());
			// This path puts no httpResponseCode into the bundle, so the listener receives null as
			// the status.
			Message msg = Message.obtain(handler, DID_SUCCEED, listener);
			Bundle bd = new Bundle();
			bd.putString("callbackkey", "fail");
			msg.setData(bd);
			handler.sendMessage(msg);
			
		}
		// Reached after success and after caught failures alike, so the client's connections are
		// released and the manager is told of completion whatever the outcome.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		ConnectionManager.getInstance().didComplete(this);
	}

	@SuppressLint("NewApi")
	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Connect and read timeouts are both 20000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		String user_agent="androidsdk";
		Log.d("SDK", "SDK_INT:"+Build.VERSION.SDK_INT+"-------JELLY_BEAN:"+Build.VERSION_CODES.JELLY_BEAN);
		// WebSettings.getDefaultUserAgent exists from API 17, hence the check for versions above
		// Jelly Bean (16). Without a Context, the agent is just "androidsdk".
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN&&context!=null)
		{
			
			user_agent=WebSettings.getDefaultUserAgent(context)+" "+user_agent;
		} 
		HttpProtocolParams.setUserAgent(params,user_agent);
		DefaultHttpClient httpClient=null;
		// With the test flag set, a default client is used. Otherwise only the https scheme on
		// port 443 is registered, so an http domain fails to execute and the request ends as
		// "fail".
		if (PopApi.isTestflag()) {

			httpClient = new DefaultHttpClient(params);
		} else {
		
			// On failure the client stays null and callers report "fail"
			try { org.apache.http.conn.ssl.SSLSocketFactory sf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
			  SchemeRegistry schreg = new SchemeRegistry(); 
			  schreg.register(new Scheme("https", sf, 443)); 
			  ClientConnectionManager conn = new ThreadSafeClientConnManager(params, schreg);
			  httpClient = new DefaultHttpClient(conn, params);
		     	 } catch (Exception e) { 
		     		 Log.d("SDK", "创建HttpClient对象失败-e:"+e.getMessage());

		     	 }
		}
		return httpClient;
		
	}
	/**
	 * Also stores the status in preferences through the static context. Codes 200 through 399
	 * count as success: 302 returns true, while 404 and 199 return false.
	 */
	public static boolean isHttpSuccessExecuted(HttpResponse httpResponse) {
		int code = httpResponse.getStatusLine().getStatusCode();
		PreferenceUtil.pubInt(context, "HttpConnectionStatusCode",code );
		Log.d("SDK", "HttpConnection-statusCode:"+code);
		return code > 199  &&  code < 400;

	}
	public  interface CallbackListener 
	{
		void callBack(String key,String statusCode);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class.
	 * Callbacks run on that thread, and it must have a Looper.
	 */
	@SuppressWarnings("rawtypes")
	private static final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Only DID_SUCCEED is handled. run never sends DID_START or DID_ERROR.
			switch(msg.what)
			{
				case DID_SUCCEED:
					CallbackListener listener = (CallbackListener) msg.obj;
					Bundle data = msg.getData();
					if (listener != null && data != null) 
					{
						String key = data.getString("callbackkey");
						listener.callBack(key, data.getString("httpResponseCode"));
					}
					break;
			}
		}
		
	};
	
	
		
	}

/*
 * Installs itself as the process-wide handler for uncaught exceptions, reports the crash, then
 * passes the exception to whichever handler was installed before. init must run first, because it
 * stores the context and the previous handler and registers the singleton. On a crash,
 * handleException gathers the app version code, the stack trace text and device build details, and
 * sends them to PopApi.crashLog before the previous handler runs.
 */
package com.lorbevio.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Static, so a version code read during an earlier crash stays in place if the package lookup
	 * fails later.
	 */
	private static String versionCode = "";
	private static String info = "";
	private static CrashCatchHandler INSTANCE = new CrashCatchHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	private CrashCatchHandler(){
		
	}
	
	public static CrashCatchHandler getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 初始化
	 * @param context
	 * @param gameid
	 */
	public void init(Context context, int gameid){
		PopApi.setGameId(gameid);
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		// Chaining keeps the platform's usual crash behaviour after reporting; if no handler
		// existed before init, nothing further runs here.
		if(mDefaultHandler != null){
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
	 * 自定义错误处理，收集错误信息，发送错误报告等
	 * @param ex
	 * @return
	 */
	private boolean handleException(Throwable ex){
		if(ex == null){
			return false;
		}
		
		try{
			// mContext is set only by init, so a crash handled before init fails at this line.
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			
			if(pi != null){
				versionCode = pi.versionCode + "";
			}
		}catch(PackageManager.NameNotFoundException e){
			Log.e("SDK", "an error occured when collect package info", e);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(versionCode);
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while(cause != null){
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();

		info = "Android版本:" + Build.VERSION.RELEASE
				+"-手机的型号:"+ Build.MODEL
				+"-cpu1:"+ Build.CPU_ABI
				+"-cpu2:"+ Build.CPU_ABI2
				+"-系统的API级别:"+ Build.VERSION.SDK_INT ;
		Log.d("SDK", "SSSSSSSSSSSS-info:"+info);

		if(result!=null){
			Log.d("SDK", "SSSSSSSSSSSS-result.length:"+result.length());
			
			// Traces under 2000 characters go in whole; longer ones are cut to at most 2201, so a
			// 5000-character trace adds 2201 characters and a 2100-character one adds all 2100.
			if(result.length()<2000){
				sb.append(result);
			}else{
				sb.append(result.substring(0,Math.min(2201, result.length())));
			}
			Log.d("SDK", "SSSSSSSSSSSS-sb.length:"+sb.length());
			
			PopApi.crashLog(mContext, info, sb, "");
		}
		
		return true;
	}
	
}

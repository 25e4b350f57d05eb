/*
 * Runs an HTTPRequest on a new thread and hands the HTTPResponse to a PaymentFlowListener through
 * one static Handler shared by all loaders. startLoad shows a non-cancelable LoadingDialog first,
 * while startBackgroundLoad skips it. Both create the request, set isrunning and start a thread
 * that runs run, which posts MSG_LOAD_FINISH. handleMessage then calls the listener's onCallback
 * and free, which dismisses the dialog. Because phander is built with Handler's no-argument
 * constructor, it binds to the Looper of the thread that first loads this class, and callbacks run
 * on that thread.
 */
package com.android.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.daltanor.payment.callback.PaymentFlowListener;
import com.daltanor.payment.dialog.LoadingDialog;

import org.apache.http.Header;

public class PageLoadThread implements Runnable {

    private String url;
    private PaymentFlowListener listener;
    private Header[] headers;
    private HTTPRequest request;
    private Context mContext;
    private LoadingDialog myDialog;
    /**
     * run fetches only when this is true, and checks it again afterwards to choose between the
     * real response and an HTTP_ABORT one.
     */
    private boolean isrunning = false;
    private String postStr;
    public static final PageLoadHander phander = new PageLoadHander();

    public static class PageLoadHander extends Handler {
        public static final int MSG_LOAD_FINISH = 0;
        public static final int MSG_RELOAD = 1;
        public static final int MSG_REFRESH_DIA = 2;
        /**
         * Carries the loader with the response so the handler can reach that loader's listener and
         * dialog.
         */
        protected class ResponseData {
            public PageLoadThread loader;
            public HTTPResponse response;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without an obj are dropped, so a message must carry its payload to be
            // handled.
            if (msg.obj == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_FINISH: {
                    ResponseData rd = (ResponseData) msg.obj;
                    // Runs on the handler's Looper thread, not the fetch thread, so the callback
                    // may touch that thread's UI.
                    rd.loader.listener.onCallback(rd.response);
                    rd.loader.free();
                    break;
                }
                // Only MSG_LOAD_FINISH is acted on; other what values, including MSG_REFRESH_DIA
                // from refDiaInfo, fall through here.
                default:
                    break;
            }
        }

        public synchronized void loadBack(PageLoadThread loader, HTTPResponse response, int msgId) {
            ResponseData respdata = new ResponseData();
            respdata.loader = loader;
            respdata.response = response;
            Message msg = new Message();
            msg.obj = respdata;
            msg.what = msgId;
            sendMessage(msg);
        }
        public synchronized void refDiaInfo(PageLoadThread loader, String info, int requestId) {
            Message msg = new Message();
            Bundle bd = new Bundle();
            // The text is stored under the key "cn" in the message data, not in obj; obj holds the
            // loader.
            bd.putString("cn", info);
            msg.obj = loader;
            msg.what = requestId;
            msg.setData(bd);
            sendMessage(msg);
        }

    }
    public PageLoadThread(Context mContext, String url, PaymentFlowListener listener) {
        this(mContext, url, listener, null, null);
    }

    public PageLoadThread(Context mContext, String url, PaymentFlowListener listener, Header[] headers) {
        this(mContext, url, listener, headers, null);
    }

    public PageLoadThread(Context context, String url,
                          PaymentFlowListener listener, Header[] headers, String postStr) {
        this.mContext = context;
        this.url = url;
        this.listener = listener;
        this.headers = headers;
        this.postStr = postStr;
    }


    /**
     * The dialog is dismissed and cleared only when it is showing; otherwise the reference is left
     * as it is.
     */
    public void free() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    @Override
    public void run() {
        if (isrunning) {
            // Blocks this worker thread for up to the connect and read timeouts.
            HTTPResponse tmpResponse = request.fetch();
            if (isrunning) {
                phander.loadBack(this, tmpResponse,
                        PageLoadHander.MSG_LOAD_FINISH);
            } else {
                // A cancelled load still reports to the listener, with HTTP_ABORT (-6), so
                // onCallback and free are called in either case.
                phander.loadBack(this, new HTTPResponse(HTTPResponse.HTTP_ABORT, "联网取消"),
                        PageLoadHander.MSG_LOAD_FINISH);
            }
        }
    }

    public void startBackgroundLoad() {
        isrunning = true;
        // The request must exist before the thread starts, because run calls fetch on it right
        // away.
        request = new HTTPRequest(mContext, url, headers, postStr);
        new Thread(this).start();
    }
    public void startLoad() {
        myDialog = new LoadingDialog(mContext, listener);
        myDialog.setCancelable(false);
        myDialog.lock();
        // Set before the thread starts; otherwise run returns without fetching or calling back.
        isrunning = true;
        myDialog.show();
        request = new HTTPRequest(mContext, url, headers, postStr);
        new Thread(this).start();
    }

    public void startLoad(String msg) {
        startLoad();
        // myDialog was just created by startLoad, so it is non-null here.
        myDialog.setMessage(msg);
    }


}

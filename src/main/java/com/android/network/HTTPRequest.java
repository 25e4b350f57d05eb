/*
 * Performs one blocking HTTP exchange and turns every outcome, failures included, into an
 * HTTPResponse rather than throwing. fetch first checks the connected flag in NetworkManager's
 * shared NetworkState, takes a preconfigured connection from NetworkManager, adds the caller's
 * headers, writes the body when postStr is non-empty, then maps the status code to a response. The
 * connection is kept in a field so that abort, reached through close, stop or fetch's finally
 * block, can disconnect it, and fetch always disconnects before returning.
 */
package com.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.daltanor.payment.util.LogUtils;
import com.daltanor.payment.util.PaymentUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.Header;

public final class HTTPRequest {

    private static final String tag = "mol_httprequest";
    private final Context mContext;
    private final NetworkManager mManager;
    private String mServerUrl;
    private final String postStr;
    /**
     * Assigned by fetch and read by abort, so stop or close can disconnect the exchange that fetch
     * opened.
     */
    private HttpURLConnection connection;
    private Header[] headers;

    public HTTPRequest(Context mContext, String serverUrl, Header[] headers,
                       String postStr) {
        super();
        this.mContext = mContext;
        this.mManager = NetworkManager.getInstance(mContext);
        this.mServerUrl = serverUrl;
        this.postStr = postStr;
        this.headers = headers;
    }

    /**
     * The null check covers a stop or close before fetch has assigned a connection; any exception
     * from disconnect is swallowed and printed only in debug builds.
     */
    private void abort() {
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private void debug(String o) {
        LogUtils.logDebug(tag, o);
    }

    protected final void close() {
        abort();
    }

    public final HTTPResponse fetch() {
        try {
            // The flag is only updated when NetworkState.getApnType runs, so it reflects the state
            // at manager creation or the last refreshNetWorkState. The IOException is caught below
            // and becomes HTTP_NO_CONN (-1).
            if (!mManager.mNetworkState.isAvailable())
                throw new IOException("no network connect");
            // getConnection sets the method from postStr: POST when it is non-empty, otherwise
            // GET.
            connection = mManager.getConnection(mContext, mServerUrl, postStr);
            if (headers != null) {
                // Applied after getConnection's defaults, so a caller header with the same name,
                // such as Content-Type, replaces the default value.
                for (int i = 0; i < headers.length; i++) {
                    connection.setRequestProperty(headers[i].getName(),
                            headers[i].getValue());
                }
            }
            int statusCode;
            if (!TextUtils.isEmpty(postStr)) {// post
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // Encoded as UTF-8 to match the Charset header that getConnection sets.
                out.write(postStr.getBytes("UTF-8"));
                out.flush();
                out.close();
            }

            // a failed first read of the status code is retried once
            try {
                statusCode = connection.getResponseCode();
            } catch (Exception e) {
                // If this second read also throws, the exception goes to the outer catch blocks
                // and becomes a 408, HTTP_NO_CONN or HTTP_ERROR response.
                statusCode = connection.getResponseCode();
            }
            debug("== Response info ==" + "httpcode:" + statusCode + "==mes:"
                    + connection.getResponseMessage() + "");

            // /------Response--------
            switch (statusCode) {
                case 200:
                    return new HTTPResponse(statusCode, "OK",
                            PaymentUtils.readStream(connection.getInputStream()));
                case 302:
                    return new HTTPResponse(statusCode,
                            connection.getHeaderField("Location"));
                case 400:
                case 401:
                case 404:
                    // For these codes the error stream body is stored as errorMessage, not
                    // content.
                    return new HTTPResponse(statusCode, PaymentUtils.readStream(connection.getErrorStream()));
                default:
                    return new HTTPResponse(statusCode, "httpcode:" + statusCode);
            }
        }catch (SocketTimeoutException e) {
            return new HTTPResponse(408,
                    e.getMessage());
        } catch (IOException e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }

            return new HTTPResponse(HTTPResponse.HTTP_NO_CONN,
                    e.getMessage());
        } catch (Exception e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }

            // Unchecked exceptions end here and map to HTTP_ERROR (-2).
            return new HTTPResponse(HTTPResponse.HTTP_ERROR,
                    e.getMessage());
        } finally {
            // By this point any body has already been read into the returned HTTPResponse, so
            // disconnecting loses nothing.
            abort();
        }

    }

    public final void stop() {
        abort();
    }
}

/*
 * Immutable result of one HTTP exchange that logs its own summary when constructed. Positive
 * status codes come from the server, while the negative constants mark local failures created by
 * HTTPRequest and PageLoadThread. Fields that a constructor does not take default to the empty
 * string.
 */
package com.android.network;

import com.daltanor.payment.util.LogUtils;

import java.io.Serializable;

public final class HTTPResponse implements Serializable {

	private static final long serialVersionUID = 2128857642334028245L;

	/**
	 * Local outcomes are negative so they can never clash with real HTTP codes: -2 for an
	 * unexpected exception, -1 for no network or an I/O error, and -6 for a cancelled load.
	 */
	public static final int HTTP_ERROR = -2;
	public static final int HTTP_NO_CONN = -1;
	public static final int HTTP_ABORT = -6;

	public final int statusCode;
	public final String errorMessage;
	public final String content;
	private static final String tag = "mol_response";

	public HTTPResponse(int statusCode) {
		this.statusCode = statusCode;
		this.errorMessage = "";
		this.content = "";
		log(getMessage());
	}

	public HTTPResponse(int statusCode, String errorMessage) {
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
		this.content = "";
		log(getMessage());
	}

	public HTTPResponse(int statusCode, String errorMessage, String content) {
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
		this.content = content;
		log(getMessage());
	}

	private void log(String message) {
		LogUtils.logDebug(tag, message);
	}

	/**
	 * Example: code 404 with message "missing" and no content gives "[Response] [Code] 404
	 * [Message] missing [Content] ", with a trailing space where the empty content would go.
	 */
	public final String getMessage() {
		StringBuilder sb = new StringBuilder();

		sb.append("[Response]");

		sb.append(" ");
		sb.append("[Code]");
		sb.append(" ");
		sb.append(statusCode);

		sb.append(" ");
		sb.append("[Message]");
		sb.append(" ");
		sb.append(errorMessage);

		sb.append(" ");
		sb.append("[Content]");
		sb.append(" ");
		sb.append(content);

		return sb.toString();
	}

	@Override
	public final String toString() {
		return getMessage();
	}

}

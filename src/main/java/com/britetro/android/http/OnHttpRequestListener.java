/*
 * Callbacks from the HttpUtils POST helpers, chosen by whether the status is 200.
 */
package com.britetro.android.http;

import org.apache.http.HttpResponse;

public interface OnHttpRequestListener {
	public abstract void onSuccess(HttpResponse httpResponse);
	public abstract void onFail(HttpResponse httpResponse);
}

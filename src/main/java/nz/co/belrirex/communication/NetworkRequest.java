/*
 * Base for outgoing requests: holds the method and retry params, a mutable header map and a cancel
 * flag, while subclasses supply the body and its content type. Cancelling sets the flag and
 * notifies a package-private listener, which the communicator installs when it queues the request.
 */
package nz.co.belrirex.communication;

import java.util.HashMap;
import java.util.Map;

public abstract class NetworkRequest {

	public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

	private final NetworkRequestParams mParams;
	private final Map<String, String> mHeaders;

	private boolean mIsCanceled;
	private OnNetworkRequestCanceledListener mOnNetworkRequestCanceledListener;

	public NetworkRequest(NetworkRequestParams params) {
		mParams = params;
		mHeaders = new HashMap<String, String>();
	}

	public NetworkRequestParams getParams() {
		return mParams;
	}

	/**
	 * Returns the live map, so edits by callers change this request's headers.
	 */
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	/**
	 * Replaces every header; null just clears them. Returns this for chaining.
	 */
	public NetworkRequest setHeaders(Map<String, String> headers) {
		mHeaders.clear();
		if (headers != null) {
			mHeaders.putAll(headers);
		}
		return this;
	}

	public NetworkRequest addHeader(String key, String value) {
		mHeaders.put(key, value);
		return this;
	}

	/**
	 * The flag is set first, so a cancel before submission stops queueing. After submission, the
	 * listener cancels the underlying request.
	 */
	public void cancel() {
		mIsCanceled = true;
		if (mOnNetworkRequestCanceledListener != null) {
			mOnNetworkRequestCanceledListener.onNetworkRequestCanceled();
		}
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}

	void setOnNetworkRequestCanceledListener(OnNetworkRequestCanceledListener onNetworkRequestCanceledListener) {
		mOnNetworkRequestCanceledListener = onNetworkRequestCanceledListener;
	}

	public abstract String getBodyContentType();

	public abstract byte[] getBody();

	interface OnNetworkRequestCanceledListener {
		void onNetworkRequestCanceled();
	}
}

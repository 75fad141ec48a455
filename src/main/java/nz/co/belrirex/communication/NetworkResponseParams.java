/*
 * Holds a snapshot of an HTTP response: status code, body bytes and headers.
 */
package nz.co.belrirex.communication;

import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

public class NetworkResponseParams {

	private final Map<String, String> mHeaders;
	private final byte[] mData;
	private final int mStatusCode;

	NetworkResponseParams(NetworkResponse networkResponse) {
		// Headers are copied into a new map and are never null, so callers can iterate without a
		// check. The body array is kept by reference, not copied.
		mHeaders = networkResponse.headers != null ? new HashMap<String, String>(networkResponse.headers) : new HashMap<String, String>();
		mData = networkResponse.data;
		mStatusCode = networkResponse.statusCode;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public byte[] getData() {
		return mData;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}

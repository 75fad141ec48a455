/*
 * Carries error data taken from a Volley failure: its message and, when the server answered, a
 * copy of the response's headers, body and status. A parsed response can be attached later through
 * the package-private setter.
 */
package nz.co.belrirex.communication;

import com.android.volley.VolleyError;

public class NetworkError<TResponse> {

	private final NetworkResponseParams mResponseParams;
	private final String mMessage;
	private TResponse mResponse;

	NetworkError(VolleyError volleyError) {
		// This is null when the failure carries no HTTP response.
		mResponseParams = volleyError.networkResponse != null ? new NetworkResponseParams(volleyError.networkResponse) : null;
		mMessage = volleyError.getMessage();
	}

	public NetworkResponseParams getResponseParams() {
		return mResponseParams;
	}

	public String getMessage() {
		return mMessage;
	}

	public TResponse getResponse() {
		return mResponse;
	}

	void setResponse(TResponse response) {
		mResponse = response;
	}
}

/*
 * Wraps a plain string as a request body, sent as UTF-8 text/plain and made a POST by default; a
 * null or empty string yields a null body, not an empty array.
 */
package nz.co.belrirex.communication;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class NetworkStringRequest extends NetworkRequest {

	private final String mStringBody;

	public NetworkStringRequest(String stringBody) {
		this(stringBody, new NetworkRequestParams(NetworkRequestParams.Method.POST));
	}

	public NetworkStringRequest(String stringBody, NetworkRequestParams requestParams) {
		super(requestParams);
		mStringBody = stringBody;
	}

	@Override
	public String getBodyContentType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		byte[] body = null;
		// TextUtils.isEmpty covers both null and "", so either one skips encoding.
		if (!TextUtils.isEmpty(mStringBody)) {
			try {
				body = mStringBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return body;
	}
}

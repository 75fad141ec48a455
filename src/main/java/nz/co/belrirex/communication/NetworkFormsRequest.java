/*
 * Sends a string map as a URL-encoded form body: each key and value is percent-encoded in
 * DEFAULT_PARAMS_ENCODING and joined as key=value pairs, and the content type names the same
 * charset.
 */
package nz.co.belrirex.communication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkFormsRequest extends NetworkStringRequest {

	public NetworkFormsRequest(Map<String, String> forms, NetworkRequestParams params) {
		// The form is encoded once, at construction, so later changes to the map are not sent.
		super(encodeForms(forms), params);
	}

	private static String encodeForms(Map<String, String> forms) {
		StringBuilder encoded = new StringBuilder();
		try {
			// Pairs follow the map's iteration order.
			for (Map.Entry<String, String> entry : forms.entrySet()) {
				// '&' goes only between pairs, so one entry gives "a=1" and an empty map gives an
				// empty body.
				if (encoded.length() > 0) {
					encoded.append('&');
				}
				encoded.append(URLEncoder.encode(entry.getKey(), DEFAULT_PARAMS_ENCODING));
				encoded.append('=');
				encoded.append(URLEncoder.encode(entry.getValue(), DEFAULT_PARAMS_ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Encoding not supported: " + DEFAULT_PARAMS_ENCODING, e);
		}
		return encoded.toString();
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + DEFAULT_PARAMS_ENCODING;
	}
}

/*
 * Receives request data (URL, headers, raw body) and response data (the same plus the status code)
 * for inspection.
 */
package nz.co.belrirex.communication;

import java.util.Map;

public interface DebugListener {
	void onRequest(String url, Map<String, String> headers, byte[] data);

	void onResponse(String url, Map<String, String> headers, byte[] data, int statusCode);
}

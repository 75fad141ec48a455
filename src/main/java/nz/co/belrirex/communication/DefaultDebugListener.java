/*
 * Formats request and response details into one text block and writes it to the Android debug log
 * under the communicator's tag. Both callbacks write their own header lines and then hand the
 * builder to a shared printer. The printer lists headers, then appends the body pretty-printed as
 * JSON when it parses, or as raw text otherwise, and ends with a separator line. As an enum
 * singleton it keeps no per-call state.
 */
package nz.co.belrirex.communication;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public enum DefaultDebugListener implements DebugListener {
	INSTANCE;

	private static final String DELIMITER = "\r\n-------------------------------------------------";

	@Override
	public void onRequest(String url, Map<String, String> headers, byte[] data) {
		StringBuilder builder = new StringBuilder("<-- Request\r\n");
		builder.append("Url: ").append(url).append("\r\n");
		printInformation(builder, headers, data);
	}

	@Override
	public void onResponse(String url, Map<String, String> headers, byte[] data, int statusCode) {
		StringBuilder builder = new StringBuilder("--> Response\r\n");
		builder.append("Url: ").append(url).append("\r\n");
		builder.append("Status: ").append(statusCode).append("\r\n");
		printInformation(builder, headers, data);
	}

	private static void printInformation(StringBuilder builder, Map<String, String> headers, byte[] data) {
		if (headers != null && headers.size() > 0) {
			builder.append("Headers:\r\n");
			for (String header : headers.keySet()) {
				builder.append("\t").append(header).append(" -> ").append(headers.get(header)).append("\r\n");
			}
		}

		// An empty result, from a null body or a failed decode, drops the Data section entirely.
		final String dataString = formatContent(data);
		if (!TextUtils.isEmpty(dataString)) {
			builder.append("\r\nData:\r\n").append(dataString);
		}

		builder.append(DELIMITER);
		Log.d(NetworkCommunicator.TAG, builder.toString());
	}

	private static String formatContent(byte[] data) {
		String dataString = "";
		if (data != null) {
			String string;
			Gson gson = GsonUtils.getDefaultPrettySerializer();

			try {
				string = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Returning the empty string here makes printInformation skip the Data section.
				return dataString;
			}

			// A body that is not valid JSON falls back to the decoded text unchanged, so plain
			// text still shows up in the log.
			try {
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(string);
				dataString = gson.toJson(element);
			} catch (JsonSyntaxException e) {
				dataString = string;
			}
		}
		return dataString;
	}
}

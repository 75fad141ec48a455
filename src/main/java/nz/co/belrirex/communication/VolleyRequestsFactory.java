/*
 * Builds Volley requests from a NetworkRequest, with either a plain-text or a Gson-decoded
 * response. Each built request takes its method, headers, body, content type and retry policy from
 * the NetworkRequest. It reports outgoing and incoming traffic to the debug listener when
 * debugging is on, and passes the raw response to the optional hook before parsing. The request
 * object is returned twice in a Pair: once as the Volley request to enqueue, and once as a parser
 * that can decode a raw response, such as an error body, the same way.
 */
package nz.co.belrirex.communication;

import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

class VolleyRequestsFactory {
	static Pair<Request<String>, NetworkResponseParser<String>> createRequestWithTextResponse(
			final String url,
			final NetworkRequest request,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener,
			final OnVolleyNetworkResponseListener onNetworkResponseListener) {
		// The method is read once here; changing the NetworkRequest's method afterwards does not
		// change this request.
		int volleyMethod = getVolleyMethod(request.getParams().getMethod());
		InnerVolleyStringRequest volleyRequest = new InnerVolleyStringRequest(volleyMethod, url, listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Base headers are copied first, so any header the NetworkRequest also names
				// replaces them.
				Map<String, String> headers = new HashMap<>();
				if (super.getHeaders() != null) {
					headers.putAll(super.getHeaders());
				}
				if (request.getHeaders() != null) {
					headers.putAll(request.getHeaders());
				}
				return headers;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				byte[] body = request.getBody();
				// getHeaders builds a fresh merged map on each call, so the debug output shows the
				// same merged headers the request sends.
				showDebugForOutput(url, getHeaders(), body);
				return body;
			}

			@Override
			public String getBodyContentType() {
				return request.getBodyContentType();
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				if (onNetworkResponseListener != null) {
					// parseResponse calls this override too, so parsing an error body through the
					// returned parser also fires the hook and the debug output.
					onNetworkResponseListener.onNetworkResponse(response);
				}

				showDebugForInput(url, response);

				return super.parseNetworkResponse(response);
			}
		};

		applyNetworkRequestParams(volleyRequest, request.getParams());

		// The same object fills both slots: the Volley request and its own parser.
		return new Pair<Request<String>, NetworkResponseParser<String>>(volleyRequest, volleyRequest);
	}

	static <TResponse> Pair<Request<TResponse>, NetworkResponseParser<TResponse>> createRequestWithJsonResponse(
			final String url, final NetworkRequest request,
			Response.Listener<TResponse> listener,
			Response.ErrorListener errorListener,
			final OnVolleyNetworkResponseListener onNetworkResponseListener,
			Class<TResponse> cls, Gson deserializer) {

		int volleyMethod = getVolleyMethod(request.getParams().getMethod());
		InnerVolleyGsonRequest<TResponse> volleyRequest = new InnerVolleyGsonRequest<TResponse>(volleyMethod, url,
				cls, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Starting from the base map keeps the default Accept: application/json unless the
				// NetworkRequest sets its own Accept.
				Map<String, String> headers = new HashMap<>();
				if (super.getHeaders() != null) {
					headers.putAll(super.getHeaders());
				}
				if (request.getHeaders() != null) {
					headers.putAll(request.getHeaders());
				}
				return headers;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				byte[] body = request.getBody();
				showDebugForOutput(url, getHeaders(), body);
				return body;
			}

			@Override
			public String getBodyContentType() {
				return request.getBodyContentType();
			}

			@Override
			protected Response<TResponse> parseNetworkResponse(NetworkResponse response) {
				if (onNetworkResponseListener != null) {
					onNetworkResponseListener.onNetworkResponse(response);
				}

				showDebugForInput(url, response);

				return super.parseNetworkResponse(response);
			}
		};

		// Set before the request can run; a null deserializer leaves the base class to create a
		// default Gson on first parse.
		volleyRequest.setDeserializer(deserializer);

		applyNetworkRequestParams(volleyRequest, request.getParams());

		return new Pair<Request<TResponse>, NetworkResponseParser<TResponse>>(volleyRequest, volleyRequest);
	}

	private static void showDebugForInput(String url, NetworkResponse response) {
		// Skipped when the response is null; the debug listener receives the raw bytes and the
		// status code, not decoded text.
		if (NetworkCommunicator.isDebug() && response != null) {
			NetworkCommunicator.getDebugListener()
					.onResponse(url, response.headers, response.data, response.statusCode);
		}
	}

	private static void showDebugForOutput(String url, Map<String, String> headers, byte[] data) {
		if (NetworkCommunicator.isDebug()) {
			NetworkCommunicator.getDebugListener().onRequest(url, headers, data);
		}
	}

	/**
	 * Decodes the bytes as UTF-8 and pretty-prints them when they parse as JSON, otherwise returns
	 * the text as is; null input gives an empty string.
	 */
	private static String formatContent(byte[] data) {
		String result = "";
		if (data != null) {
			Gson gson = GsonUtils.getDefaultPrettySerializer();
			try {
				String content = new String(data, "UTF-8");
				try {
					JsonParser jp = new JsonParser();
					JsonElement je = jp.parse(content);
					result = gson.toJson(je);
				} catch (JsonSyntaxException e) {
					// not a json obj - just return content as is
					result = content;
				}
			} catch (UnsupportedEncodingException e) {
				// won't happen;
			}
		}
		return result;
	}

	private static void applyNetworkRequestParams(Request<?> request, NetworkRequestParams params) {
		if (request != null && params != null) {
			// Timeout, retry count and backoff multiplier come from the params; with null params
			// the request keeps Volley's default policy.
			request.setRetryPolicy(new DefaultRetryPolicy(params.getTimeoutMs(), params.getMaxRetries(),
					params.getBackoffMult()));
		}
	}

	/**
	 * Maps each listed HTTP verb to the Volley constant of the same name; any other value falls
	 * back to GET.
	 */
	private static int getVolleyMethod(NetworkRequestParams.Method method) {
		int volleyMethod;
		switch (method) {
			case GET:
				volleyMethod = Request.Method.GET;
				break;
			case POST:
				volleyMethod = Request.Method.POST;
				break;
			case PUT:
				volleyMethod = Request.Method.PUT;
				break;
			case DELETE:
				volleyMethod = Request.Method.DELETE;
				break;
			case HEAD:
				volleyMethod = Request.Method.HEAD;
				break;
			case OPTIONS:
				volleyMethod = Request.Method.OPTIONS;
				break;
			case TRACE:
				volleyMethod = Request.Method.TRACE;
				break;
			case PATCH:
				volleyMethod = Request.Method.PATCH;
				break;
			default:
				volleyMethod = Request.Method.GET;
				break;
		}
		return volleyMethod;
	}

	/**
	 * Exposes the Gson parsing as a NetworkResponseParser; parseResponse returns null when
	 * decoding fails, since an error Response carries a null result.
	 */
	static class InnerVolleyGsonRequest<TResponse> extends VolleyGsonRequest<TResponse> implements NetworkResponseParser<TResponse> {
		public InnerVolleyGsonRequest(int method, String url,
				Class<TResponse> clazz,
				Response.Listener<TResponse> listener,
				Response.ErrorListener errorListener) {
			super(method, url, clazz, listener, errorListener);
		}

		@Override
		public TResponse parseResponse(NetworkResponse response) {
			return parseNetworkResponse(response).result;
		}
	}

	/**
	 * Same bridge for text responses, decoded the way StringRequest decodes them.
	 */
	static class InnerVolleyStringRequest extends StringRequest implements NetworkResponseParser<String> {

		public InnerVolleyStringRequest(int method, String url,
				Response.Listener<String> listener,
				Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
		}

		@Override
		public String parseResponse(NetworkResponse response) {
			return parseNetworkResponse(response).result;
		}
	}
}

/*
 * Volley request that decodes a JSON response body with Gson into an instance of a given class and
 * hands it to a success listener. Every request sends an Accept header asking for JSON. The
 * decoded object is wrapped with cache headers taken from the response, and decoding failures
 * become ParseError results. A Gson instance can be supplied before the request runs; otherwise a
 * default one is created on first parse.
 */
package nz.co.belrirex.communication;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request for Gson
 */
class VolleyGsonRequest<T> extends Request<T> {
	private final Class<T> clazz;
	private final Response.Listener<T> listener;

	/**
	 * getHeaders returns this map itself rather than a copy, so a caller that changes the returned
	 * map changes this request's headers.
	 */
	private final Map<String, String> mHeaders = new HashMap<>();

	private Gson mDeserializer;

	public VolleyGsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		mHeaders.put("Accept", "application/json");
	}

	public VolleyGsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// Convenience form that defaults the method to GET.
		this(Method.GET, url, clazz, listener, errorListener);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#deliverResponse(java.lang.Object)
	 */
	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	public void setDeserializer(Gson deserializer) {
		mDeserializer = deserializer;
	}

	private Gson getDeserializer() {
		// Created lazily, so a deserializer set before the first parse is the one used; a later
		// setDeserializer call still replaces it.
		if (mDeserializer == null) {
			mDeserializer = new Gson();
		}
		return mDeserializer;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			// The charset comes from the response Content-Type header, so non-UTF-8 bodies decode
			// correctly; with none named, JSON's own UTF-8 is used.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			result = Response.success(getDeserializer().fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds become a ParseError, which Volley routes to the error listener
			// instead of deliverResponse.
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));

		}

		return result;
	}

}

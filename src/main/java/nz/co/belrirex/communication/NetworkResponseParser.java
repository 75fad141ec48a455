/*
 * Turns a raw Volley response into a typed result.
 */
package nz.co.belrirex.communication;

import com.android.volley.NetworkResponse;

interface NetworkResponseParser<TResponse> {
	TResponse parseResponse(NetworkResponse networkResponse);
}

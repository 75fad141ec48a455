/*
 * Internal hook that receives the raw Volley response before it is parsed.
 */
package nz.co.belrirex.communication;

import com.android.volley.NetworkResponse;

interface OnVolleyNetworkResponseListener {
	void onNetworkResponse(NetworkResponse networkResponse);
}

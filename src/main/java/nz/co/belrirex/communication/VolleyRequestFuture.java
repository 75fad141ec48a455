/*
 * Bridges Volley callbacks to an OnNetworkResponseListener. The raw-response hook stores response
 * params, and the later success callback passes them along with the parsed result. On error, the
 * error's raw response is parsed with the attached parser, if any, and attached to a NetworkError.
 * A null listener makes both callbacks do nothing.
 */
package nz.co.belrirex.communication;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Simple Volley request future (callback helper)
 */
class VolleyRequestFuture<TResponse>
        implements Response.Listener<TResponse>, Response.ErrorListener, OnVolleyNetworkResponseListener {
    private final OnNetworkResponseListener<TResponse> mListener;
    private NetworkResponseParser<TResponse> mParser;
    /**
     * Holds what the last raw-response hook saw; it stays null if that hook never ran or received
     * null, and is then passed to the listener as null.
     */
    private NetworkResponseParams mResponseParams;

    public VolleyRequestFuture(OnNetworkResponseListener<TResponse> listener) {
        super();
        mListener = listener;
    }

    @Override
    public void onResponse(TResponse response) {
        if (mListener != null) {
            mListener.onResponse(response, mResponseParams);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mListener != null) {
            NetworkError<TResponse> networkError = new NetworkError<>(volleyError);
            networkError.setResponse(extractResponse(volleyError.networkResponse));

            mListener.onErrorResponse(networkError);
        }
    }

    @Override
    public void onNetworkResponse(NetworkResponse networkResponse) {
        mResponseParams = networkResponse != null ?
                new NetworkResponseParams(networkResponse) :
                null;
    }

    void setNetworkResponseParser(NetworkResponseParser<TResponse> parser) {
        mParser = parser;
    }

    private TResponse extractResponse(NetworkResponse networkResponse) {
        TResponse result = null;
        // Any parse failure is printed and swallowed, so the error still reaches the listener,
        // with a null response.
        if (mParser != null && networkResponse != null && networkResponse.data != null) {
            try {
                result = mParser.parseResponse(networkResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}

/*
 * Callback pair: a parsed result with its response params, or a typed error.
 */
package nz.co.belrirex.communication;

public interface OnNetworkResponseListener<TResponse> {
    void onResponse(TResponse response, NetworkResponseParams responseParams);

    void onErrorResponse(NetworkError<TResponse> responseError);
}

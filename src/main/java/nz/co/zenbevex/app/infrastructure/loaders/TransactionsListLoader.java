/*
 * Loads an account's transaction history from a URL supplied by the caller into
 * AccountHistoryResponseData, and sends the token in the auth header of the base GET request.
 */
package nz.co.zenbevex.app.infrastructure.loaders;

import android.content.Context;

import com.android.volley.RequestQueue;

import nz.co.zenbevex.app.infrastructure.models.AccountHistoryResponseData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.shared.OnErrorsListener;
import nz.co.belrirex.communication.NetworkRequest;

public class TransactionsListLoader extends NetworkLoader<AccountHistoryResponseData> {

    private final String mUrl;
    private final String mToken;

    public TransactionsListLoader(final Context context, final String url, final String token, final RequestQueue requestQueue, final OnErrorsListener onErrorsListener) {

        super(context, requestQueue, AccountHistoryResponseData.class, onErrorsListener);

        mUrl = url;
        mToken = token;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected NetworkRequest createNetworkRequest() {

        // Reuses the base request, so the header sits on the request that cancelLoad can stop.
        final NetworkRequest request = super.createNetworkRequest();
        request.addHeader(Constants.HEADER_AUTH, mToken);

        return request;
    }
}

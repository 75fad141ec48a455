/*
 * Loads a payee list from a URL supplied by the caller, parses it into
 * PayeeDetailsListResponseData, and sends the token in the auth header.
 */
package nz.co.zenbevex.app.infrastructure.loaders;

import android.content.Context;

import com.android.volley.RequestQueue;

import nz.co.zenbevex.app.infrastructure.models.PayeeDetailsListResponseData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.shared.OnErrorsListener;
import nz.co.belrirex.communication.NetworkRequest;

public class PayeesLoader extends NetworkLoader<PayeeDetailsListResponseData> {

    private final String mUrl;
    private final String mToken;

    public PayeesLoader(final Context context, final String url, final String token, final RequestQueue requestQueue, final OnErrorsListener onErrorsListener) {

        super(context, requestQueue, PayeeDetailsListResponseData.class, onErrorsListener);

        mUrl = url;
        mToken = token;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected NetworkRequest createNetworkRequest() {

        // Builds on the base GET request, so the header goes onto the same request object that the
        // base class caches and can cancel.
        final NetworkRequest networkRequest = super.createNetworkRequest();
        networkRequest.addHeader(Constants.HEADER_AUTH, mToken);

        return networkRequest;
    }
}

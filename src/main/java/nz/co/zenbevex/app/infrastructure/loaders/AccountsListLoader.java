/*
 * Loads an account list over the network and sends the token in the auth header. The target is
 * either one of the fixed endpoints chosen by Direction or any URL the caller passes. The
 * NetworkLoader base calls getUrl and createNetworkRequest when a load is forced, and parses the
 * reply into AccountsDataResponse.
 */
package nz.co.zenbevex.app.infrastructure.loaders;

import android.content.Context;

import com.android.volley.RequestQueue;

import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.models.AccountsDataResponse;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.shared.OnErrorsListener;
import nz.co.belrirex.communication.NetworkRequest;

public class AccountsListLoader extends NetworkLoader<AccountsDataResponse> {

    /**
     * Each constant reads its endpoint from ApiUrlBuilder once, when the enum class is
     * initialised, and keeps it for the life of the process.
     */
    public enum Direction {
        NONE(ApiUrlBuilder.getAccountsUrl()),
        FROM(ApiUrlBuilder.getAccountsFrom()),
        TO(ApiUrlBuilder.getAccountsTo()),
        BILL_PAYABLE(ApiUrlBuilder.getAccountsPayable());

        private final String mUrl;

        private Direction(final String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final String mUrl;
    private final String mToken;

    public AccountsListLoader(final Context context, final Direction direction, final String token, final RequestQueue requestQueue, final OnErrorsListener onErrorsListener) {
        // Resolves the direction to its stored URL and delegates, so both constructors end up
        // holding a plain URL.
        this(context, token, requestQueue, direction.getUrl(), onErrorsListener);
    }

    public AccountsListLoader(final Context context, final String token, final RequestQueue requestQueue, final String url, final OnErrorsListener onErrorsListener) {

        super(context, requestQueue, AccountsDataResponse.class, onErrorsListener);

        mUrl = url;
        mToken = token;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected NetworkRequest createNetworkRequest() {

        // Extends the base GET request instead of building a new one, so the header goes onto the
        // request that the base class caches and can cancel.
        final NetworkRequest request = super.createNetworkRequest();
        request.addHeader(Constants.HEADER_AUTH, mToken);

        return request;
    }
}

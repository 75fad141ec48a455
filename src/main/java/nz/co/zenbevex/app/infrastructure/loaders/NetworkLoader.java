/*
 * Base for loaders that fetch one JSON response over Volley and hand it to the loader framework.
 * On a forced load it sends the subclass's URL and request through a NetworkCommunicator, which
 * parses the reply with a fresh Gson into the class given at construction. The inner listener then
 * verifies RemoteResponse results and delivers them, or turns failures into errors. The request is
 * built lazily and kept so cancelLoad can stop it; subclasses supply getUrl and may extend
 * createNetworkRequest to add headers. A 401 sends the user to registration as an expired session,
 * while other errors go to a weakly held listener and deliver null.
 */
package nz.co.zenbevex.app.infrastructure.loaders;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Map;

import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.helpers.GsonHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.RemoteResponse;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.OnErrorsListener;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;
import nz.co.belrirex.communication.loaders.BaseLoader;

public abstract class NetworkLoader<D> extends BaseLoader<D> {

    private final Class<D> mCls;
    /**
     * Held weakly, so the loader does not keep the listener reachable; once the listener is
     * collected, errors are dropped without a callback.
     */
    private final WeakReference<OnErrorsListener> mOnErrorsListener;

    /**
     * volatile so a cancel and a load read the same request reference even across threads.
     */
    private volatile NetworkRequest mRequest;
    private OnNetworkResponseListener<D> mListener;

    private final NetworkCommunicator mNetworkCommunicator;

    public NetworkLoader(final Context context, final RequestQueue requestQueue, final Class<D> cls, final OnErrorsListener onErrorsListener) {

        super(context);

        mCls = cls;
        mOnErrorsListener = new WeakReference<>(onErrorsListener);
        mNetworkCommunicator = new NetworkCommunicator(requestQueue);

        mListener = new InnerResponseListener();
    }

    @Override
    protected void onForceLoad() {

        super.onForceLoad();

        // getNetworkRequest reuses a request kept from an earlier load unless cancelLoad has
        // cleared it, so createNetworkRequest runs only when no request is held.
        mNetworkCommunicator.executeRequest(getUrl(), getNetworkRequest(), mListener, mCls, GsonHelper.newInstance());
    }

    @Override
    public boolean cancelLoad() {

        final boolean result;

        // A held request is cancelled and cleared, and true is returned without asking BaseLoader;
        // only when nothing is held does the base class decide.
        if (mRequest != null) {

            mRequest.cancel();
            mRequest = null;

            result = true;
        } else {

            result = super.cancelLoad();
        }

        return result;
    }

    protected abstract String getUrl();

    protected NetworkRequest createNetworkRequest() {
        return ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.GET);
    }

    private NetworkRequest getNetworkRequest() {

        if (mRequest == null) {
            mRequest = createNetworkRequest();
        }

        return mRequest;
    }

    /**
     * Subclasses may override this to use the response headers; by default only the body is
     * delivered.
     */
    protected void onNetworkResponse(final D response, final Map<String, String> headers) {
        deliverResult(response);
    }

    protected void onNetworkError(final Collection<ErrorData> errors) {

        // 401 means the session has expired
        if (!ErrorsHelper.hasError(errors, HttpURLConnection.HTTP_UNAUTHORIZED)) {

            final OnErrorsListener listener = mOnErrorsListener.get();

            if (listener != null) {
                listener.onErrors(errors);
            }

            // Delivering null still completes the load once the listener has seen the errors.
            deliverResult(null);
        } else {
            // On a 401 no result is delivered at all and the session manager takes over.
            SessionManager.INSTANCE.showRegistrationActivity(SessionManager.TerminateReason.EXPIRED);
        }
    }

    private class InnerResponseListener implements OnNetworkResponseListener<D> {

        @Override
        public void onResponse(final D response, final NetworkResponseParams responseParams) {

            // Only target types that extend RemoteResponse are verified, and this happens before
            // any subclass sees the response.
            if (RemoteResponse.class.isAssignableFrom(mCls)) {

                ((RemoteResponse) response).verify();
            }

            onNetworkResponse(response, responseParams.getHeaders());
        }

        @Override
        public void onErrorResponse(final NetworkError<D> networkError) {
            onNetworkError(ErrorsHelper.getErrors(networkError));
        }
    }
}

/*
 * Loader base that fetches one network request through a NetworkCommunicator and delivers the
 * decoded result. Each forced load sends the request from createNetworkRequest to the URL from
 * getUrl, decoding into the given class with getGson. That request is cached until cancelLoad
 * clears it. Successes call onNetworkResponse, which by default delivers the result, and failures
 * go to onNetworkError.
 */
package nz.co.belrirex.communication.loaders;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;

import java.util.Map;

import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public abstract class NetworkLoader<D> extends BaseLoader<D> {

	private final NetworkCommunicator mNetworkCommunicator;
	private OnNetworkResponseListener<D> mListener;
	/**
	 * Built once and reused by every load until cancelLoad cancels and clears it, so the next load
	 * builds a new one.
	 */
	private volatile NetworkRequest mRequest;
	private final Class<D> mCls;

	public NetworkLoader(Context context, RequestQueue requestQueue, Class<D> cls) {
		super(context);
		mCls = cls;
		mNetworkCommunicator = new NetworkCommunicator(requestQueue);
		mListener = new InnerResponseListener();
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		mNetworkCommunicator.executeRequest(getUrl(), getNetworkRequest(), mListener, mCls, getGson());
	}

	@Override
	public boolean cancelLoad() {
		boolean success;
		// With a cached request, cancelling it counts as success and the base loader's cancelLoad
		// is not called.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
			success = true;
		} else {
			success = super.cancelLoad();
		}
		return success;
	}

	/**
	 * Returns a fresh default Gson on each load unless a subclass overrides it.
	 */
	protected Gson getGson() {
		return new Gson();
	}

	protected abstract String getUrl();

	protected abstract NetworkRequest createNetworkRequest();

	protected void onNetworkResponse(D response, Map<String, String> headers) {
		deliverResult(response);
	}

	protected abstract void onNetworkError(NetworkError<D> error);

	private NetworkRequest getNetworkRequest() {
		if (mRequest == null) {
			mRequest = createNetworkRequest();
		}
		return mRequest;
	}

	private class InnerResponseListener implements OnNetworkResponseListener<D> {
		InnerResponseListener() {}

		@Override
		public void onResponse(D response, NetworkResponseParams responseParams) {
			// Only the response headers are passed on; the rest of the response params is dropped
			// here.
			onNetworkResponse(response, responseParams.getHeaders());
		}

		@Override
		public void onErrorResponse(NetworkError<D> responseError) {
			onNetworkError(responseError);
		}
	}
}

/*
 * Submits NetworkRequest objects to a Volley queue and routes their results to an
 * OnNetworkResponseListener. Each executeRequest wraps the listener in a VolleyRequestFuture and
 * asks VolleyRequestsFactory for a Volley request plus a text or Gson-based parser. It gives the
 * parser to the future and then enqueues the request. Requests already canceled are not queued,
 * and a cancel hook ties any later NetworkRequest.cancel to the Volley request. The debug flag and
 * debug listener are static, so every instance shares them.
 */
package nz.co.belrirex.communication;

import android.content.Context;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

public class NetworkCommunicator {

	public static final String TAG = NetworkCommunicator.class.getSimpleName();

	/**
	 * This flag is static and so applies process-wide; this class only stores and returns it.
	 */
	private static boolean sDebug = false;
	private static DebugListener sListener = null;

	private final RequestQueue mRequestQueue;

	/**
	 * Builds a new Volley queue from the context; the other constructor lets several communicators
	 * use one queue.
	 */
	public NetworkCommunicator(Context context) {
		this(Volley.newRequestQueue(context));
	}

	public NetworkCommunicator(RequestQueue requestQueue) {
		mRequestQueue = requestQueue;
	}

	public void executeRequest(String url, NetworkRequest request, OnNetworkResponseListener<String> listener) {
		VolleyRequestFuture<String> listenerFuture = new VolleyRequestFuture<String>(listener);
		Pair<Request<String>, NetworkResponseParser<String>> pair =
				VolleyRequestsFactory.createRequestWithTextResponse(url, request, listenerFuture, listenerFuture, listenerFuture);
		// The parser is set before queueing, so it is in place by the time the queue delivers a
		// result.
		listenerFuture.setNetworkResponseParser(pair.second);
		addRequestToQueue(request, pair.first);
	}

	public <TResponse> void executeRequest(String url, NetworkRequest request,
										   OnNetworkResponseListener<TResponse> listener, Class<TResponse> classOfT) {
		// Uses a new default Gson to decode the response body into classOfT.
		executeRequest(url, request, listener, classOfT, GsonUtils.getDefaultSerializer());
	}

	public <TResponse> void executeRequest(String url, NetworkRequest request,
										   OnNetworkResponseListener<TResponse> listener, Class<TResponse> classOfT,
										   Gson responseDeserializer) {
		VolleyRequestFuture<TResponse> listenerFuture = new VolleyRequestFuture<TResponse>(listener);
		Pair<Request<TResponse>, NetworkResponseParser<TResponse>> pair =
				VolleyRequestsFactory.createRequestWithJsonResponse(url, request, listenerFuture, listenerFuture, listenerFuture, classOfT, responseDeserializer);
		listenerFuture.setNetworkResponseParser(pair.second);
		addRequestToQueue(request, pair.first);
	}

	private void addRequestToQueue(NetworkRequest networkRequest, Request<?> volleyRequest) {
		// A request that was canceled before this point is never added to the queue.
		if (!networkRequest.isCanceled()) {
			// The hook is installed before queueing and replaces any earlier one, so a later
			// cancel() also cancels this Volley request.
			networkRequest.setOnNetworkRequestCanceledListener(new InnerNetworkRequestCanceledListener(volleyRequest));
			mRequestQueue.add(volleyRequest);
		}
	}

	private static class InnerNetworkRequestCanceledListener implements NetworkRequest.OnNetworkRequestCanceledListener {
		private final Request<?> mVolleyRequest;

		public InnerNetworkRequestCanceledListener(Request<?> volleyRequest) {
			mVolleyRequest = volleyRequest;
		}

		@Override
		public void onNetworkRequestCanceled() {
			mVolleyRequest.cancel();
		}
	}

	public static void setDebug(boolean inDebug) {
		sDebug = inDebug;
	}

	public static boolean isDebug() {
		return sDebug;
	}

	public static DebugListener getDebugListener() {
		// Falls back to the logcat printer when no listener is set; passing null to
		// setDebugListener restores that default.
		return sListener == null ? DefaultDebugListener.INSTANCE : sListener;
	}

	public static void setDebugListener(DebugListener listener) {
		sListener = listener;
	}
}

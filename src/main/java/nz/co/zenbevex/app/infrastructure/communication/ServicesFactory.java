/*
 * Holds the app-wide Volley request queue and the Context used for connectivity checks and error
 * strings, as the single INSTANCE of an enum. The queue is built on first use over a custom HTTP
 * stack and a cache that stores nothing, so every request goes to the network. The static
 * createNetworkRequest overloads wrap a JSON payload, a form map, a string or no body in request
 * objects that share one timeout and retry setting. setContext must run before checkErrorMessage
 * or isInternetConnectionAlive, since both read the stored Context.
 */
package nz.co.zenbevex.app.infrastructure.communication;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

import java.util.Map;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.helpers.ConnectivityHelper;
import nz.co.zenbevex.app.infrastructure.helpers.GsonHelper;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.belrirex.communication.NetworkEmptyRequest;
import nz.co.belrirex.communication.NetworkFormsRequest;
import nz.co.belrirex.communication.NetworkJsonRequest;
import nz.co.belrirex.communication.NetworkJsonRequestParams;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkStringRequest;

/**
 * ServicesFactory
 * 
 * Enum Singleton + Factory
 */
public enum ServicesFactory {
    INSTANCE;

    /**
     * Set through setContext and read by the connectivity and error message methods; it stays null
     * until setContext is called.
     */
    private Context mContext;

    private RequestQueue mRequestQueue;

    public Context getContext() {
        return mContext;
    }

    public RequestQueue getRequestQueue() {
        // Creates the queue lazily on the first call. The second null check inside the lock stops
        // two threads that both saw null from each building and starting a queue.
        if (mRequestQueue == null) {
            synchronized (this) {
                if (mRequestQueue == null) {
                    mRequestQueue = newRequestQueue();
                }
            }
        }
        return mRequestQueue;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private static RequestQueue newRequestQueue() {
        HttpStack stack;
        stack = new CustomHurlStack();

        Network network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new StubCache(), network);
        // Starting the queue launches its cache and network dispatcher threads; without this call,
        // requests added to the queue would never be sent.
        queue.start();
        return queue;
    }

    /**
     * Cache whose get always returns null and whose writes are all discarded, so Volley treats
     * every lookup as a miss and keeps no response.
     */
    private static class StubCache implements Cache {
        @Override
        public Entry get(String key) {
            return null;
        }

        @Override
        public void initialize() {
            // do nothing.
        }

        @Override
        public void invalidate(String key, boolean fullExpire) {
            // do nothing
        }

        @Override
        public void put(String key, Entry entry) {
            // do nothing
        }

        @Override
        public void remove(String key) {
            // do nothing
        }

        @Override
        public void clear() {
            // do nothing
        }
    }

    public String checkErrorMessage() {
        String errorMessage = "";
        // Picks the message by connectivity: when a connection is present, the failure is put down
        // to the server; otherwise the no-connection text is returned.
        if (isInternetConnectionAlive()) {
            errorMessage = mContext.getString(R.string.server_is_not_responding);
        } else {
            errorMessage = mContext.getString(R.string.no_internet_connection);
        }

        return errorMessage;
    }

    public boolean isInternetConnectionAlive() {
        // Starts as true, so only a result that contains every bit of NO_NETWORK_CONNECTION
        // reports no connection, and a partial match still counts as alive.
        boolean isInternetConnectionAlive = true;
        int result = ConnectivityHelper.isNetworkConnectionAvailable(mContext);

        // both low flag bits set means no usable connection
        if ((result & ConnectivityHelper.Result.NO_NETWORK_CONNECTION) == ConnectivityHelper.Result.NO_NETWORK_CONNECTION) {
            isInternetConnectionAlive = false;
        }
        return isInternetConnectionAlive;
    }


    // Create a Network Json Request
    public static <T> NetworkJsonRequest<T> createNetworkRequest(T payload, NetworkRequestParams.Method method) {
        // JSON requests get a serializer from GsonHelper.newInstance() before the shared timeout
        // and retry limits are applied.
        NetworkJsonRequestParams params = new NetworkJsonRequestParams(method).setSerializer(GsonHelper.newInstance());
        configureNetworkRequestParams(params);
        return new NetworkJsonRequest<>(payload, params);
    }

    // Create a Network Empty Request
    public static NetworkEmptyRequest createNetworkRequest(NetworkRequestParams.Method method) {
        NetworkRequestParams params = new NetworkRequestParams(method);
        configureNetworkRequestParams(params);
        return new NetworkEmptyRequest(params);
    }

    // Create a Network Form Request
    public static NetworkFormsRequest createNetworkRequest(Map<String, String> forms, NetworkRequestParams.Method method) {
        // The overload is chosen by argument type: a Map picks this form request, a String picks
        // the string request below, and any other object falls to the generic JSON overload.
        NetworkRequestParams params = new NetworkRequestParams(method);
        configureNetworkRequestParams(params);
        return new NetworkFormsRequest(forms, params);
    }

    // Create a Network String Request
    public static NetworkStringRequest createNetworkRequest(String string, NetworkRequestParams.Method method) {
        NetworkRequestParams params = new NetworkRequestParams(method);
        configureNetworkRequestParams(params);
        return new NetworkStringRequest(string, params);
    }

    // Configure NetworkRequestParams
    private static void configureNetworkRequestParams(NetworkRequestParams networkRequestParams) {
        // Every request built by these factories gets the same timeout and retry count from
        // Constants, so changing them here changes all four request kinds.
        networkRequestParams.setTimeoutMs(Constants.CONNECTION_TIMEOUT);
        networkRequestParams.setMaxRetries(Constants.MAX_RETRIES);
    }
}

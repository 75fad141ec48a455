/*
 * Request params that also carry the Gson used to serialize a JSON body, settable by chaining.
 */
package nz.co.belrirex.communication;

import com.google.gson.Gson;

public class NetworkJsonRequestParams extends NetworkRequestParams {

	private Gson mSerializer;

	public NetworkJsonRequestParams(Method method) {
		super(method);
	}

	public NetworkJsonRequestParams setSerializer(Gson serializer) {
		mSerializer = serializer;
		return this;
	}

	Gson getSerializer() {
		// Falls back lazily to a default Gson and caches it, so repeated calls reuse one instance.
		if (mSerializer == null) {
			mSerializer = GsonUtils.getDefaultSerializer();
		}
		return mSerializer;
	}
}

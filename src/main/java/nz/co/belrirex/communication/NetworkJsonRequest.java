/*
 * Sends a string request whose body is the payload serialized to JSON with the params' Gson,
 * labelled as UTF-8 JSON; without params it defaults to POST.
 */
package nz.co.belrirex.communication;

import com.google.gson.Gson;

public class NetworkJsonRequest<TPayload> extends NetworkStringRequest {

	public NetworkJsonRequest(TPayload payload) {
		this(payload, new NetworkJsonRequestParams(NetworkRequestParams.Method.POST));
	}

	public NetworkJsonRequest(TPayload payload, NetworkJsonRequestParams params) {
		// The payload is serialized once here, so changes made to the payload object afterwards
		// are not sent.
		super(encodeJson(payload, params.getSerializer()), params);
	}

	private static <TRequest> String encodeJson(TRequest requestPayload, Gson gson) {
		return gson.toJson(requestPayload);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=UTF-8";
	}
}

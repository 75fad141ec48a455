/*
 * Represents a request with no body: GET unless another method or params are given, with an empty
 * content type and a null body.
 */
package nz.co.belrirex.communication;

public class NetworkEmptyRequest extends NetworkRequest {

	public NetworkEmptyRequest() {
		this(NetworkRequestParams.Method.GET);
	}

	public NetworkEmptyRequest(NetworkRequestParams.Method method) {
		this(new NetworkRequestParams(method));
	}

	public NetworkEmptyRequest(NetworkRequestParams params) {
		super(params);
	}

	@Override
	public String getBodyContentType() {
		return "";
	}

	@Override
	public byte[] getBody() {
		return null;
	}
}

/*
 * Per-request settings: the HTTP method, fixed at construction, plus timeout, retry count and
 * backoff multiplier. Each of the last three has a default and a chainable setter.
 */
package nz.co.belrirex.communication;

public class NetworkRequestParams {

	public enum Method {
		GET,
		POST,
		PUT,
		DELETE,
		HEAD,
		OPTIONS,
		TRACE,
		PATCH
	}

	public static final int DEFAULT_TIMEOUT_MS = 2500;

	public static final int DEFAULT_MAX_RETRIES = 1;

	public static final float DEFAULT_BACKOFF_MULT = 1f;

	private final Method mMethod;

	private int mTimeoutMs = DEFAULT_TIMEOUT_MS;

	private int mMaxRetries = DEFAULT_MAX_RETRIES;

	private float mBackoffMult = DEFAULT_BACKOFF_MULT;

	public NetworkRequestParams(Method method) {
		mMethod = method;
	}

	public Method getMethod() {
		return mMethod;
	}

	public int getTimeoutMs() {
		return mTimeoutMs;
	}

	/**
	 * There is no range check, so zero or negative values are stored as given.
	 */
	public NetworkRequestParams setTimeoutMs(int timeoutMs) {
		mTimeoutMs = timeoutMs;
		return this;
	}

	public int getMaxRetries() {
		return mMaxRetries;
	}

	public NetworkRequestParams setMaxRetries(int maxRetries) {
		mMaxRetries = maxRetries;
		return this;
	}

	public float getBackoffMult() {
		return mBackoffMult;
	}

	public NetworkRequestParams setBackoffMult(float backoffMult) {
		mBackoffMult = backoffMult;
		return this;
	}
}

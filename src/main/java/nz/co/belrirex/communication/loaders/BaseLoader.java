package nz.co.belrirex.communication.loaders;

import android.content.Context;
import android.support.v4.content.Loader;

/**
 * Keeps the last delivered result, so a restarted loader hands it back without loading again.
 */
public abstract class BaseLoader<D> extends Loader<D> {

	private D mResult;

	public BaseLoader(Context context) {
		super(context);
	}

	/**
	 * A null result is not kept apart from no result, so a loader that delivered null loads
	 * again on its next start.
	 */
	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		} else {
			forceLoad();
		}
	}

	/**
	 * The result is always kept, but handed on only while the loader is started.
	 */
	@Override
	public void deliverResult(D data) {
		mResult = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mResult = null;
	}
}

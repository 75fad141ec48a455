/*
 * Listener that receives the View of the transfer option the user tapped.
 */
package nz.co.zenbevex.app.infrastructure.callbacks;

import android.view.View;

public interface ITransferOptionsCallback {
	public void onTransferOptionClicked(View v);
}

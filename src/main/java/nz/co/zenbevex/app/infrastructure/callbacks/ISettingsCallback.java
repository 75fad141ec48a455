/*
 * Listener for settings item taps. It returns a boolean to the fragment that calls it.
 */
package nz.co.zenbevex.app.infrastructure.callbacks;

import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.ui.settings.SettingMenuItem;

public interface ISettingsCallback {
	public boolean onSettingItemClicked(BaseFragment sender, SettingMenuItem item);
}

/*
 * Lists the settings menu entries, and gives each one a title string resource, an icon drawable
 * and a flag for whether its row shows a switch. Of the four entries, only PIN_ON_OFF sets the
 * flag.
 */
package nz.co.zenbevex.app.ui.settings;

import nz.co.zenbevex.app.R;

public enum SettingMenuItem {
    CHANGE_PIN(R.string.change_pin, R.drawable.settings_pin_selector, false),
    PIN_ON_OFF(R.string.pin_on_off, R.drawable.settings_pin_on_off, true),
    TERMS(R.string.terms_menu_title, R.drawable.settings_terms, false),
    CONTACT_US(R.string.contact_us_menu_title, R.drawable.settings_location, false);

    private final int mTextId;
    private final int mIconId;
    private final boolean mShowSwitch;

    SettingMenuItem(int textId, int iconId, boolean showSwitch) {
        mTextId = textId;
        mIconId = iconId;
        mShowSwitch = showSwitch;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getIconId() {
        return mIconId;
    }

    public boolean isShowSwitch() {
        return mShowSwitch;
    }
}

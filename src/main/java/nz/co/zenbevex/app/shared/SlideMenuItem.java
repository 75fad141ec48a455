/*
 * Describes each side-menu entry with a menu id, an icon, a tab icon and either a fixed string
 * resource or settable text. The constructor chosen decides mutability: mutable entries take their
 * text from setText, and the others resolve mTextId through a Context. Each enum constant exists
 * once per process, so text set on one is seen everywhere.
 */
package nz.co.zenbevex.app.shared;

import android.content.Context;

import nz.co.zenbevex.app.R;

/**
 * Class that represents item in a side menu list.
 * 
 */
public enum SlideMenuItem {
	/**
	 * These are mutable entries: mTextId stays 0, and getText returns null until setText is
	 * called.
	 */
	ACCOUNTS(Constants.Menu.ACCOUNTS, R.drawable.navic_accounts, R.drawable.navic_accounts_tab, true),

	PAY_TRANSFER(Constants.Menu.PAY_TRANSFER, R.drawable.navic_transfer, R.drawable.navic_transfer_tab, true),

	MESSAGES(Constants.Menu.MESSAGES, R.drawable.navic_message, true),

	/**
	 * These entries share the Settings id that ApplicationSharedData always adds.
	 */
	TERMS(Constants.Menu.SETTINGS, R.drawable.navic_tc, R.string.terms_menu_title),

	LOCATIONS(Constants.Menu.SETTINGS, R.drawable.navic_location, R.string.locations_menu_title),

	CONTACT_US(Constants.Menu.SETTINGS, R.drawable.navic_contact, R.string.contact_us_menu_title),

	SETTINGS(Constants.Menu.SETTINGS, R.drawable.navic_settings, R.drawable.navic_settings_tab, R.string.settings_menu_title),

	/**
	 * Resolves to the three-argument constructor with a boolean, giving icon 0, no text resource
	 * and an immutable item.
	 */
	DIVIDER(Constants.Menu.SETTINGS, 0, false);


	/**
	 * Icon's resource id.
	 */
	private final int mIconId;
	
	/**
	 * Tab's Icon's resource id.
	 */
	private final int mTabIconId;

	/**
	 * Flag indicating whether item is mutable.
	 */
	private final boolean mMutable;

	/**
	 * Text's resource id.
	 */
	private final int mTextId;

	/**
	 * Text of a mutable item.
	 */
	private String mText;
	
	/**
	 * Menu item ID.
	 */
	private final String mMenuId;

	/**
	 * Creates an instance of the class with the given mutability.
	 * 
	 * 
	 * @param iconId
	 *            icon resource id.
	 */
	SlideMenuItem(String menuID, int iconId, boolean mutable) {
		// No separate tab icon is given, so the same icon serves both the list and the tab.
		mMenuId = menuID;
		mTabIconId = iconId;
		mIconId = iconId;
		mMutable = mutable;
		mTextId = 0;
	}
	
	/**
	 * Creates an instance of the class with the given mutability.
	 * 
	 * @param iconId
	 *            icon resource id.
	 */
	SlideMenuItem(String menuID, int iconId, int tabIconId, boolean mutable) {
		mMenuId = menuID;
		mTabIconId = tabIconId;
		mIconId = iconId;
		mMutable = mutable;
		mTextId = 0;
	}
	
	/**
	 * Creates an immutable instance of the class.
	 * 
	 * @param iconId
	 *            icon resource id.
	 */
	SlideMenuItem(String menuID, int iconId, int textId) {
		// An int third argument selects this constructor instead of the boolean one, and the text
		// comes from the resource id.
		mMenuId = menuID;
		mTabIconId = iconId;
		mIconId = iconId;
		mMutable = false;
		mTextId = textId;
	}

	/**
	 * Creates an immutable instance of the class.
	 * 
	 * @param iconId
	 *            icon resource id.
	 */
	SlideMenuItem(String menuID, int iconId, int tabIconId, int textId) {
		mMenuId = menuID;
		mTabIconId = tabIconId;
		mIconId = iconId;
		mMutable = false;
		mTextId = textId;
	}

	/**
	 * Getter of icon resource id.

	 * @return resource id of the icon.
	 */
	public int getIconId() {
		return mIconId;
	}

	/**
	 * Getter of tab icon resource id.

	 * @return resource id of the icon.
	 */
	public int getTabIconId() {
		return mTabIconId;
	}
	
	/**
	 * Getter of text.
	 * 
	 * @return text of a mutable item, otherwise the text of the resource id.
	 */
	@SuppressWarnings("javadoc")
	public String getText(Context context) {
		// Mutable items return the stored text; the others look up mTextId, so the Context is
		// needed only for immutable items.
		return mMutable ? mText : context.getString(mTextId);
	}

	/**
	 * Setter of text.
	 * 
	 * @param text
	 *            text to be associated with the menu item.
	 */
	@SuppressWarnings("javadoc")
	public void setText(String text) {
		// Calls on immutable items are ignored, which keeps their text tied to the resource.
		if (mMutable) {
			mText = text;
		}
	}

	/**
	 * Getter of text resource id.
	 * 
	 * @return resource id of the text.
	 */
	@SuppressWarnings("javadoc")
	public int getTextId() {
		return mTextId;
	}

	/**
	 * Checks if item is mutable.
	 * 
	 * @return <code>true</code> if item is mutable, otherwise
	 *         <code>false</code>.
	 */
	public boolean isMutable() {
		return mMutable;
	}

	/**
	 * Menu item ID
	 * 
	 */
	public String getMenuId() {
		return mMenuId;
	}
}

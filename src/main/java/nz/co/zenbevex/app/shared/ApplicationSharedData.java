/*
 * Holds process-wide state in one enum constant: the general mobile data and a menu tree.
 * setMenuStructure flattens the tree into an id-to-description map, and isMenuEnabled and
 * getMenuDescription answer from that map as of the latest call.
 */
package nz.co.zenbevex.app.shared;

import java.util.HashMap;
import java.util.Map;

import nz.co.zenbevex.app.infrastructure.models.GeneralMobileData;
import nz.co.zenbevex.app.infrastructure.models.MenuItemData;

/**
 * Class that manages data for the whole application. Singleton.
 * 
 */
public enum ApplicationSharedData {
	INSTANCE;
	
	/**
	 * Flat view of the menu tree, keyed by menu id; a later item with a repeated id overwrites the
	 * earlier description.
	 */
	private final Map<String,String> mMenuStructureHashMap = new HashMap<String, String>();
	private GeneralMobileData mGeneralData;
    private MenuItemData mMenuStructure;


    public GeneralMobileData getGeneralData() {
		return mGeneralData;
	}

	public void setGeneralData(GeneralMobileData generalData) {
		this.mGeneralData = generalData;
	}

    /**
     * Setter of menu structure
     *
     * @param menuStructure menu structure
     */
    public void setMenuStructure(MenuItemData menuStructure) {
        this.mMenuStructure = menuStructure;
        // Cleared first so that ids from a previous structure do not stay enabled.
        mMenuStructureHashMap.clear();
        //Putting all in
		prepareMenuHashMap(mMenuStructure);
        //Forcing to add settings
		if (!mMenuStructureHashMap.containsKey(SlideMenuItem.SETTINGS.getMenuId())){
			// Once this method returns, Settings is present even when the tree lacks it.
			mMenuStructureHashMap.put(SlideMenuItem.SETTINGS.getMenuId(), "Settings");
		}
    }

    /**
     * Getter of menu structure
     *
     * @return menu structure
     */
    public MenuItemData getMenuStructure() {
        return mMenuStructure;
    }

	/**
	 * Finds out if menu is available
	 * @param menuId ID of the menu
	 * @return true if menu is available
	 */
	public boolean isMenuEnabled(String menuId) {
		return mMenuStructureHashMap.containsKey(menuId);
	}

	/**
	 * Get description for a menu
	 * @param menuId ID of the menu
	 * @return description of a menu ID
	 */
	public String getMenuDescription(String menuId){
		return mMenuStructureHashMap.get(menuId);
	}

	/**
	 * Preparing linear structure from menu items
	 */
	private void prepareMenuHashMap(MenuItemData menuItem){
		// Depth-first: the node itself, then each child in order; a null child list marks a leaf.
		mMenuStructureHashMap.put(menuItem.getId(), menuItem.getDescription());
		if (menuItem.getSubMenuItems() != null){
			for (MenuItemData menuItemData : menuItem.getSubMenuItems()){
				prepareMenuHashMap(menuItemData);
			}
		}
	}
}

/*
 * One node of a menu tree, with an id, a description and child nodes under "menuList"; the child
 * list is null when that key is absent.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuItemData
{
    @SerializedName("id")
    private String mId;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("menuList")
    private List<MenuItemData> mSubMenuItems;

    public String getId()
    {
        return mId;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public List<MenuItemData> getSubMenuItems()
    {
        return mSubMenuItems;
    }
}

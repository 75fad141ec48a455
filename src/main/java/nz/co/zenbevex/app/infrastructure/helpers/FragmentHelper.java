package nz.co.zenbevex.app.infrastructure.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import nz.co.zenbevex.app.R;

/**
 * Lookups return null both when no fragment matches and when the found fragment is of another
 * class, so callers cannot tell these cases apart.
 */
public final class FragmentHelper {
    /**
     * Get fragment by id in main frame and check it to be instance of desired class
     *
     * @param fm    the FragmentManager where we look for fragment
     * @param clazz the class for desired fragment
     * @param <T>   type of desired fragment
     * @return fragment with desired class type by given id from desired fragment manager
     */
    public static <T extends Fragment> T getFragment(FragmentManager fm, Class<T> clazz) {
        // Uses R.id.content as the default container id.
        return getFragment(fm, clazz, R.id.content);
    }

    /**
     * Get fragment by id and check it to be instance of desired class
     *
     * @param fm    the FragmentManager where we look for fragment
     * @param clazz the class for desired fragment
     * @param id    the id of target fragment
     * @param <T>   type of desired fragment
     * @return fragment with desired class type by given id from desired fragment manager
     */
    public static <T extends Fragment> T getFragment(FragmentManager fm, Class<T> clazz, int id) {
        Fragment fmFragment = fm.findFragmentById(id);
        // isInstance accepts subclasses of clazz too, so the unchecked cast below cannot fail.
        if (fmFragment != null && !clazz.isInstance(fmFragment)) {
            fmFragment = null;
        }

        return (T) fmFragment;
    }

    /**
     * Get fragment by tag and check it to be instance of desired class
     *
     * @param fm    the FragmentManager where we look for fragment
     * @param clazz the class for desired fragment
     * @param tag   the tag of target fragment
     * @param <T>   type of desired fragment
     * @return fragment with desired class type by given tag from desired fragment manager
     */
    public static <T extends Fragment> T getFragmentByTag(FragmentManager fm, Class<T> clazz, String tag) {
        Fragment fmFragment = fm.findFragmentByTag(tag);
        // Same class check as the id lookup; a tag shared by fragments of different classes yields
        // null for the mismatch.
        if (fmFragment != null && !clazz.isInstance(fmFragment)) {
            fmFragment = null;
        }

        return (T) fmFragment;
    }
}

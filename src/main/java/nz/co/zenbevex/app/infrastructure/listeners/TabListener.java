package nz.co.zenbevex.app.infrastructure.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import nz.co.zenbevex.app.R;

/**
 * Shows one host fragment per action-bar tab in R.id.content: the fragment is created or
 * re-attached when its tab is selected and detached when the tab is left.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

    private final FragmentActivity mActivity;
    private final String mTag;
    private final Class<T> mClass;

    private Fragment mFragment;

    public TabListener(FragmentActivity activity, String tag, Class<T> clz) {
        mActivity = activity;
        mTag = tag;
        mClass = clz;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A fragment restored by the fragment manager is found by its tag and reused.
        mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);

        if (mFragment == null) {
            mFragment = Fragment.instantiate(mActivity, mClass.getName());
            ft.add(R.id.content, mFragment, mTag);
        } else {
            ft.attach(mFragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.detach(mFragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Nothing to do.
    }
}

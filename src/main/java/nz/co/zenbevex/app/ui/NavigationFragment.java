package nz.co.zenbevex.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.NavigationAdapter;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.SlideMenuItem;

/**
 * The phone's navigation drawer: lists the menu items the loaded menu enables and reports the
 * chosen one to the activity through NavigationCallbacks.
 */
public class NavigationFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Drawer order; the divider separates the sections from the entries under the Settings id.
     */
    private final static List<SlideMenuItem> sAvailableMenuItems = new ArrayList<SlideMenuItem>();
    static
    {
        sAvailableMenuItems.add(SlideMenuItem.ACCOUNTS);
        sAvailableMenuItems.add(SlideMenuItem.PAY_TRANSFER);
        sAvailableMenuItems.add(SlideMenuItem.MESSAGES);
        sAvailableMenuItems.add(SlideMenuItem.DIVIDER);
        sAvailableMenuItems.add(SlideMenuItem.TERMS);
        sAvailableMenuItems.add(SlideMenuItem.LOCATIONS);
        sAvailableMenuItems.add(SlideMenuItem.CONTACT_US);
        sAvailableMenuItems.add(SlideMenuItem.SETTINGS);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(SlideMenuItem menuItem);
    }

    private NavigationCallbacks mCallbacks;
    private NavigationAdapter mAdapter;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    public NavigationFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer toggle receives the home button through the fragment's options menu.
        setHasOptionsMenu(true);

        List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
        for (SlideMenuItem menuItem : sAvailableMenuItems) {
            String menuId = menuItem.getMenuId();
            if (ApplicationSharedData.INSTANCE.isMenuEnabled(menuId)) {
                // Mutable items are labelled with the description of the loaded menu.
                if (menuItem.isMutable()) {
                    menuItem.setText(ApplicationSharedData.INSTANCE.getMenuDescription(menuId));
                }
                items.add(menuItem);
            }
        }

        mAdapter = new NavigationAdapter(getActivity(), items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(this);

        return mDrawerListView;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * It also selects the first item, so that the activity shows its first content.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The activity builds another options menu while the drawer is open.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Synced once the drawer layout has restored its state, so the indicator matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        selectItem(0);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mFragmentContainerView);

        mCallbacks.onNavigationDrawerItemSelected(mAdapter.getItem(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle opens or closes the drawer when the home button is pressed.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}

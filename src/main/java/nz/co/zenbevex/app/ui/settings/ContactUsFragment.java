/*
 * Loads contact details through a loader that is started in onCreate, fills an expandable list
 * with them, expands every group, and crossfades from the spinner to the list once loading ends.
 * The adapter is created in onCreate, before any view exists, so it is ready when wireControls
 * attaches it to the list. Tapping a child reads the child's contact type from the row view's tag
 * and its value from the adapter. It then opens the dialer, an email chooser or a browser with
 * that value.
 */
package nz.co.zenbevex.app.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.adapters.ContactUsAdapter;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.UiHelper;
import nz.co.zenbevex.app.infrastructure.loaders.ContactUsLoader;
import nz.co.zenbevex.app.infrastructure.models.ContactUsDetails;
import nz.co.zenbevex.app.infrastructure.models.ContactUsResponseData;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class ContactUsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ContactUsResponseData>, ExpandableListView.OnChildClickListener {

    private ContactUsAdapter mAdapter;
    private ExpandableListView mListView;
    private View mLoadingView;
    private int mShortAnimationDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached once so every crossfade uses the platform's short animation duration.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        init();
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so the layout is added straight into the container and no view
        // needs to be returned.
        View view = inflater.inflate(R.layout.fragment_contact_us, container, true);

        wireControls(view, savedInstanceState);
    }

    private void init() {
        mAdapter = new ContactUsAdapter(getActivity());

        // restartLoader with id 0 drops any earlier loader with that id, so each creation of the
        // fragment fetches the details again; results arrive in onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void wireControls(View view, Bundle savedInstanceState) {
        mListView = (ExpandableListView)view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning true consumes group clicks, so the groups expanded after loading can't
                // be collapsed by tapping their headers.
                return true;
            }
        });
        mListView.setOnChildClickListener(this);

        mLoadingView = view.findViewById(R.id.loading_spinner);
    }

    /**
     * With animate false the spinner is hidden at once and the list shown without a transition.
     */
    private void showList(boolean animate) {
        if (animate) {
            UiHelper.crossfade(mListView, mLoadingView, mShortAnimationDuration);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<ContactUsResponseData> onCreateLoader(int id, Bundle bundle) {
        return new ContactUsLoader(getActivity(), ServicesFactory.INSTANCE.getRequestQueue(), getOnErrorsListener());
    }

    @Override
    public void onLoadFinished(Loader<ContactUsResponseData> loader, ContactUsResponseData response) {
        // A null response leaves the adapter untouched, but the spinner is still swapped for the
        // list below.
        if (response != null) {
            // prepare() runs before the details are read and handed to the adapter.
            response.prepare();
            mAdapter.setItems(response.getDetails());

            // The group count comes from the adapter after setItems, so every loaded group is
            // expanded.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                expandGroup(i);
            }
        }

        showList(true);
    }

    @Override
    public void onLoaderReset(Loader<ContactUsResponseData> loader) {

    }

    @SuppressWarnings("deprecation")
    private void expandGroup(int groupPos) {
        // The two-argument expandGroup with animate false exists only from API 14; older devices
        // fall back to the single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mListView.expandGroup(groupPos);
        } else {
            mListView.expandGroup(groupPos, false);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        final ContactUsDetails.ContactType type = (ContactUsDetails.ContactType)view.getTag();
        final String value = mAdapter.getChild(groupPosition, childPosition);

        boolean handled = true;
        switch (type) {
            case PHONE:
                dialNumber(value);
                break;
            case EMAIL:
                writeEmail(value);
                break;
            case URL:
                openBrowser(value);
                break;
            default:
                // Unknown types return false, so the list applies its default child-click
                // handling.
                handled = false;
        }

        return handled;
    }

    private void writeEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);

        emailIntent.setData(Uri.parse("mailto:" + email));
        // The chooser lets the user pick which email app handles the mailto: URI built from the
        // address.
        startActivityWithoutLoginInfo(Intent.createChooser(emailIntent, "Choose an Email client:"));
    }

    private void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // stripSeparators drops formatting such as spaces and dashes, so "09 123-4567" becomes
        // "tel:091234567"; ACTION_DIAL only fills in the dialer and places no call.
        intent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(number)));

        startActivityWithoutLoginInfo(intent);
    }

    private void openBrowser(String uri) {
        // Any exception raised while parsing the URI or starting the activity is printed and
        // swallowed, so a bad link doesn't end the screen.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivityWithoutLoginInfo(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

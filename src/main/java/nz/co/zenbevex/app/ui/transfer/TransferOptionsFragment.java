/*
 * Shows a grid of transfer option buttons, one per entry in a static table, keeping only those
 * whose menu entry is enabled in the shared application data and labelling each with that entry's
 * description. Button sizes depend on the measured size of the fragment's view, so sizing waits
 * for the first global layout pass and runs once. Clicks are forwarded to the host through
 * ITransferOptionsCallback, which is a no-op stub while detached.
 */
package nz.co.zenbevex.app.ui.transfer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.callbacks.ITransferOptionsCallback;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.belrirex.widgets.buttons.ImageTextButton;

public class TransferOptionsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled once in the static block and shared by all instances; each entry pairs a button id in
     * the layout with its menu key, and the list order is the order the buttons are processed.
     */
    private static final List<ButtonHolder> sItems = new ArrayList<ButtonHolder>();
    /**
     * No-op so mCallback is never null when the host does not implement the interface or the
     * fragment is detached.
     */
    private static final ITransferOptionsCallback StubCallback = new ITransferOptionsCallback() {
        @Override
        public void onTransferOptionClicked(View button) {}
    };

    private GridLayout mGridLayout;
    private ITransferOptionsCallback mCallback = StubCallback;

    public static class ButtonHolder {
        private final int mButtonId;
        private final String mMenuId;
        private final int mIconId;

        public ButtonHolder(final int buttonId, final String menuId, final int iconId) {
            mButtonId = buttonId;
            mMenuId = menuId;
            mIconId = iconId;
        }

        public int getButtonId() {
            return mButtonId;
        }

        public String getMenuId() {
            return mMenuId;
        }

        public int getIconId() {
            return mIconId;
        }
    }

    static {
        sItems.add(new ButtonHolder(R.id.tr_opts_between_accounts, Constants.Menu.TRANSFER, R.drawable.main_transfer_screentransfer));
        sItems.add(new ButtonHolder(R.id.tr_opts_pay_anyone, Constants.Menu.PAY_ANYONE, R.drawable.main_transfer_screenpay_anyone));
        sItems.add(new ButtonHolder(R.id.tr_opts_automatic_payment, Constants.Menu.AUTOMATIC_PAYMENT, R.drawable.main_transfer_screenautomatic));
        sItems.add(new ButtonHolder(R.id.tr_opts_save_payee, Constants.Menu.PAYEES, R.drawable.main_transfer_screenadd_payee));
        sItems.add(new ButtonHolder(R.id.tr_opts_upcoming_payments, Constants.Menu.UPCOMING, R.drawable.main_transfer_screenup_payments));
        sItems.add(new ButtonHolder(R.id.tr_opts_pending_payments, Constants.Menu.PENDING, R.drawable.main_transfer_screenpending_payments));
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container rather than the inflated layout,
        // so wireControls searches for the grid from the container.
        final View view = inflater.inflate(R.layout.fragment_transfer_options, container, true);
        wireControls(view, savedInstanceState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ITransferOptionsCallback) {
            mCallback = (ITransferOptionsCallback)activity;
        }
    }

    @Override
    public void onDetach() {
        mCallback = StubCallback;
        super.onDetach();
    }

    private void wireControls(final View view, final Bundle savedInstanceState) {
        mGridLayout = (GridLayout)view.findViewById(R.id.grid);
        final ViewTreeObserver viewTreeObserver = mGridLayout.getViewTreeObserver();
        // If the observer is not alive no listener is added, and the buttons keep their sizes from
        // the layout file.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            // Button sizes depend on the laid-out parent size, so they are set after the first layout pass
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The captured observer may have died since registration, so a fresh one is
                    // taken from the grid; removing the listener makes the sizing run only once.
                    ViewTreeObserver observer = viewTreeObserver;
                    if (!observer.isAlive()) {
                        observer = mGridLayout.getViewTreeObserver();
                    }
                    if (observer != null && observer.isAlive()) {
                        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so
                        // older platforms use the deprecated name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            observer.removeGlobalOnLayoutListener(this);
                        }
                        else {
                            observer.removeOnGlobalLayoutListener(this);
                        }
                    }

                    // The layout pass can come after the fragment is detached, and getResources in
                    // setButtonsSize needs an attached activity.
                    if (getActivity() != null) {
                        setButtonsSize();
                    }
                }
            });
        }
    }

    private void setButtonsSize() {
        Resources resources = getResources();
        final int marginHorizontal;
        final int marginVertical;

        // Hidden while buttons are resized and removed, then shown again at the end of the method.
        mGridLayout.setVisibility(View.INVISIBLE);

        // Doubled because each margin applies on both sides of a button.
        marginHorizontal = 2 * resources.getDimensionPixelSize(R.dimen.tr_opt_margin_horizontal);
        marginVertical = 2 * resources.getDimensionPixelSize(R.dimen.tr_opt_margin_vertical);

        final View parent = getView();
        final int parentWidth = parent.getWidth();
        final int parentHeight = parent.getHeight();
        // Row and column counts come from resources, so they can differ between device
        // configurations.
        final int rowsNumber = resources.getInteger(R.integer.transfer_options_rows);
        final int columnNumbers = resources.getInteger(R.integer.transfer_options_columns);

        int height;
        int width;

        if (isTablet()) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = parentHeight / 6 - 2 * marginVertical;
        }
        else {
            // Example: a 720 by 1000 pixel view with 2 columns, 3 rows and 8 pixel margins gives
            // width 720 / 2 - 16 = 344 and height 1000 / 3 - 16 = 317.
            width = parentWidth / columnNumbers - marginHorizontal;
            height = parentHeight / rowsNumber - marginVertical;
        }

        for (ButtonHolder item : sItems) {
            // Every id in sItems must be present in the layout; a missing button gives null here
            // and a NullPointerException on the next use.
            final ImageTextButton button = (ImageTextButton) parent.findViewById(item.getButtonId());

            boolean menuEnabled = ApplicationSharedData.INSTANCE.isMenuEnabled(item.getMenuId());
            button.setVisibility(menuEnabled ? View.VISIBLE : View.GONE);

            if (menuEnabled) {
                final String text = ApplicationSharedData.INSTANCE.getMenuDescription(item.getMenuId());

                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                // The smaller of the two values is used for both sides, so buttons are square; in
                // the example above each becomes 317 by 317.
                layoutParams.width = Math.min(width, height);
                layoutParams.height = Math.min(width, height);

                button.setLayoutParams(layoutParams);
                button.setOnClickListener(this);
                button.setText(text);
            }
            else {
                mGridLayout.removeView(button);
            }
        }

        mGridLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        // The clicked view is passed on so the host can tell the options apart by view id.
        mCallback.onTransferOptionClicked(view);
    }
}

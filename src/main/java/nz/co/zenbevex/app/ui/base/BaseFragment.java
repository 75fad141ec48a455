/*
 * Dialog-fragment base that hosts each subclass's views inside a shared layout with a progress
 * overlay, toggled by showProgress and hideProgress. On attach it takes the host activity as error
 * listener (required) and as IController (optional), and on detach it falls back to a do-nothing
 * stub, so getController and getOnErrorsListener never return null. Its start calls forward the
 * controller's login data to activities of this package, as BaseActivity does. A static flag can
 * replace every transition animation with a zero-length one, and showing by tag replaces an
 * earlier fragment under the same tag.
 */
package nz.co.zenbevex.app.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collection;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.helpers.InputHelper;
import nz.co.zenbevex.app.infrastructure.helpers.UiHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.LoginInfo;
import nz.co.zenbevex.app.shared.IController;
import nz.co.zenbevex.app.shared.OnErrorsListener;

/**
 * <p>A base class for all dialogs showed as a {@link DialogFragment} above current activity.
 * Provides common functionality for proper notifications about activity event like on on back pressed, done action transfers etc.</p>
 * <p>UI code of inheritor fragments should be patched to this layout frame via current activity.</p>
 * <p>Fragment supposes that its controller implements at least {@link nz.co.zenbevex.app.shared.IController}</p>
 */
public abstract class BaseFragment extends DialogFragment implements DialogInterface.OnShowListener {

    private static final String TAG = LogUtils.makeLogTag(BaseFragment.class);

    /**
     * Static, so one call to disableAnimation affects all instances in the process.
     */
    private static boolean sDisableAnimation;

    private IController mController;
    private OnErrorsListener mOnErrorsListener;

    private boolean mInProgress;

    private int mFadeAnimationDuration;
    private FrameLayout mBaseContentView;
    private View mBaseProgressView;
    private TextView mBaseProgressLabelView;

    /* Used to differ between real activity and a stub controller */
    private final StubCallback mStubCallback = new StubCallback();

    {
        // Field initializers and this block run in textual order before the constructor, so
        // mStubCallback already exists here and both references start non-null.
        mController = mStubCallback;
        mOnErrorsListener = mStubCallback;
    }

    public BaseFragment() {
    }

    public static void showAsDialog(DialogFragment fragment,
                                    FragmentManager fragmentManager,
                                    String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Any fragment already under the same tag is removed in the same transaction that shows
        // the new one, so at most one stays under each tag.
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }

        fragment.show(ft, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Neither the back key nor a touch outside dismisses the dialog; the fragment must close
        // it itself.
        Dialog result = new Dialog(getActivity(), R.style.AppTheme_Dialog);

        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);
        result.setOnShowListener(this);

        return result;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // On phones the window width is widened to match the parent once shown; tablets keep the
        // width from the theme. copyFrom keeps every other window attribute.
        if (getActivity() != null) {
            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            if (!isTablet) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(getDialog().getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                getDialog().getWindow().setAttributes(params);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_base, container, false);

        assert result != null;

        // Reused by showProgress and hideProgress as the crossfade duration.
        mFadeAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        mBaseContentView = (FrameLayout) result.findViewById(R.id.base_content);
        mBaseProgressLabelView = (TextView) result.findViewById(R.id.base_progress_label);

        mBaseProgressView = result.findViewById(R.id.base_progress);
        // Progress starts hidden; only showProgress makes it visible.
        mBaseProgressView.setVisibility(View.GONE);
        // The subclass adds its views into the base content frame, not into the container passed
        // to this method.
        onInflateView(inflater, mBaseContentView, savedInstanceState);

        return result;
    }

    public void startActivityWithoutLoginInfo(Intent intent) {
        // Skips the override below, so no login data is attached even for this package's
        // activities.
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // While detached the stub controller reports not authorized, so nothing is attached.
        if (getController().isAuthorized() && isOwnActivity(intent)) {
            intent.putExtra(BaseActivity.EXTRA_LOGIN_DATA, getController().getLoginInfo());
        }

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getController().isAuthorized() && isOwnActivity(intent)) {
            intent.putExtra(BaseActivity.EXTRA_LOGIN_DATA, getController().getLoginInfo());
        }

        super.startActivityForResult(intent, requestCode);
    }

    private boolean isOwnActivity(Intent intent) {
        Activity activity = getActivity();
        // Without a host activity there is no package manager, so the intent is treated as not
        // own.
        if (activity == null) {
            return false;
        }
        ComponentName component = intent.resolveActivity(activity.getPackageManager());
        return component != null && activity.getPackageName().equals(component.getPackageName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        attachListeners(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        detachListeners();
    }

    protected void attachListeners(Activity activity) {
        try {
            // A host that is not an OnErrorsListener fails attachment with a ClassCastException
            // naming it.
            mOnErrorsListener = (OnErrorsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnErrorsListener"); //NON-NLS
        }

        try {
            mController = (IController) activity;
        } catch (ClassCastException e) {
            // A host without IController gets the stub, which reports not authorized and no login
            // data.
            mController = mStubCallback;
        }
    }

    protected void detachListeners() {
        // Resetting both to the stub keeps calls after detach away from the old activity.
        mOnErrorsListener = mStubCallback;
        mController = mStubCallback;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (sDisableAnimation) {
            // An empty anonymous Animation with zero duration makes transitions finish at once
            // while the flag is set.
            Animation result = new Animation() {
            };
            result.setDuration(0);
            return result;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public OnErrorsListener getOnErrorsListener() {
        return mOnErrorsListener;
    }

    public IController getController() {
        return mController;
    }

    public static void disableAnimation(boolean disable) {
        sDisableAnimation = disable;
    }

    public void invalidateOptionsMenu() {
        FragmentActivity activity = getActivity();

        // Does nothing while detached.
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        if (null != getView()) {
            // The soft keyboard is hidden from whichever view has focus, so it does not stay open
            // after the fragment stops.
            View focused = getView().findFocus();
            if (null != focused) {
                InputHelper.hideKeyboard(focused);
            }
        }
        super.onStop();
    }

    public void showProgress(boolean animate) {
        showProgress(animate, null);
    }

    public void showProgress(boolean animate, int textResID) {
        // The resource id is resolved to text before delegating.
        showProgress(animate, getString(textResID));
    }

    public void showProgress(boolean animate, String text) {
        setInProgress(true);

        // Content views are disabled so they take no input while progress is shown; hideProgress
        // enables them again.
        UiHelper.enableDisableViewGroup(mBaseContentView,false);

        // Below Honeycomb the request to animate is ignored and views switch at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            animate = false;
        }

        // Null or empty text hides the label instead of showing it blank.
        if(TextUtils.isEmpty( text ) ) {
            mBaseProgressLabelView.setVisibility( View.GONE );
        } else {
            mBaseProgressLabelView.setVisibility( View.VISIBLE );
            mBaseProgressLabelView.setText( text );
        }

        if (animate) {
            UiHelper.crossfade(mBaseProgressView,
                    mBaseContentView,
                    mFadeAnimationDuration,
                    false);
        } else {
            mBaseContentView.setVisibility(View.GONE);
            mBaseProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress(boolean animate) {
        setInProgress(false);
        UiHelper.enableDisableViewGroup(mBaseContentView, true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            animate = false;
        }

        if (animate) {
            UiHelper.crossfade(mBaseContentView, mBaseProgressView, mFadeAnimationDuration);
        } else {
            mBaseContentView.setVisibility(View.VISIBLE);
            mBaseProgressView.setVisibility(View.GONE);
        }
    }

    public void show(FragmentManager fragmentManager) {
        // All fragments shown this way share TAG, so showing one replaces any other BaseFragment
        // shown with this overload.
        show(fragmentManager, TAG);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        showAsDialog(this, fragmentManager, tag);
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    protected void setInProgress(boolean inProgress) {
        // Set by showProgress and cleared by hideProgress; isInProgress reads it.
        mInProgress = inProgress;
    }

    /**
     * Called from onCreateView with the base content frame as parent; subclasses add their views
     * there.
     */
    protected abstract void onInflateView(LayoutInflater inflater,
                                          ViewGroup parent,
                                          Bundle savedInstanceState);

    /**
     * <p>A stub controller implementation which does nothing.</p>
     */
    private class StubCallback implements IController, OnErrorsListener {
        @Override
        public void setLoginInfo(LoginInfo data) {
            // No operations.
        }

        @Override
        public LoginInfo getLoginInfo() {
            // Null login data together with a false isAuthorized below keeps the start calls from
            // attaching any extra.
            return null;
        }

        @Override
        public boolean isAuthorized() {
            return false;
        }

        @Override
        public void onBackPressed() {
            // No operations.
        }

        @Override
        public void onInputError(DataValidationException exception) {
            // No operations.
        }

        @Override
        public void onErrors(Collection<ErrorData> errors) {
            // No operations.
        }
    }
}

/*
 * Shows a user-id and password form and turns a submit into a POST to the login URL, handing a
 * successful response to the hosting activity. A submit comes from the sign-in button or the
 * keyboard's Go action. wireControls binds the views and reads the forgot-PIN flag from the
 * arguments; that flag decides whether the cancel button is shown. onLogin builds the request,
 * clears the password field and shows progress, and OnLoginResponseListener sends either outcome
 * into setLoginResponse, which hides that progress. The callback field holds the activity only
 * between onAttach and onDetach, and a no-op stub otherwise.
 */
package nz.co.zenbevex.app.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.helpers.DeviceHelper;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.models.LoginRequestData;
import nz.co.zenbevex.app.infrastructure.models.LoginResponseData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class LoginFormFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which newInstance stores the forgot-PIN flag and wireControls reads it back.
     */
    public static final String EXTRA_FORGOT_PIN = LogUtils.makeExtraName(LoginFormFragment.class, "EXTRA_FORGOT_PIN");
    /**
     * No-op callback used whenever no suitable activity is attached, so a login response arriving
     * after onDetach calls nothing on an activity that has gone.
     */
    private static final ILoginFormCallback StubCallback = new ILoginFormCallback() {
        @Override
        public void onSuccessLogin(final LoginResponseData loginResponseData) {

        }
    };
    private ILoginFormCallback mCallback = StubCallback;
    private EditText mUserIdView;
    private EditText mPasswordView;
    private Button mProceedButton;
    private View mCancelButton;
    private boolean mForgotPinFlow;
    /**
     * Only the password field's Go action is handled. It is routed through onClick with the field
     * itself, which onClick maps to onLogin just like the sign-in button. Returning false for
     * anything else lets the default editor handling run.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
            boolean handled = false;
            switch (textView.getId()) {
                case R.id.password:
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        onClick(textView);
                        handled = true;
                    }
                    break;
            }

            return handled;
        }
    };

    // region Instance data

    public static LoginFormFragment newInstance(boolean forgotPin) {
        // The flag travels in the arguments Bundle, which the framework keeps when it recreates
        // the fragment, and wireControls reads it from there each time the view is built.
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_FORGOT_PIN, forgotPin);
        LoginFormFragment f = new LoginFormFragment();
        f.setArguments(args);

        return f;
    }

    // endregion

    // region BaseFragment

    @Override
    protected void onInflateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so wireControls looks the
        // controls up in the container's view tree.
        View view = inflater.inflate(R.layout.fragment_login_form, container, true);
        wireControls(view, savedInstanceState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the callback leaves the stub in place, so logins
        // still run but success is reported to no one.
        if (activity instanceof ILoginFormCallback) {
            mCallback = (ILoginFormCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        mCallback = StubCallback;
        super.onDetach();
    }

    // endregion

    // region Private methods

    private void wireControls(final View view, final Bundle savedInstanceState) {
        // Each findViewById result is used without a null check, so the layout must contain every
        // one of these ids, the debug button included.
        mProceedButton = (Button) view.findViewById(R.id.sign_in);
        mProceedButton.setOnClickListener(this);

        mCancelButton = view.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);

        mUserIdView = (EditText) view.findViewById(R.id.user_id);

        mPasswordView = (EditText) view.findViewById(R.id.password);
        mPasswordView.setTypeface(Typeface.DEFAULT);
        // The transformation method masks what is shown while the field's text stays as typed, so
        // onLogin reads the real password.
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
        mPasswordView.setOnEditorActionListener(mEditorActionListener);

        // In debug builds the debug button fills both fields with fixed test values; otherwise it
        // is removed from the layout with GONE.
        if (LogUtils.isDebug()) {
            final View debugButton = view.findViewById(R.id.debug);
            debugButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mUserIdView.setText("testuser000001");
                    mPasswordView.setText("password");
                }
            });
        } else {
            final View debugButton = view.findViewById(R.id.debug);
            debugButton.setVisibility(View.GONE);
        }

        Bundle args = getArguments();
        // Without arguments the form defaults to the normal sign-in flow.
        mForgotPinFlow = false;
        if (args != null) {
            mForgotPinFlow = args.getBoolean(EXTRA_FORGOT_PIN, false);
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout outside the forgot-PIN
        // flow.
        mCancelButton.setVisibility(mForgotPinFlow ? View.VISIBLE : View.INVISIBLE);
    }

    // endregion

    // region View.OnClickListener

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // The cancel button acts only while visible, which wireControls allows only in the
                // forgot-PIN flow.
                if (view.getVisibility() == View.VISIBLE) {
                    getController().onBackPressed();
                }
                break;
            case R.id.password:
            case R.id.sign_in:
                onLogin();
                break;
        }
    }

    // endregion

    // region Private methods

    private boolean onLogin() {
        // Returns true when input validation threw, in which case no request is sent and no
        // progress is shown. Returns false once the request has been handed to the communicator.
        boolean failed = true;
        try {
            // The user id is trimmed, but the password is taken as typed. If the LoginRequestData
            // constructor throws DataValidationException, every later step is skipped and the
            // password field keeps its text.
            LoginRequestData loginRequestData = new LoginRequestData(String.valueOf(mUserIdView.getText()).trim(), String.valueOf(mPasswordView.getText()));
            // The field is cleared as soon as its value is captured and before the request goes
            // out, so it is empty whatever the outcome.
            mPasswordView.setText(""); // Clear password
            showProgress(true, R.string.progress_sign_in);

            Context ctx = getActivity();
            Map<String, String> params = new HashMap<String, String>();
            params.put("grant_type", "password");
            params.put("client_id", "public");
            params.put("username", loginRequestData.getUserId());
            params.put("password", loginRequestData.getPassword());
            params.put("device_type", DeviceHelper.getDeviceType());
            params.put("uuid", DeviceHelper.getDeviceId(ctx));
            params.put(Constants.APP_VERSION, "1.0.0");
            if (!TextUtils.isEmpty("173")) {
                params.put(Constants.APP_ID, "173");
            }

            // The params map is sent as a POST. The response is parsed as LoginResponseData and
            // delivered to a new listener bound to this fragment.
            NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(params, NetworkRequestParams.Method.POST);
            NetworkCommunicator communicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
            communicator.executeRequest(ApiUrlBuilder.getLoginUrl(), networkRequest, new OnLoginResponseListener(), LoginResponseData.class);
            failed = false;
        } catch (DataValidationException e) {
            getOnErrorsListener().onInputError(e);
        }

        return failed;
    }

    /**
     * Called on both outcomes. The null passed from the error path skips the callback but still
     * hides the progress that onLogin showed.
     */
    private void setLoginResponse(LoginResponseData response) {
        if (response != null) {
            mCallback.onSuccessLogin(response);
        }
        hideProgress(true);
    }

    // endregion

    // region Inner classes

    public interface ILoginFormCallback {
        void onSuccessLogin(LoginResponseData loginResponseData);
    }

    private class OnLoginResponseListener implements OnNetworkResponseListener<LoginResponseData> {
        @Override
        public void onResponse(LoginResponseData response, NetworkResponseParams networkResponseParams) {
            setLoginResponse(response);
        }

        @Override
        public void onErrorResponse(NetworkError<LoginResponseData> networkError) {
            // Errors are reported first; setLoginResponse(null) then only clears the progress.
            getOnErrorsListener().onErrors(ErrorsHelper.getErrors(networkError));
            setLoginResponse(null);
        }
    }

    // endregion
}

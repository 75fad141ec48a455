/*
 * Runs a numeric keypad PIN screen in one of three modes. Digits go into a PinMaskWidget, and once
 * four are present onPinEntered either posts the PIN to the pin-check URL or, in UPDATE_PIN,
 * collects an entry and a matching confirmation before a PUT to the pin-update URL. mPinScreen and
 * mEnteredPin are the state shared across clicks, listeners and updateScreen, which refreshes the
 * prompt and clears the mask after each entry. An unauthorized CHANGE_PIN first checks the current
 * PIN; setLoginResponse then stores the login and switches to UPDATE_PIN. Outcomes reach the
 * activity through IPinCallback, which is a no-op stub while detached.
 */
package nz.co.zenbevex.app.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.DeviceHelper;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.LoginInfo;
import nz.co.zenbevex.app.infrastructure.models.LoginResponseData;
import nz.co.zenbevex.app.infrastructure.models.UpdatePinRequestData;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.widgets.PinMaskWidget;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class PinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Length at which an entry is complete; reaching exactly this length triggers onPinEntered.
     */
    private static final int MAX_CHAR_PIN = 4;
    private static final String EXTRA_SCREEN = LogUtils.makeExtraName(PinFragment.class, "EXTRA_SCREEN");

    /**
     * Ids of every keypad button, including forgot/skip and delete. wireControls makes this
     * fragment the click listener of each one, so each id must exist in the layout.
     */
    private static final List<Integer> sButtons = new ArrayList<Integer>();
    /**
     * No-op callback used while no IPinCallback activity is attached, so late network responses
     * call nothing.
     */
    private static final IPinCallback StubCallback = new IPinCallback() {
        @Override
        public void onSuccessPin(final LoginResponseData loginResponseData) {

        }

        @Override
        public void onFailurePin(final List<ErrorData> errors) {

        }

        @Override
        public void onSkipPin() {

        }

        @Override
        public void onForgotPin() {

        }
    };
    static {
        sButtons.add(R.id.button1);
        sButtons.add(R.id.button2);
        sButtons.add(R.id.button3);
        sButtons.add(R.id.button4);
        sButtons.add(R.id.button5);
        sButtons.add(R.id.button6);
        sButtons.add(R.id.button7);
        sButtons.add(R.id.button8);
        sButtons.add(R.id.button9);
        sButtons.add(R.id.button_forgot);
        sButtons.add(R.id.button0);
        sButtons.add(R.id.button_delete_char);
    }
    private IPinCallback mCallback = StubCallback;
    private PinMaskWidget mPinMaskWidget;
    private TextView mLabel;
    private Button mSkipButton;
    private NetworkCommunicator mNetworkCommunicator;
    /**
     * Current mode; it can change at runtime from CHANGE_PIN to UPDATE_PIN, and setLoginResponse
     * can set it to UPDATE_PIN.
     */
    private PinScreen mPinScreen;
    /**
     * In UPDATE_PIN this holds the first entry awaiting confirmation, and empty or null means none
     * yet. In the other modes it holds the PIN sent for checking.
     */
    private String mEnteredPin;

    // region Instance data

    public static PinFragment newInstance(PinScreen pinScreen) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SCREEN, pinScreen);
        PinFragment f = new PinFragment();
        f.setArguments(args);

        return f;
    }

    // endregion

    // region BaseFragment

    @Override
    protected void onInflateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The communicator is created here, so onLogin and onUpdatePin, reached only from keypad
        // clicks, rely on the view having been inflated.
        mNetworkCommunicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
        View view = inflater.inflate(R.layout.fragment_pin_control, container, true);
        wireControls(view, savedInstanceState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IPinCallback) {
            mCallback = (IPinCallback) activity;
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
        for (int buttonId : sButtons) {
            View button = view.findViewById(buttonId);
            button.setOnClickListener(this);
        }
        mPinMaskWidget = (PinMaskWidget) view.findViewById(R.id.pin_mask);
        mLabel = (TextView) view.findViewById(R.id.pin_label);
        // This is the same view as R.id.button_forgot; it acts as skip or forgot depending on
        // mPinScreen.
        mSkipButton = (Button) view.findViewById(R.id.button_forgot);

        Bundle args = getArguments();
        if (args != null) {
            mPinScreen = (PinScreen) args.getSerializable(EXTRA_SCREEN);
        } else {
            // Without arguments the mode follows the login state: UPDATE_PIN when authorized,
            // ENTER_PIN otherwise.
            mPinScreen = getController().isAuthorized() ? PinScreen.UPDATE_PIN : PinScreen.ENTER_PIN;
        }

        updateScreen();
    }

    private void updateScreen() {
        // Every refresh starts with the button shown and enabled; only the unauthorized CHANGE_PIN
        // case hides it again.
        hideSkipButton(false);
        switch (mPinScreen) {
            case UPDATE_PIN:
                // An empty mEnteredPin means the first entry is due; otherwise the prompt asks for
                // confirmation.
                mLabel.setText(TextUtils.isEmpty(mEnteredPin) ? R.string.enter_new_pin : R.string.confirm_new_pin);
                mSkipButton.setText(R.string.skip_pin);
                break;
            case ENTER_PIN:
                mLabel.setText(R.string.enter_pin);
                mSkipButton.setText(R.string.forgot_pin);
                break;
            case CHANGE_PIN:
                // CHANGE_PIN first asks an unauthorized user for the current PIN, with forgot
                // hidden. Once authorized, it becomes UPDATE_PIN, with its new/confirm prompts,
                // its two-step entry and its skip.
                if (getController().isAuthorized()) {
                    mPinScreen = PinScreen.UPDATE_PIN;
                    mLabel.setText(TextUtils.isEmpty(mEnteredPin) ? R.string.enter_new_pin : R.string.confirm_new_pin);
                    mSkipButton.setText(R.string.skip_pin);
                } else {
                    mLabel.setText(R.string.enter_pin);
                    mSkipButton.setText(R.string.forgot_pin);
                    hideSkipButton(true);
                }
                break;
        }
        // Clearing the mask on every refresh makes the next digits a new entry. For example, after
        // the first four digits in UPDATE_PIN, the confirmation is typed from scratch.
        mPinMaskWidget.clear();
    }

    private void hideSkipButton(boolean hide) {
        // Disabling as well as hiding keeps the invisible button from firing skip or forgot.
        mSkipButton.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        mSkipButton.setEnabled(!hide);
    }

    // endregion

    // region View.OnClickListener

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.button1:
            case R.id.button2:
            case R.id.button3:
            case R.id.button4:
            case R.id.button5:
            case R.id.button6:
            case R.id.button7:
            case R.id.button8:
            case R.id.button9:
            case R.id.button0: {
                // The digit is taken from the button's label text.
                String number = String.valueOf(((Button) view).getText());
                mPinMaskWidget.addChar(number);
                String enteredPin = mPinMaskWidget.getPinCode();

                // For example, the fourth digit makes the PIN length 4 and runs onPinEntered,
                // while one to three digits only wait for more input.
                if (enteredPin.length() == MAX_CHAR_PIN) {
                    onPinEntered(enteredPin);
                }
                break;
            }
            case R.id.button_delete_char:
                mPinMaskWidget.deleteLastChar();
                break;
            case R.id.button_forgot:
                // One button, two meanings: skip in UPDATE_PIN, forgot in ENTER_PIN and
                // CHANGE_PIN.
                switch (mPinScreen) {
                    case UPDATE_PIN:
                        // Skip updating the PIN
                        mCallback.onSkipPin();
                        break;
                    default:
                        mCallback.onForgotPin();
                }
                break;
            default:
                // Nothing to do
                break;
        }
    }

    private void onPinEntered(String enteredPin) {
        // In UPDATE_PIN, a first entry of 1234 is stored. A second entry of 1234 then calls
        // onUpdatePin, while 5678 reports a mismatch and resets the stored PIN, so the prompt
        // returns to asking for a new PIN. Every other mode, including an unauthorized CHANGE_PIN,
        // sends the PIN straight to the check.
        if (PinScreen.UPDATE_PIN == mPinScreen) {
            // We are registering a new PIN
            if (TextUtils.isEmpty(mEnteredPin)) {
                // save the PIN and wait for confirmation
                mEnteredPin = enteredPin;
            } else {
                // confirm the pin
                if (enteredPin.equals(mEnteredPin)) {
                    // pins are equal, proceed with register
                    onUpdatePin();
                } else {
                    // pins don't match
                    ErrorData[] errors = new ErrorData[]{new ErrorData(getString(R.string.pin_codes_mismatch), -1)};
                    getOnErrorsListener().onErrors(Arrays.asList(errors));
                    mEnteredPin = "";
                }
            }
        } else {
            // We are doing Login with pin
            mEnteredPin = enteredPin;
            onLogin();
        }
        // Runs after every complete entry. After onUpdatePin, mEnteredPin still holds the PIN, so
        // the confirm prompt stays while the request is pending.
        updateScreen();
    }

    // endregion

    // region Private methods

    private void onLogin() {
        // Progress stays up until a listener hides it or, in ENTER_PIN, until the success callback
        // takes over.
        showProgress(true, R.string.progress_pin);

        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "password");
        params.put("client_id", "public");
        params.put("pin", mEnteredPin);
        params.put("device_type", DeviceHelper.getDeviceType());
        params.put("uuid", DeviceHelper.getDeviceId(getActivity()));
        params.put(Constants.APP_VERSION, "1.0.0");
        if (!TextUtils.isEmpty("173")) {
            params.put(Constants.APP_ID, "173");
        }

        NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(params, NetworkRequestParams.Method.POST);
        // The response is parsed as LoginResponseData and goes to setLoginResponse on success or
        // to onFailurePin on error.
        mNetworkCommunicator.executeRequest(ApiUrlBuilder.getPinCheckUrl(), networkRequest, new OnLoginResponseListener(), LoginResponseData.class);
    }

    private void onUpdatePin() {
        // The progress message depends on whether the general data marks the user as registered.
        showProgress(true, ApplicationSharedData.INSTANCE.getGeneralData().isRegistered() ? R.string.progress_update_pin : R.string.progress_create_pin);

        Context ctx = getActivity();
        UpdatePinRequestData data = new UpdatePinRequestData(mEnteredPin, DeviceHelper.getDeviceId(ctx));
        NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(data, NetworkRequestParams.Method.PUT);
        // The auth header is added only when a login exists; otherwise the PUT is sent without it.
        if (getController().isAuthorized()) {
            networkRequest.addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());
        }
        // No response class is passed here, so the listener receives the body as a String.
        mNetworkCommunicator.executeRequest(ApiUrlBuilder.getPinUpdateUrl(), networkRequest, new OnUpdatePinResponseListener());
    }

    /**
     * In ENTER_PIN the response goes straight to the activity and the progress is left as it is.
     * In any other mode (a CHANGE_PIN check) a non-null response is stored in the controller as
     * LoginInfo. The progress is then hidden, the entry reset and the mode switched to UPDATE_PIN,
     * so the next entries set and confirm a new PIN.
     */
    private void setLoginResponse(LoginResponseData response) {
        if (PinScreen.ENTER_PIN == mPinScreen) {
            mCallback.onSuccessPin(response);
        } else {
            if (response != null) {
                getController().setLoginInfo(new LoginInfo(response));
            }
            hideProgress(true);
            mEnteredPin = "";
            mPinScreen = PinScreen.UPDATE_PIN;
            updateScreen();
        }
    }

    // endregion

    // region Inner classes

    public interface IPinCallback {
        void onSuccessPin(LoginResponseData loginResponseData);

        void onFailurePin(List<ErrorData> errors);

        void onSkipPin();

        void onForgotPin();
    }

    /**
     * ENTER_PIN checks a PIN to log in. UPDATE_PIN sets a new PIN with a confirmation and offers
     * skip. CHANGE_PIN checks the current PIN while unauthorized and then moves to UPDATE_PIN.
     */
    public enum PinScreen {
        ENTER_PIN,
        UPDATE_PIN,
        CHANGE_PIN
    }

    private class OnUpdatePinResponseListener implements OnNetworkResponseListener<String> {
        @Override
        public void onResponse(String response, NetworkResponseParams networkResponseParams) {
            // null is passed because an update brings no login data; the progress is not hidden
            // here.
            mCallback.onSuccessPin(null);
        }

        @Override
        public void onErrorResponse(NetworkError<String> networkError) {
            // On failure the errors are reported and the progress hidden, while mPinScreen and
            // mEnteredPin stay as they were.
            getOnErrorsListener().onErrors(ErrorsHelper.getErrors(networkError));
            hideProgress(true);
        }
    }

    private class OnLoginResponseListener implements OnNetworkResponseListener<LoginResponseData> {
        @Override
        public void onResponse(LoginResponseData response, NetworkResponseParams networkResponseParams) {
            setLoginResponse(response);
        }

        @Override
        public void onErrorResponse(NetworkError<LoginResponseData> networkError) {
            // Login failures go to the activity through onFailurePin rather than to the errors
            // listener used by the update path.
            List<ErrorData> errors = ErrorsHelper.getErrors(networkError);
            mCallback.onFailurePin(errors);
            hideProgress(true);
        }
    }

    // endregion
}

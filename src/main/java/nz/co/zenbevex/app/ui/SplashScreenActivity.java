/*
 * Shows the splash logo while two API calls run in parallel, one for general mobile data and one
 * for terms and conditions, then either opens RegistrationActivity or reports errors. A two-permit
 * semaphore joins the calls: onCreate drains both permits, each listener releases one on success
 * or failure, and a background task waits for both after a fixed delay. Listener errors gather in
 * mErrors, and the general data lands in ApplicationSharedData for the final check.
 */
package nz.co.zenbevex.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.helpers.IOFileHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.GeneralMobileData;
import nz.co.zenbevex.app.infrastructure.models.TermsAndConditionsData;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.AuthorizationRequired;
import nz.co.zenbevex.app.ui.base.BaseActivity;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.registration.RegistrationActivity;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

/**
 * Splash screen activity.
 * 
 */
@AuthorizationRequired(false)
public class SplashScreenActivity extends BaseActivity implements AlertDialogFragment.AlertDialogListener {

    // The number of processes to wait before proceeding
    private static final int MAX_AVAILABLE = 2;

    // Minimum time the logo is shown
    private static final int MIN_TIME_LOGO = 2000;

    /**
     * Created fair with MAX_AVAILABLE permits, then emptied by tryAcquire in onCreate, so
     * acquiring all of them blocks until both responses have arrived.
     */
    private final Semaphore mInProcessSemaphore;

    private final Set<ErrorData> mErrors;
    
    private NetworkCommunicator mNetworkCommunicator;
 
    /**
     * Creates an instance of the class.
     * 
     * <p>
     * In particular, initialises class-level fields.
     * </p>
     */
    public SplashScreenActivity() {
        this.mErrors = new HashSet<ErrorData>();
        mInProcessSemaphore = new Semaphore(MAX_AVAILABLE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // We want to have our semaphore ready on creation
        mInProcessSemaphore.tryAcquire(MAX_AVAILABLE);
        
         // Both requests below go through this communicator, which is built on the shared request
         // queue from ServicesFactory.
         mNetworkCommunicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Gets Settings from the API

        // client is allowed to perform operations if response is successful,
        // otherwise popup error and close the application
        NetworkRequest request = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.GET);

        // The same GET request object is reused for both calls; only the URL, the listener and the
        // response type differ.
        mNetworkCommunicator.executeRequest(ApiUrlBuilder.getGeneralMobileData(this), request, new OnGeneralMobileDataResponseListener(),
                GeneralMobileData.class);

        // retrieves the Terms and Conditions from the API
        mNetworkCommunicator.executeRequest(ApiUrlBuilder.getTermsAndConditionsUrl(), request, new OnTermsAndConditionsDataResponseListener(),
                TermsAndConditionsData.class);

        // Sleeping first sets a 2000 ms floor: if both responses arrive after 500 ms the logo
        // still shows for about 2 s, and if one takes 5 s, acquire returns at about 5 s.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    Thread.sleep(MIN_TIME_LOGO);
                    mInProcessSemaphore.acquire(MAX_AVAILABLE);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and onPostExecute still runs with whatever
                    // has arrived.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                GeneralMobileData generalData = ApplicationSharedData.INSTANCE.getGeneralData();

                // Null general data, as after a failed request, skips this check and leaves the
                // collected network errors to decide.
                if (generalData != null && !generalData.isAllowProceed()) {
                    // A refusal replaces every other error with a single 403 entry.
                    mErrors.clear();
                    mErrors.add(new ErrorData(getString(R.string.not_allowed_to_proceed), 403));
                }

                // The app moves on only when there are no errors, and it finishes this screen when
                // it does.
                if (mErrors.size() == 0) {
                    // Launch Registration Activity
                    startActivity(new Intent(SplashScreenActivity.this, RegistrationActivity.class));
                    finish();
                } else {
                    onErrors(mErrors);
                }
            }
        }.execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reset application level variables
        SessionManager.INSTANCE.setBeenInBackground(false);
        // Clears the background flag and stops the session timer through SessionManager each time
        // this screen resumes.
        SessionManager.INSTANCE.stopTimer();
        
    }

    @Override
    protected void checkReturnFromBackground() {

    }

    @Override
    public void onPositiveButtonClick(String tag) {
        // The positive button of any alert dialog closes this screen; the tag is ignored.
        finish();
    }

    /**
     * Class to handle response of the API call to update the Terms and Conditions
     */
    private class OnTermsAndConditionsDataResponseListener implements OnNetworkResponseListener<TermsAndConditionsData> {

        @Override
        public void onResponse(TermsAndConditionsData response, NetworkResponseParams responseParams) {
            
            // Saves the terms and conditions in a file
            IOFileHelper.INSTANCE.writeToFile(Constants.TNC_FILE, response.getContent());

            // Released in both callbacks, so the waiting task wakes on failure as well as on
            // success.
            mInProcessSemaphore.release();
        }

        @Override
        public void onErrorResponse(NetworkError<TermsAndConditionsData> error) {
            // Failures add their errors before releasing, so the set is complete when the wait
            // ends.
            mErrors.addAll(ErrorsHelper.getErrors(error));
            mInProcessSemaphore.release();
        }
    }
    
    /**
     * Class to get call backs for a successful or failed call to get application shared data
     */
    private class OnGeneralMobileDataResponseListener implements OnNetworkResponseListener<GeneralMobileData> {

        @Override
        public void onResponse(GeneralMobileData response, NetworkResponseParams responseParams) {
            
            // Saves the data
            ApplicationSharedData.INSTANCE.setGeneralData(response);
            // The data is stored before the release, so onPostExecute can read it from
            // ApplicationSharedData.
            mInProcessSemaphore.release();

        }

        @Override
        public void onErrorResponse(NetworkError<GeneralMobileData> error) {
            mErrors.addAll(ErrorsHelper.getErrors(error));
            mInProcessSemaphore.release();

        }

    }

}

/*
 * Drives the app's start under Robolectric against the server held in mServer. The splash screen
 * runs its start-up checks. It then either hands over to the registration screen's log-in form or,
 * when the server's configuration refuses the app, shows a dialog whose OK closes the splash.
 */
package nz.co.zenbevex.app.ui;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import nz.co.zenbevex.app.AppTestCase;
import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.helpers.IOFileHelper;
import nz.co.zenbevex.app.shared.ApplicationSharedData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.registration.LoginFormFragment;
import nz.co.zenbevex.app.ui.registration.RegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the start of the app, from the launcher to the log-in form. */
public class SplashScreenActivityTest extends AppTestCase {

    @Test
    public void startUpChecksOpenTheLoginForm() throws Exception {
        // setup() takes the activity through create, start and resume, which starts the checks;
        // the test then polls until the splash finishes itself.
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(splash::isFinishing);

        assertTrue(ApplicationSharedData.INSTANCE.getGeneralData().isAllowProceed());
        // The terms text is read back from TNC_FILE in storage, so this also proves the splash
        // saved it during its checks.
        assertTrue(IOFileHelper.INSTANCE.readFromFile(Constants.TNC_FILE).contains("Terms and conditions"));
        final RegistrationActivity registration = next(RegistrationActivity.class);
        final Fragment content = registration.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(content instanceof LoginFormFragment);
        assertTrue(content.getView().findViewById(R.id.user_id).isShown());
    }

    @Test
    public void refusedAppShowsNotAllowedAndOkClosesTheSplash() throws Exception {
        // Set before the splash is built, so its version check receives this value from the server
        // and refuses to proceed.
        mServer.getConfig().mobileAppVersion = "0.0.0";
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> dialog(splash) != null);

        assertEquals(splash.getString(R.string.not_allowed_to_proceed), dialogText(splash));
        ok(splash);
        assertTrue(splash.isFinishing());
    }
}

package nz.co.zenbevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import bankapi.BankApiServer;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the bank API stand-in, started afresh for each test on the
 * endpoint that the build gives (the api.endpoint system property, read by BuildConfig).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BankApiServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = BankApiServer.start(URI.create(BuildConfig.API_ENDPOINT).getPort());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Runs the main looper until the condition holds; Volley and AsyncTask work on real threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Opens the activity that the app started last, as the system would. */
    protected static <T extends Activity> T next(Class<T> cls) {
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The alert dialog that the activity shows, or null. */
    protected static AlertDialogFragment dialog(FragmentActivity activity) {
        final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (fragment instanceof AlertDialogFragment && fragment.isAdded() && fragment.getView() != null) {
                return (AlertDialogFragment) fragment;
            }
        }
        return null;
    }

    /** The text of the alert dialog that the activity shows, or null. */
    protected static String dialogText(FragmentActivity activity) {
        final AlertDialogFragment dialog = dialog(activity);
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.dialog_text)).getText().toString();
    }
}

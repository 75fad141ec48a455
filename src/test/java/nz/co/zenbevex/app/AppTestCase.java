package nz.co.zenbevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import bankapi.BankApiServer;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.SlideMenuItem;
import nz.co.zenbevex.app.ui.BaseMainActivity;
import nz.co.zenbevex.app.ui.PhoneMainActivity;
import nz.co.zenbevex.app.ui.SplashScreenActivity;
import nz.co.zenbevex.app.ui.TabletMainActivity;
import nz.co.zenbevex.app.ui.dialogs.AlertDialogFragment;
import nz.co.zenbevex.app.ui.registration.KeepSafeQuestionFragment;
import nz.co.zenbevex.app.ui.registration.PinFragment;
import nz.co.zenbevex.app.ui.registration.RegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the bank API stand-in, started afresh for each test on the
 * endpoint that the build gives (the api.endpoint system property, read by BuildConfig).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /** The activities of this test that are not destroyed yet, oldest first. */
    protected static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();

    protected BankApiServer mServer;

    private TimeZone mTimeZone;

    /** The bank's run date is midnight in New Zealand, where the app's users are. */
    @Before
    public void useNewZealandTime() {
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(mTimeZone);
    }

    @Before
    public void startServer() throws Exception {
        mServer = BankApiServer.start(URI.create(BuildConfig.API_ENDPOINT).getPort());
    }

    /**
     * SessionManager lives as long as the JVM, as a process does; a test starts a fresh process,
     * so it forgets the activities that earlier tests left behind.
     */
    @Before
    public void freshProcess() throws Exception {
        final Field list = SessionManager.class.getDeclaredField("mActivities");
        list.setAccessible(true);
        ((Map<?, ?>) list.get(SessionManager.INSTANCE)).clear();
        SessionManager.INSTANCE.setBeenInBackground(false);
    }

    @After
    public void stopServer() {
        for (ActivityController<? extends Activity> controller : sActivities) {
            if (controller.get().isResumed()) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        sActivities.clear();
        mServer.stop();
    }

    /** What each seeded user answers to the keep-safe questions of the stand-in's seed. */
    private static final Map<String, String> ANSWERS = new HashMap<>();
    static {
        ANSWERS.put("What is your mother's maiden name?", "smithson");
        ANSWERS.put("What was the name of your first pet?", "rex");
        ANSWERS.put("In which city were you born?", "nelson");
    }

    /** Runs the main looper until the condition holds; Volley and AsyncTask work on real threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Opens the activity that the app started last, as the system would: the others pause, and
     * those that finished are stopped and destroyed.
     */
    protected static <T extends Activity> T next(Class<T> cls) throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        for (ActivityController<? extends Activity> controller : sActivities) {
            if (controller.get().isResumed()) {
                controller.pause();
            }
        }
        final ActivityController<T> started = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (Iterator<ActivityController<? extends Activity>> it = sActivities.iterator(); it.hasNext(); ) {
            final ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                controller.stop().destroy();
                it.remove();
            }
        }
        sActivities.add(started);
        return started.get();
    }

    /** The alert dialog that the activity or any of its fragments shows, or null. */
    protected static AlertDialogFragment dialog(FragmentActivity activity) {
        return find(activity.getSupportFragmentManager(), AlertDialogFragment.class);
    }

    /** The added fragment of the class with a view, at any depth of the activity's fragments, or null. */
    protected static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> cls) {
        final List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (fragment != null && fragment.isAdded()) {
                if (cls.isInstance(fragment) && fragment.getView() != null) {
                    return cls.cast(fragment);
                }
                final T child = find(fragment.getChildFragmentManager(), cls);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Closes the shown alert dialog with its OK button. */
    protected static void ok(FragmentActivity activity) {
        dialog(activity).getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the alert dialog that the activity shows, or null. */
    protected static String dialogText(FragmentActivity activity) {
        final AlertDialogFragment dialog = dialog(activity);
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.dialog_text)).getText().toString();
    }

    /** The fragment that the registration screen shows. */
    protected static Fragment content(RegistrationActivity registration) {
        return registration.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Starts the app from its launcher and waits for the registration screen. */
    protected static RegistrationActivity launch() throws Exception {
        final ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        sActivities.add(splash);
        waitUntil(splash.get()::isFinishing);
        return next(RegistrationActivity.class);
    }

    /** Types the user ID and password into the log-in form and signs in. */
    protected static void typeLogin(RegistrationActivity registration, String userId, String password) {
        final View form = content(registration).getView();
        ((TextView) form.findViewById(R.id.user_id)).setText(userId);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.sign_in).performClick();
    }

    /** Waits for the keep-safe question and types the asked characters of the given answer. */
    protected static void answerQuestion(RegistrationActivity registration, String answer) throws Exception {
        waitUntil(() -> content(registration) instanceof KeepSafeQuestionFragment
                && ((TextView) content(registration).getView().findViewById(R.id.question)).length() > 0);
        final View view = content(registration).getView();
        final ViewGroup cells = (ViewGroup) view.findViewById(R.id.answer);
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i).isEnabled()) {
                ((TextView) cells.getChildAt(i)).setText(answer.substring(i, i + 1));
            }
        }
        view.findViewById(R.id.proceed).performClick();
    }

    /** Waits for the keep-safe question that the registration screen shows, and gives its answer. */
    protected static String waitForAnswer(RegistrationActivity registration) throws Exception {
        waitUntil(() -> content(registration) instanceof KeepSafeQuestionFragment
                && ((TextView) content(registration).getView().findViewById(R.id.question)).length() > 0);
        return ANSWERS.get(((TextView) content(registration).getView().findViewById(R.id.question)).getText().toString());
    }

    /** Logs in with password and keep-safe question, skips the PIN and opens the main screen. */
    protected static BaseMainActivity signIn(String userId, String password) throws Exception {
        return signIn(userId, password, null);
    }

    /** Logs in with password and keep-safe question, sets the PIN (or skips it when null) and opens the main screen. */
    protected static BaseMainActivity signIn(String userId, String password, String pin) throws Exception {
        final RegistrationActivity registration = launch();
        typeLogin(registration, userId, password);
        answerQuestion(registration, waitForAnswer(registration));
        waitUntil(() -> content(registration) instanceof PinFragment);
        if (pin == null) {
            content(registration).getView().findViewById(R.id.button_forgot).performClick();
        } else {
            typePin(registration, pin);
            typePin(registration, pin);
        }
        waitUntil(registration::isFinishing);
        return registration.isTablet() ? next(TabletMainActivity.class) : next(PhoneMainActivity.class);
    }

    /** Types a PIN on the keypad of the PIN screen. */
    protected static void typePin(RegistrationActivity registration, String pin) {
        final View keypad = content(registration).getView();
        for (char digit : pin.toCharArray()) {
            keypad.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** Signs testuser000001 in and closes the terms, which the main screen shows first. */
    protected static BaseMainActivity signInFirstUser() throws Exception {
        final BaseMainActivity main = signIn("testuser000001", "password");
        waitUntil(() -> dialog(main) != null);
        ok(main);
        return main;
    }

    /**
     * Opens the transfer options (phone: the drawer's Pay & Transfer; tablet: its tab) and clicks
     * the option's button once the options are laid out.
     */
    protected static void clickTransferOption(BaseMainActivity main, int buttonId) throws Exception {
        if (main instanceof TabletMainActivity) {
            final ActionBar bar = main.getSupportActionBar();
            for (int i = 0; i < bar.getTabCount(); i++) {
                if (bar.getTabAt(i).getTag() == SlideMenuItem.PAY_TRANSFER) {
                    bar.selectTab(bar.getTabAt(i));
                }
            }
        } else {
            final ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                if (drawer.getAdapter().getItem(i) == SlideMenuItem.PAY_TRANSFER) {
                    drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                }
            }
        }
        waitUntil(() -> main.findViewById(buttonId) != null && main.findViewById(buttonId).hasOnClickListeners());
        main.findViewById(buttonId).performClick();
    }
}

/*
 * Runs the settings, PIN, contact, terms, log-out and time-out journeys through the real screens
 * under Robolectric. Each test signs in with logIn, which dismisses any first dialog. It reaches a
 * screen with drawer() on the phone or tab() on the tablet, acts through tapRow(), confirm() and
 * the registration helpers, and picks up the following activity with next(). Work runs on the main
 * looper, so each helper idles it before anything is read. The time-out test also drives
 * SessionManager's own timer thread through idleFor(), which must advance the main clock before
 * idling that thread.
 */
package nz.co.zenbevex.app.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import nz.co.zenbevex.app.AppTestCase;
import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.helpers.IOFileHelper;
import nz.co.zenbevex.app.infrastructure.helpers.PreferencesHelper;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.shared.SlideMenuItem;
import nz.co.zenbevex.app.ui.BaseMainActivity;
import nz.co.zenbevex.app.ui.PhoneMainActivity;
import nz.co.zenbevex.app.ui.TabletMainActivity;
import nz.co.zenbevex.app.ui.registration.LoginFormFragment;
import nz.co.zenbevex.app.ui.registration.PinFragment;
import nz.co.zenbevex.app.ui.registration.RegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7, J8 and J19 to J23: settings, change PIN, PIN on/off, contact us, terms, log out and the
 * session time-out, run through the app's own screens against the bank API stand-in.
 */
public class SettingsJobsTest extends AppTestCase {

    /**
     * Robolectric resource qualifiers for a large landscape screen, giving the tablet layouts with
     * tabs and master-detail panes.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    /** Signs in (see AppTestCase.signIn) and reads the terms if shown. */
    private static BaseMainActivity logIn(String userId, String password, String pin) throws Exception {
        // With pin null the PIN stays off, as the tests that pass null then find the Sign in with
        // PIN switch unchecked; with a PIN it is set up and the switch is on.
        return closeTerms(signIn(userId, password, pin));
    }

    /** Waits for the registration screen to finish, opens the main screen it started and reads the terms if shown. */
    private static BaseMainActivity mainScreen(RegistrationActivity registration) throws Exception {
        waitUntil(registration::isFinishing);
        // Which class to expect follows the registration screen's own isTablet(), so the same
        // helper serves both layouts.
        return closeTerms(registration.isTablet() ? next(TabletMainActivity.class) : next(PhoneMainActivity.class));
    }

    private static BaseMainActivity closeTerms(BaseMainActivity main) {
        // The first main screen after log-in may open with the terms dialog; OK on any dialog
        // clears it, so later dialog() checks see only dialogs the test itself caused.
        if (dialog(main) != null) {
            ok(main);
        }
        return main;
    }

    /** The label of the PIN screen. */
    private static String pinLabel(RegistrationActivity registration) {
        return ((TextView) content(registration).getView().findViewById(R.id.pin_label)).getText().toString();
    }

    /** The thread of SessionManager's timers. */
    private static Looper sessionLooper() {
        // Scans every live thread for the HandlerThread named inactivity_handler; failing the test
        // when none exists keeps idleFor from running without the timers.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "inactivity_handler".equals(thread.getName())) {
                return ((HandlerThread) thread).getLooper();
            }
        }
        throw new AssertionError("no session timer thread");
    }

    /** Lets the clock run for the given time, and SessionManager's timers with it. */
    private static void idleFor(Duration duration) {
        // Order matters: advance the shared test clock on the main looper, running main tasks due
        // in that span, then run what has come due on the timer thread, then idle the main looper
        // again to run anything those timers posted back.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(sessionLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // endregion

    // region Screens

    /** Chooses a drawer item the way the drawer's list does: a click on its row. */
    private static Fragment drawer(PhoneMainActivity main, SlideMenuItem item) {
        // Each row whose item is the same enum constant gets a click with its freshly built view,
        // and with position and id both equal to the index.
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The fragment change the click starts runs on the main looper; idling it first makes
        // container hold the newly chosen fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Chooses a tab of the tablet's action bar. */
    private static Fragment tab(TabletMainActivity main, SlideMenuItem item) {
        final ActionBar actionBar = main.getSupportActionBar();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            // Tabs carry their SlideMenuItem as tag and are matched by identity.
            if (actionBar.getTabAt(i).getTag() == item) {
                actionBar.selectTab(actionBar.getTabAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static ListView settingsList(SettingsFragment settings) {
        // The settings list is the first child of base_content and is not looked up by an id of
        // its own.
        return (ListView) ((ViewGroup) settings.getView().findViewById(R.id.base_content)).getChildAt(0);
    }

    /** The rows that a settings list shows: label, "(off)" when disabled, the switch, and "*" when highlighted. */
    private static String rows(SettingsFragment settings) {
        final ListView list = settingsList(settings);
        final StringBuilder rows = new StringBuilder();
        // Every adapter row must be laid out as a child, or the loop below would miss rows; child
        // and adapter indexes then match.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final CheckBox switcher = (CheckBox) row.findViewById(R.id.switcher);
            // Example: for a user without a PIN, Change PIN is disabled and the switch unchecked,
            // giving "Change PIN (off)" and "Sign in with PIN [ ]"; a row without a visible switch
            // gets no brackets, and a nonzero ColorDrawable background adds " *".
            rows.append(((TextView) row.findViewById(R.id.text)).getText())
                    .append(list.getAdapter().isEnabled(i) ? "" : " (off)")
                    .append(switcher.getVisibility() != View.VISIBLE ? "" : switcher.isChecked() ? " [x]" : " [ ]")
                    .append(row.getBackground() instanceof ColorDrawable
                            && ((ColorDrawable) row.getBackground()).getColor() != 0 ? " *" : "")
                    .append('\n');
        }
        return rows.toString();
    }

    /** Taps a settings row, as the user would (a disabled row takes no tap). */
    private static void tapRow(SettingsFragment settings, SettingMenuItem item) {
        final ListView list = settingsList(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                // A disabled row fails the test here instead of receiving a click the user could
                // not make.
                assertTrue(item + " is disabled", list.getAdapter().isEnabled(i));
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the shown AlertDialog with its message and returns the message. */
    private static String confirm() {
        // The most recent AlertDialog must still be showing; its message is read before the
        // positive button dismisses it.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        final String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    // endregion

    @Test
    public void settingsOnThePhoneListThePinRows() throws Exception {
        // Without a PIN, Change PIN is disabled and the switch is off.
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);

        final SettingsFragment settings = (SettingsFragment) drawer(main, SlideMenuItem.SETTINGS);

        assertEquals("Change PIN (off)\nSign in with PIN [ ]\n", rows(settings));
    }

    @Test
    public void changePinChecksTheCurrentPinAndTheNewPinLogsIn() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", "1234");
        final SettingsFragment settings = (SettingsFragment) drawer(main, SlideMenuItem.SETTINGS);
        assertEquals("Change PIN\nSign in with PIN [x]\n", rows(settings));

        // With the PIN on, Change PIN confirms first; confirming destroys the main screen and
        // opens registration on the current-PIN prompt, with the forgot button hidden.
        tapRow(settings, SettingMenuItem.CHANGE_PIN);
        assertEquals(main.getString(R.string.change_pin_message), confirm());
        final RegistrationActivity registration = next(RegistrationActivity.class);
        assertTrue(main.isDestroyed());
        assertEquals(main.getString(R.string.enter_pin), pinLabel(registration));
        assertFalse(content(registration).getView().findViewById(R.id.button_forgot).isShown());
        // A wrong current PIN shows the error and keeps the same prompt; only the right one moves
        // on to the new PIN, which is typed twice.
        typePin(registration, "9999");
        waitUntil(() -> dialog(registration) != null);
        assertEquals("The PIN is incorrect.", dialogText(registration));
        ok(registration);
        assertEquals(main.getString(R.string.enter_pin), pinLabel(registration));
        typePin(registration, "1234");
        waitUntil(() -> pinLabel(registration).equals(main.getString(R.string.enter_new_pin)));
        typePin(registration, "5678");
        assertEquals(main.getString(R.string.confirm_new_pin), pinLabel(registration));
        typePin(registration, "5678");
        final PhoneMainActivity changed = (PhoneMainActivity) mainScreen(registration);

        // Signing out and back in proves the change took effect: the old PIN now fails and the new
        // one opens the main screen.
        changed.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        final RegistrationActivity again = next(RegistrationActivity.class);
        assertEquals(main.getString(R.string.enter_pin), pinLabel(again));
        typePin(again, "1234");
        waitUntil(() -> dialog(again) != null);
        assertEquals("The PIN is incorrect.", dialogText(again));
        ok(again);
        typePin(again, "5678");
        assertTrue(mainScreen(again) instanceof PhoneMainActivity);
    }

    /**
     * Starts the change-PIN flow with the PIN in use and the device not registered, as turning the
     * PIN on leaves them, so it goes through the log-in form and the question to the PIN screen.
     */
    private static RegistrationActivity changePinAfterLogIn() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", "1234");
        PreferencesHelper.createInstance(main).putBoolean("registered", false, true);
        tapRow((SettingsFragment) drawer(main, SlideMenuItem.SETTINGS), SettingMenuItem.CHANGE_PIN);
        confirm();
        final RegistrationActivity registration = next(RegistrationActivity.class);
        typeLogin(registration, "testuser000001", "password");
        // The value waitForAnswer returns is passed straight back as the answer, so the question
        // is answered correctly whichever one is asked.
        answerQuestion(registration, waitForAnswer(registration));
        waitUntil(() -> content(registration) instanceof PinFragment);
        assertEquals(main.getString(R.string.enter_new_pin), pinLabel(registration));
        return registration;
    }

    @Test
    public void changePinAfterTheLogInFormSetsTheNewPin() throws Exception {
        final RegistrationActivity registration = changePinAfterLogIn();
        typePin(registration, "5678");
        assertEquals(registration.getString(R.string.confirm_new_pin), pinLabel(registration));
        typePin(registration, "5678");
        // Finishing the main screen before launch() starts the app again, where the saved PIN must
        // now be the new one.
        mainScreen(registration).finish();

        final RegistrationActivity next = launch();
        typePin(next, "5678");
        assertTrue(mainScreen(next) instanceof PhoneMainActivity);
    }

    @Test
    public void changePinAfterTheLogInFormSkipsThePin() throws Exception {
        final RegistrationActivity registration = changePinAfterLogIn();
        // On this new-PIN screen the button_forgot button skips the PIN: the main screen opens and
        // use_pin is stored as false.
        content(registration).getView().findViewById(R.id.button_forgot).performClick();

        assertTrue(mainScreen(registration) instanceof PhoneMainActivity);
        assertFalse(PreferencesHelper.createInstance(registration).getBoolean("use_pin", true));
    }

    @Test
    public void pinOffStopsThePinScreenAtTheNextStart() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", "1234");
        final SettingsFragment settings = (SettingsFragment) drawer(main, SlideMenuItem.SETTINGS);

        // Turning the PIN off needs no confirmation and takes effect at once, disabling Change PIN
        // and clearing the switch.
        tapRow(settings, SettingMenuItem.PIN_ON_OFF);

        assertEquals("Change PIN (off)\nSign in with PIN [ ]\n", rows(settings));
        main.finish();
        final RegistrationActivity registration = launch();
        // The next start goes to the log-in form instead of the PIN prompt.
        assertTrue(content(registration) instanceof LoginFormFragment);
    }

    @Test
    public void pinOnGoesThroughLogInToSetAPin() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000002", "secret22", null);
        final SettingsFragment settings = (SettingsFragment) drawer(main, SlideMenuItem.SETTINGS);

        // Turning the PIN on confirms first, then needs the password and this user's answer before
        // a new PIN can be set.
        tapRow(settings, SettingMenuItem.PIN_ON_OFF);
        assertEquals(main.getString(R.string.switch_pin_on_message), confirm());
        final RegistrationActivity registration = next(RegistrationActivity.class);
        typeLogin(registration, "testuser000002", "secret22");
        answerQuestion(registration, "nelson");
        waitUntil(() -> content(registration) instanceof PinFragment);
        assertEquals(main.getString(R.string.enter_new_pin), pinLabel(registration));
        typePin(registration, "2468");
        typePin(registration, "2468");
        mainScreen(registration).finish();

        final RegistrationActivity next = launch();
        // After that the next start asks for the PIN, and the new one logs in.
        assertEquals(main.getString(R.string.enter_pin), pinLabel(next));
        typePin(next, "2468");
        assertTrue(mainScreen(next) instanceof PhoneMainActivity);
    }

    @Test
    public void contactUsListsTheEntriesAndATapStartsTheDialerMailOrBrowser() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);
        final Fragment contactUs = drawer(main, SlideMenuItem.CONTACT_US);
        final ExpandableListView list = (ExpandableListView) contactUs.getView().findViewById(R.id.list);
        // Contacts arrive asynchronously, so the wait covers both the rows and the list becoming
        // visible.
        waitUntil(() -> list.getChildCount() > 0 && list.isShown());

        final StringBuilder entries = new StringBuilder();
        // Group headers are plain TextViews; child rows hold a type view and a value view, printed
        // indented to show the nesting.
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            if (row instanceof TextView) {
                entries.append(((TextView) row).getText()).append('\n');
            } else {
                entries.append("  ").append(((TextView) row.findViewById(R.id.contact_type)).getText())
                        .append(": ").append(((TextView) row.findViewById(R.id.contact_value)).getText()).append('\n');
            }
        }
        // Two groups are expected, the first with three entries and the second with one, all laid
        // out as children.
        assertEquals("Customer service\n"
                + "  Phone: 0800 123 456\n"
                + "  Email: help@banking-api.example\n"
                + "  Website: https://www.banking-api.example/contact\n"
                + "Lost or stolen cards\n"
                + "  Phone: +64 9 123 4567\n", entries.toString());

        // Each tap must start an activity: a dial intent whose number has its spaces removed for
        // phone entries, and a view intent for mail and web entries.
        assertEquals("android.intent.action.DIAL tel:0800123456", tapContact(list, 0, 0));
        assertEquals("android.intent.action.VIEW mailto:help@banking-api.example", tapContact(list, 0, 1));
        assertEquals("android.intent.action.VIEW https://www.banking-api.example/contact", tapContact(list, 0, 2));
        assertEquals("android.intent.action.DIAL tel:+6491234567", tapContact(list, 1, 0));
    }

    @Test
    public void contactUsWithTheServerDownShowsTheErrorAndAnEmptyList() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);
        // Stopping the server after log-in makes the contacts request fail.
        mServer.stop();

        final Fragment contactUs = drawer(main, SlideMenuItem.CONTACT_US);

        final ExpandableListView list = (ExpandableListView) contactUs.getView().findViewById(R.id.list);
        // The list must still become visible, and stay empty, behind the server-not-responding
        // dialog.
        waitUntil(() -> dialog(main) != null && list.isShown());
        assertEquals(main.getString(R.string.server_is_not_responding), dialogText(main));
        assertEquals(0, list.getChildCount());
    }

    /** Taps a contact entry's child and returns the action and data of the intent it starts. */
    private static String tapContact(ExpandableListView list, int group, int child) {
        // Converts the group and child into the list's flat position, which counts group headers
        // and expanded children together.
        final int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt takes an index among the laid-out rows, so the first visible position is
        // subtracted.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, child);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A chooser wraps the real intent; unwrapping it lets mail and web entries be compared the
        // same way as direct ones.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void termsShowTheTextThatTheSplashSaved() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);

        final Fragment terms = drawer(main, SlideMenuItem.TERMS);

        final WebView web = (WebView) terms.getView().findViewById(R.id.web_content);
        // The shadow records the last loadDataWithBaseURL call, so the wait ends once the fragment
        // has handed its text to the WebView.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(mServer.getConfig().termsHtml, shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The text the server served and the text the splash saved in TNC_FILE must both equal
        // what the WebView shows.
        assertEquals(IOFileHelper.INSTANCE.readFromFile(Constants.TNC_FILE), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void termsWithNoSavedTextHideTheProgress() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);
        // Deleting the saved terms file covers the empty case: the progress must still hide and
        // the web view stay shown.
        main.deleteFile(Constants.TNC_FILE);

        final Fragment terms = drawer(main, SlideMenuItem.TERMS);

        waitUntil(() -> !terms.getView().findViewById(R.id.base_progress).isShown());
        assertTrue(terms.getView().findViewById(R.id.web_content).isShown());
    }

    @Test
    public void logOutGoesToRegistrationWithoutTheLoginInfo() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);
        // isAuthorized holds after sign-in and must be false on the new registration screen.
        assertTrue(main.isAuthorized());

        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out)));

        final RegistrationActivity registration = next(RegistrationActivity.class);
        // Sign-out clears the login info and destroys the main screen, and the form opens with no
        // notice, unlike the time-out.
        assertNull(main.getLoginInfo());
        assertTrue(main.isDestroyed());
        assertFalse(registration.isAuthorized());
        assertTrue(content(registration) instanceof LoginFormFragment);
        assertNull(dialog(registration));
    }

    @Test
    public void noTouchForTwoMinutesTimesOutToRegistrationWithTheNotice() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);

        // Worked timing: 100 s idle, a touch, then 100 s more is 200 s since log-in but 100 s
        // since the touch, so the screen stays; 21 s more makes 121 s since the touch, past two
        // minutes, and the time-out fires.
        idleFor(Duration.ofSeconds(100));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(Duration.ofSeconds(100));
        assertFalse(main.isFinishing());
        idleFor(Duration.ofSeconds(21));

        final RegistrationActivity registration = next(RegistrationActivity.class);
        assertTrue(main.isDestroyed());
        assertTrue(content(registration) instanceof LoginFormFragment);
        assertEquals(main.getString(R.string.notice_time_out), dialogText(registration));
    }

    @Test
    public void backFromTheBackgroundGoesToRegistration() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) logIn("testuser000001", "password", null);
        // The last controller in sActivities is taken to be the main screen's, so the test can
        // drive its lifecycle directly.
        final ActivityController<? extends Activity> controller = sActivities.get(sActivities.size() - 1);

        // Pausing and stopping sends the app to the background; a second later restart and resume
        // bring it back, and it must go to registration with no notice.
        controller.pause().stop();
        idleFor(Duration.ofSeconds(1));
        controller.restart().resume();

        final RegistrationActivity registration = next(RegistrationActivity.class);
        assertTrue(main.isDestroyed());
        assertNull(main.getLoginInfo());
        assertTrue(content(registration) instanceof LoginFormFragment);
        assertNull(dialog(registration));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void settingsOnTheTabletShowAllRowsAndTheDetailPane() throws Exception {
        final TabletMainActivity main = (TabletMainActivity) logIn("testuser000001", "password", null);

        // On the tablet, settings are a host fragment with the list as its master child and a
        // details pane beside it.
        final SettingsHostFragment host = (SettingsHostFragment) tab(main, SlideMenuItem.SETTINGS);

        final SettingsFragment settings = (SettingsFragment) host.getChildFragmentManager().findFragmentById(R.id.master);
        // The tablet list has four rows, with Contact Us highlighted and already shown in the
        // details pane.
        assertEquals("Change PIN (off)\nSign in with PIN [ ]\nTerms & Conditions\nContact Us *\n", rows(settings));
        final Fragment contactUs = host.getChildFragmentManager().findFragmentById(R.id.details);
        assertTrue(contactUs instanceof ContactUsFragment);
        final ExpandableListView list = (ExpandableListView) contactUs.getView().findViewById(R.id.list);
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.isShown());

        // Tapping Terms swaps the details pane to TermsFragment and moves the highlight to its
        // row.
        tapRow(settings, SettingMenuItem.TERMS);
        final Fragment terms = host.getChildFragmentManager().findFragmentById(R.id.details);
        assertTrue(terms instanceof TermsFragment);
        assertEquals("Change PIN (off)\nSign in with PIN [ ]\nTerms & Conditions *\nContact Us\n", rows(settings));
        final WebView web = (WebView) terms.getView().findViewById(R.id.web_content);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(mServer.getConfig().termsHtml, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // Tapping Contact Us brings the contacts back into the details pane.
        tapRow(settings, SettingMenuItem.CONTACT_US);
        assertTrue(host.getChildFragmentManager().findFragmentById(R.id.details) instanceof ContactUsFragment);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void logOutOnTheTabletGoesToRegistration() throws Exception {
        final TabletMainActivity main = (TabletMainActivity) logIn("testuser000001", "password", null);

        // Sign-out on the tablet also clears the login info, destroys the main screen and returns
        // to the log-in form.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out)));

        final RegistrationActivity registration = next(RegistrationActivity.class);
        assertNull(main.getLoginInfo());
        assertTrue(main.isDestroyed());
        assertTrue(content(registration) instanceof LoginFormFragment);
    }
}

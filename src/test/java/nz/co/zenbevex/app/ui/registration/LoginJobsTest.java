package nz.co.zenbevex.app.ui.registration;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.zenbevex.app.AppTestCase;
import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.helpers.PreferencesHelper;
import nz.co.zenbevex.app.shared.SlideMenuItem;
import nz.co.zenbevex.app.ui.PhoneMainActivity;
import nz.co.zenbevex.app.ui.TabletMainActivity;
import nz.co.zenbevex.app.ui.accounts.AccountsHostFragment;
import nz.co.zenbevex.app.ui.accounts.AccountsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2 to J6 and J9: log in with password, keep-safe question and PIN, up to the main screen. */
public class LoginJobsTest extends AppTestCase {

    /** J2: a wrong password shows the stand-in's error; a blank user ID is refused before anything is sent. */
    @Test
    public void passwordLoginErrors() throws Exception {
        final RegistrationActivity registration = launch();
        typeLogin(registration, "testuser000001", "wrong");
        waitUntil(() -> dialog(registration) != null);
        assertEquals("The user ID or password is incorrect.", dialogText(registration));
        assertTrue(content(registration) instanceof LoginFormFragment);
        ok(registration);

        typeLogin(registration, " ", "password");
        waitUntil(() -> dialog(registration) != null);
        assertEquals("'Mobile User ID' is required", dialogText(registration));
        // The form clears the password only once it sends the request.
        assertEquals("password", text(content(registration).getView(), R.id.password));
    }

    /**
     * J3: only the answer's cells show; a wrong answer shows the error and a new question, and the
     * third locks the user out and goes back to the log-in form.
     */
    @Test
    public void wrongAnswersAskAgainThenLockOut() throws Exception {
        final RegistrationActivity registration = launch();
        // This user's only answer is "nelson".
        typeLogin(registration, "testuser000002", "secret22");
        answerQuestion(registration, "zzzzzz");
        assertEquals(Arrays.asList(true, true, true, true, true, true, false, false, false), shownCells(registration));
        waitUntil(() -> dialog(registration) != null);
        assertEquals("The answer is incorrect.", dialogText(registration));
        ok(registration);
        waitUntil(() -> enteredCells(registration).isEmpty());

        answerQuestion(registration, "zzzzzz");
        waitUntil(() -> dialog(registration) != null);
        ok(registration);
        waitUntil(() -> enteredCells(registration).isEmpty());
        answerQuestion(registration, "zzzzzz");
        waitUntil(() -> content(registration) instanceof LoginFormFragment && dialog(registration) != null);
        assertEquals("Too many failed attempts: this user ID is locked. Please call the bank.", dialogText(registration));
        final PreferencesHelper prefs = PreferencesHelper.createInstance(registration);
        assertTrue(prefs.getBoolean("registered", false));
        assertFalse(prefs.getBoolean("use_pin", true));
    }

    /** J3: a backspace from the soft keyboard in an empty cell goes back to the asked cell before it. */
    @Test
    public void softBackspaceInAnEmptyCellGoesBack() throws Exception {
        final RegistrationActivity registration = launch();
        typeLogin(registration, "testuser000002", "secret22");
        waitForAnswer(registration);
        final ViewGroup cells = (ViewGroup) content(registration).getView().findViewById(R.id.answer);
        final List<View> asked = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i).isEnabled()) {
                asked.add(cells.getChildAt(i));
            }
        }

        asked.get(1).requestFocus();
        asked.get(1).onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);

        assertTrue(asked.get(0).isFocused());
    }

    /** J4: a new PIN typed twice on the keypad is saved; two different entries show the mismatch. */
    @Test
    public void setPin() throws Exception {
        final RegistrationActivity registration = toPinScreen();
        assertEquals(registration.getString(R.string.enter_new_pin), text(content(registration).getView(), R.id.pin_label));
        typePin(registration, "1234");
        assertEquals(registration.getString(R.string.confirm_new_pin), text(content(registration).getView(), R.id.pin_label));
        typePin(registration, "4321");
        waitUntil(() -> dialog(registration) != null);
        assertEquals(registration.getString(R.string.pin_codes_mismatch), dialogText(registration));
        ok(registration);
        assertEquals(registration.getString(R.string.enter_new_pin), text(content(registration).getView(), R.id.pin_label));

        typePin(registration, "1234");
        typePin(registration, "1234");
        waitUntil(registration::isFinishing);
        next(PhoneMainActivity.class);
        assertTrue(PreferencesHelper.createInstance(registration).getBoolean("use_pin", false));
    }

    /**
     * J5: on the next start the PIN logs in (without the terms again); a wrong PIN shows the
     * error, and the third sends the user to the log-in form.
     */
    @Test
    public void pinLogin() throws Exception {
        registerWithPin("1234");

        final RegistrationActivity registration = launch();
        assertEquals(registration.getString(R.string.enter_pin), text(content(registration).getView(), R.id.pin_label));
        typePin(registration, "1234");
        waitUntil(registration::isFinishing);
        assertNull(dialog(next(PhoneMainActivity.class)));

        final RegistrationActivity again = launch();
        typePin(again, "9999");
        waitUntil(() -> dialog(again) != null);
        assertEquals("The PIN is incorrect.", dialogText(again));
        assertTrue(content(again) instanceof PinFragment);
        ok(again);
        typePin(again, "9999");
        waitUntil(() -> dialog(again) != null);
        ok(again);
        typePin(again, "9999");
        waitUntil(() -> content(again) instanceof LoginFormFragment && dialog(again) != null);
        assertFalse(PreferencesHelper.createInstance(again).getBoolean("use_pin", true));
    }

    /** J6: forgot PIN goes through log-in and the question to a new PIN, which then logs in. */
    @Test
    public void forgotPin() throws Exception {
        registerWithPin("1234");

        final RegistrationActivity registration = launch();
        content(registration).getView().findViewById(R.id.button_forgot).performClick();
        waitUntil(() -> content(registration) instanceof LoginFormFragment);
        assertTrue(content(registration).getView().findViewById(R.id.cancel).isShown());
        typeLogin(registration, "testuser000001", "password");
        answerQuestion(registration, waitForAnswer(registration));
        waitUntil(() -> content(registration) instanceof PinFragment);
        typePin(registration, "5678");
        typePin(registration, "5678");
        waitUntil(registration::isFinishing);
        next(PhoneMainActivity.class);

        final RegistrationActivity again = launch();
        typePin(again, "5678");
        waitUntil(again::isFinishing);
        next(PhoneMainActivity.class);
    }

    /**
     * J4 Skip and J9 on a phone: the menu loads, the drawer lists its items, the accounts show,
     * and the terms too, on this first log-in.
     */
    @Test
    public void skipPinOpensPhoneMainScreen() throws Exception {
        final PhoneMainActivity main = (PhoneMainActivity) signIn("testuser000001", "password");
        assertFalse(PreferencesHelper.createInstance(main).getBoolean("use_pin", true));
        assertEquals(main.getString(R.string.terms_menu_title), text(dialog(main).getView(), R.id.dialog_title));

        final ListAdapter drawer = ((ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
        final List<SlideMenuItem> items = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            items.add((SlideMenuItem) drawer.getItem(i));
        }
        assertEquals(Arrays.asList(SlideMenuItem.ACCOUNTS, SlideMenuItem.PAY_TRANSFER, SlideMenuItem.DIVIDER,
                SlideMenuItem.TERMS, SlideMenuItem.LOCATIONS, SlideMenuItem.CONTACT_US, SlideMenuItem.SETTINGS), items);
        assertEquals("Pay & Transfer", text(drawer.getView(1, null, null), android.R.id.text1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountsListFragment);
        assertEquals("Accounts", main.getSupportActionBar().getTitle().toString());
    }

    /** J9 on a tablet: one tab per menu section, the accounts tab showing. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletMainScreen() throws Exception {
        final TabletMainActivity main = (TabletMainActivity) signIn("testuser000001", "password");
        final ActionBar bar = main.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("  Accounts", bar.getTabAt(0).getText().toString());
        assertEquals("  Pay & Transfer", bar.getTabAt(1).getText().toString());
        assertEquals("  Settings", bar.getTabAt(2).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AccountsHostFragment);
    }

    // region Helpers

    /** Logs testuser000001 in with password and keep-safe question, up to the new PIN. */
    private static RegistrationActivity toPinScreen() throws Exception {
        final RegistrationActivity registration = launch();
        typeLogin(registration, "testuser000001", "password");
        answerQuestion(registration, waitForAnswer(registration));
        waitUntil(() -> content(registration) instanceof PinFragment);
        return registration;
    }

    /** Registers testuser000001 with the PIN on this device and opens the main screen. */
    private static void registerWithPin(String pin) throws Exception {
        final RegistrationActivity registration = toPinScreen();
        typePin(registration, pin);
        typePin(registration, pin);
        waitUntil(registration::isFinishing);
        next(PhoneMainActivity.class);
    }

    private static List<Boolean> shownCells(RegistrationActivity registration) {
        final ViewGroup cells = (ViewGroup) content(registration).getView().findViewById(R.id.answer);
        final List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            shown.add(cells.getChildAt(i).isShown());
        }
        return shown;
    }

    /** The indexes of the answer cells that hold a typed character. */
    private static List<Integer> enteredCells(RegistrationActivity registration) {
        final ViewGroup cells = (ViewGroup) content(registration).getView().findViewById(R.id.answer);
        final List<Integer> entered = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (((TextView) cells.getChildAt(i)).getText().toString().trim().length() > 0) {
                entered.add(i);
            }
        }
        return entered;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // endregion
}

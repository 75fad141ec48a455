/*
 * Robolectric tests of the saved payee screens on a phone and on a tablet. Each test signs in
 * through the AppTestCase helpers, drives the widgets directly, and checks both the rows on screen
 * and the payee list that the test server returns over HTTP through serverPayees. Phone tests
 * follow each started activity with next(...) and hand finished activities' results back by hand
 * with receiveResult. Tablet tests run with the TABLET qualifiers and look into the child
 * fragments of TransfersHostFragment. The assertions expect the first user to start with two
 * payees, Landlord and Power bill.
 */
package nz.co.zenbevex.app.ui.transfer.payee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bankapi.BankApiServer;
import nz.co.zenbevex.app.AppTestCase;
import nz.co.zenbevex.app.BuildConfig;
import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.ui.BaseMainActivity;
import nz.co.zenbevex.app.ui.PhoneMainActivity;
import nz.co.zenbevex.app.ui.base.BaseActivity;
import nz.co.zenbevex.app.ui.transfer.TransfersHostFragment;
import nz.co.zenbevex.app.ui.transfer.anyone.PayAnyoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 to J18: saved payees, payee details and delete, add payee; on the phone and the tablet. */
public class PayeeJobsTest extends AppTestCase {

    /**
     * Resource qualifiers for smallest width 600dp, width 1024dp, height 768dp and landscape, so
     * tests annotated with them load the tablet layouts.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    /** Signs in on the phone and clicks an option of the drawer's Pay & Transfer screen. */
    private static PhoneMainActivity phoneTransferOption(int option) throws Exception {
        // The cast holds only under the default phone configuration; on the tablet,
        // signInFirstUser is used through its BaseMainActivity type.
        final PhoneMainActivity main = (PhoneMainActivity) signInFirstUser();
        clickTransferOption(main, option);
        return main;
    }

    /** Opens the saved payees on the phone and waits for their rows. */
    private static SavedPayeeListActivity phonePayees() throws Exception {
        // The returned activity is not needed, because next picks up the activity that the
        // option's click started.
        phoneTransferOption(R.id.tr_opts_save_payee);
        final SavedPayeeListActivity payees = next(SavedPayeeListActivity.class);
        // getChildCount counts laid-out row views, so waiting for more than zero waits until the
        // payees have loaded and the list has laid them out.
        waitUntil(() -> list(payees).getChildCount() > 0);
        return payees;
    }

    /** Chooses an item of the activity's options menu, as its action bar does. */
    private static void menu(BaseActivity activity, int id) throws Exception {
        // FEATURE_OPTIONS_PANEL is the feature id that the framework passes for action bar items,
        // and the RoboMenuItem carries only the id. A waitUntil whose condition already holds
        // serves throughout as a settle step between an action and the next assertion.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        waitUntil(() -> true);
    }

    /** Taps the list's row that shows the text. */
    private static void tap(ListView list, String text) throws Exception {
        // indexOf takes the first row with that text and gives -1 when no row shows it. The
        // position doubles as the item id passed to the click.
        final int position = rows(list).indexOf(text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitUntil(() -> true);
    }

    /**
     * Finds the view by id under the parent and reads its text as a plain String.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the text in one step instead of sending key events, but the field's text
     * watchers still fire.
     */
    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /**
     * Finds the activity's list by the shared R.id.list id.
     */
    private static ListView list(BaseActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /** The descriptions that the list's rows show, in order. */
    private static List<String> rows(ListView list) {
        // Each row is built fresh from the adapter with no recycled view, so rows that are
        // scrolled off or not yet laid out are read too.
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** The rows that the public payee search offers. */
    private static List<String> suggestions(AutoCompleteTextView search) {
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < search.getAdapter().getCount(); i++) {
            // The search field's parent serves as the parent for inflating rows. The count
            // includes the single "not found" row that the adapter offers when nothing matches.
            rows.add(((TextView) search.getAdapter().getView(i, null, (ViewGroup) search.getParent()).findViewById(R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** Swipes the row at the position towards the start, across most of the list's width. */
    private static void swipe(ListView list, int position) throws Exception {
        // getChildAt indexes only the visible children, so the first visible position is
        // subtracted; with the list at its top, position 1 is child 1.
        final View row = list.getChildAt(position - list.getFirstVisiblePosition());
        final float y = row.getTop() + row.getHeight() / 2f;
        final float from = list.getWidth() * 0.9f;
        // All four events share one down time and are 10 ms apart, so the list treats them as one
        // gesture.
        final long down = SystemClock.uptimeMillis();
        final int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // For a list 1000 px wide the x positions are 900, 860, 100 and 100. A short first move
        // starts the drag, then a long jump towards the start and a release at the same point.
        final float[] xs = {from, from - 40, list.getWidth() * 0.1f, list.getWidth() * 0.1f};
        for (int i = 0; i < actions.length; i++) {
            // Meta state 0 means no modifier keys. Each event is recycled back to the pool once
            // dispatched.
            final MotionEvent event = MotionEvent.obtain(down, down + i * 10, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        waitUntil(() -> true);
    }

    /** The descriptions of the payees that the stand-in holds for the signed-in user. */
    private static List<String> serverPayees(BaseActivity activity) throws Exception {
        // A GET of private/payees under the app's API endpoint, sent with the signed-in user's
        // auth header so that the server answers for that user.
        final HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_ENDPOINT + "private/payees").openConnection();
        connection.setRequestProperty("Authorization", activity.getLoginInfo().getAuthHeaderValue());
        final List<String> payees = new ArrayList<>();
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The response is a JSON object whose payeeDetailsList array holds one object per
            // payee. Only payeeDescription is kept, in the server's order, which can differ from
            // the list's sorted order.
            for (JsonElement payee : new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("payeeDetailsList")) {
                payees.add(payee.getAsJsonObject().get("payeeDescription").getAsString());
            }
        }
        return payees;
    }

    @Test
    public void phoneSavedPayeesSortSearchAndSwipeDeleteWithUndo() throws Exception {
        final SavedPayeeListActivity payees = phonePayees();
        final ListView list = list(payees);
        assertEquals("Saved Payees", payees.getSupportActionBar().getTitle());
        // Rows are sorted by description, while the server lists Power bill first.
        assertEquals(List.of("Landlord", "Power bill"), rows(list));

        // The search item toggles the search field: the first selection opens it, and the second
        // one closes it and restores the full list.
        menu(payees, R.id.search);
        // "POW" matches "Power bill", so the filter ignores case.
        type(payees.getWindow().getDecorView(), R.id.search_text, "POW");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Power bill"), rows(list));
        menu(payees, R.id.search);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // The swipe removes Landlord from the list at once and shows the undo popup.
        swipe(list, 0);
        assertEquals(List.of("Power bill"), rows(list));
        final PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(undo.isShowing());
        assertEquals("Deleted 'Landlord'", ((TextView) undo.getContentView().findViewById(R.id.undo_popup_text)).getText().toString());
        // Undo restores the row, and the server still holds both payees in its own order, so the
        // delete had not been sent yet.
        undo.getContentView().findViewById(R.id.undo_popup_button).performClick();
        assertEquals(List.of("Landlord", "Power bill"), rows(list));
        assertEquals(List.of("Power bill", "Landlord"), serverPayees(payees));

        swipe(list, 0);
        // Advancing the main looper 3000 ms lets the undo popup time out. The delete is then sent,
        // and waitUntil polls the server until one payee is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(undo.isShowing());
        waitUntil(() -> serverPayees(payees).size() == 1);
        assertEquals(List.of("Power bill"), serverPayees(payees));
    }

    @Test
    public void phonePickerHandsThePayeeBackToPayAnyone() throws Exception {
        phoneTransferOption(R.id.tr_opts_pay_anyone);
        final PayAnyoneActivity payAnyone = next(PayAnyoneActivity.class);
        final View form = payAnyone.getWindow().getDecorView();
        // The choose payee button gets its listener only after the form has loaded, so the test
        // waits for it.
        waitUntil(() -> form.findViewById(R.id.choose_payee).hasOnClickListeners());
        form.findViewById(R.id.choose_payee).performClick();
        final SavedPayeeListActivity picker = next(SavedPayeeListActivity.class);
        waitUntil(() -> list(picker).getChildCount() > 0);
        assertEquals(picker.getString(R.string.pick_payee_title), picker.getSupportActionBar().getTitle());

        // In picker mode the swipe deletes nothing: both rows stay.
        swipe(list(picker), 0);
        assertEquals(List.of("Landlord", "Power bill"), rows(list(picker)));
        // Tapping a row finishes the picker with a result. Robolectric does not deliver that
        // result, so the picker's result intent is handed to Pay Anyone with receiveResult.
        tap(list(picker), "Power bill");
        assertTrue(picker.isFinishing());
        shadowOf(payAnyone).receiveResult(new Intent(payAnyone, SavedPayeeListActivity.class),
                Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> true);
        assertEquals("Power bill", text(form, R.id.payee_name));
        // A payee picked from the list fills the name and locks the field.
        assertFalse(form.findViewById(R.id.payee_name).isEnabled());
    }

    @Test
    public void phonePayeeDetailsDeleteAsksAndTheListDropsIt() throws Exception {
        final SavedPayeeListActivity payees = phonePayees();
        tap(list(payees), "Landlord");
        final PayeeDetailsActivity details = next(PayeeDetailsActivity.class);
        final View view = details.getWindow().getDecorView();
        assertEquals("Landlord", text(view, R.id.payee_description));
        // The account number is shown through the payee_details_bank_account format string, so the
        // test builds the expected text the same way.
        assertEquals(details.getString(R.string.payee_details_bank_account, "38-9000-0123456-00"), text(view, R.id.payee_bank_account));
        assertEquals("Rent|12 Kauri St|Smith", text(view, R.id.particulars) + "|" + text(view, R.id.code) + "|" + text(view, R.id.reference));

        // Delete first asks for confirmation. The positive button sends the delete, and an info
        // dialog then reports it.
        menu(details, R.id.action_delete);
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.delete_payee_message, "Landlord"), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialog(details) != null);
        assertEquals(details.getString(R.string.payee_deleted, "Landlord"), dialogText(details));
        // The server has already dropped Landlord while the info dialog is still up.
        assertEquals(List.of("Power bill"), serverPayees(details));

        // OK on the info dialog finishes the details screen. Its result code and intent are passed
        // back to the list, which then reloads to one row.
        ok(details);
        assertTrue(details.isFinishing());
        shadowOf(payees).receiveResult(new Intent(payees, PayeeDetailsActivity.class),
                shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitUntil(() -> list(payees).getAdapter().getCount() == 1);
        assertEquals(List.of("Power bill"), rows(list(payees)));
    }

    @Test
    public void phoneAddCustomPayeeConfirmsStoresAndListsIt() throws Exception {
        final SavedPayeeListActivity payees = phonePayees();
        menu(payees, R.id.action_add);
        final AddPayeeActivity add = next(AddPayeeActivity.class);
        final View view = add.getWindow().getDecorView();
        // Only the account is filled in, so Next stops on the missing description with an error
        // dialog, which OK dismisses.
        type(view, R.id.payee_bank_account, "12-3456-0098765-00");
        menu(add, R.id.action_next);
        assertEquals("'Payee Description' is required", dialogText(add));
        ok(add);

        type(view, R.id.payee_description, "Plumber");
        type(view, R.id.particulars, "Job 12");
        // With a description, Next moves to the confirmation step. Its fields use the same ids, so
        // they are read from the same decor view.
        menu(add, R.id.action_next);
        assertEquals("Plumber", text(view, R.id.payee_description));
        assertEquals(add.getString(R.string.payee_details_bank_account, "12-3456-0098765-00"), text(view, R.id.payee_bank_account));
        assertEquals("Job 12", text(view, R.id.particulars));

        menu(add, R.id.action_confirm);
        waitUntil(() -> dialog(add) != null);
        assertEquals(add.getString(R.string.payee_created), dialogText(add));
        ok(add);
        // OK on the "created" dialog finishes the activity. Its result makes the list reload, and
        // Plumber sorts between the two existing rows.
        assertTrue(add.isFinishing());
        shadowOf(payees).receiveResult(new Intent(payees, AddPayeeActivity.class),
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> list(payees).getAdapter().getCount() == 3);
        assertEquals(List.of("Landlord", "Plumber", "Power bill"), rows(list(payees)));
    }

    @Test
    public void phoneAddPublicPayeeFoundByPartOfItsName() throws Exception {
        final SavedPayeeListActivity payees = phonePayees();
        menu(payees, R.id.action_add);
        final AddPayeeActivity add = next(AddPayeeActivity.class);
        final View view = add.getWindow().getDecorView();
        final AutoCompleteTextView search = (AutoCompleteTextView) view.findViewById(R.id.search_public_payee);
        // Text matching no public payee yields a single row with the "not found" string instead of
        // an empty list.
        search.setText("zzz");
        waitUntil(() -> search.getAdapter().getCount() > 0);
        assertEquals(List.of(add.getString(R.string.public_payee_not_found)), suggestions(search));

        // "ity W" sits inside "City Water", so the search matches any part of the name, not only
        // its start. Each suggestion shows the name and the description on two lines.
        search.setText("ity W");
        waitUntil(() -> !suggestions(search).get(0).equals(add.getString(R.string.public_payee_not_found)));
        assertEquals(List.of("City Water\nWater accounts"), suggestions(search));
        // Robolectric's windows are neither visible nor focused, so the widget leaves its drop-down
        // hidden; it is shown here as the widget shows it once the rows arrive, and its row tapped.
        search.showDropDown();
        final ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        // Picking a public payee fills the description and account, locks the account field and
        // relabels the particulars hint "Name".
        assertEquals("Water accounts", text(view, R.id.payee_description));
        assertEquals("01-0001-0000002-00", text(view, R.id.payee_bank_account));
        assertFalse(view.findViewById(R.id.payee_bank_account).isEnabled());
        assertEquals("Name", ((TextView) view.findViewById(R.id.particulars)).getHint().toString());
        // The clear button undoes all of that: the fields are emptied, the account is unlocked and
        // the particulars hint is restored.
        view.findViewById(R.id.search_text_clear).performClick();
        assertEquals("", text(view, R.id.payee_description) + text(view, R.id.payee_bank_account));
        assertTrue(view.findViewById(R.id.payee_bank_account).isEnabled());
        assertEquals(add.getString(R.string.particulars), ((TextView) view.findViewById(R.id.particulars)).getHint().toString());

        search.setText("ity W");
        search.showDropDown();
        // The drop-down list found earlier is reused after the same search shows it again.
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);

        menu(add, R.id.action_next);
        assertEquals(add.getString(R.string.payee_details_bank_account, "01-0001-0000002-00"), text(view, R.id.payee_bank_account));
        menu(add, R.id.action_confirm);
        waitUntil(() -> dialog(add) != null);
        assertEquals(add.getString(R.string.payee_created), dialogText(add));
        // The server adds the new payee after the existing two.
        assertEquals(List.of("Power bill", "Landlord", "Water accounts"), serverPayees(add));
    }

    @Test
    public void phoneAddPayeeRefusedReturnsToTheFormWithTheError() throws Exception {
        final SavedPayeeListActivity payees = phonePayees();
        menu(payees, R.id.action_add);
        final AddPayeeActivity add = next(AddPayeeActivity.class);
        type(add.getWindow().getDecorView(), R.id.payee_description, "Plumber");
        type(add.getWindow().getDecorView(), R.id.payee_bank_account, "12-3456-0098765-00");
        menu(add, R.id.action_next);
        // Restarting the server on the endpoint's port makes it forget the session issued at
        // sign-in, so the confirm request is refused.
        mServer.stop();
        mServer = BankApiServer.start(URI.create(BuildConfig.API_ENDPOINT).getPort());

        menu(add, R.id.action_confirm);
        waitUntil(() -> dialog(add) != null);
        assertEquals("Your session has expired.", dialogText(add));
        // After the refusal, the activity goes back to the form fragment with the typed
        // description kept.
        assertTrue(add.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AddPayeeFormFragment);
        assertEquals("Plumber", text(add.getWindow().getDecorView(), R.id.payee_description));
    }

    /** Signs in on the tablet, opens the Pay & Transfer tab and clicks one of its options. */
    private static TransfersHostFragment tabletTransferOption(int option) throws Exception {
        // On the tablet, the Pay & Transfer options and their content share the main activity,
        // whose content container holds the host fragment.
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, option);
        waitUntil(() -> true);
        return (TransfersHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens the saved payees in the tablet's details pane and waits for their rows. */
    private static TransfersHostFragment tabletPayees() throws Exception {
        final TransfersHostFragment host = tabletTransferOption(R.id.tr_opts_save_payee);
        // Saved payees open in the host's details container rather than in a new activity.
        waitUntil(() -> list(details(host)).getChildCount() > 0);
        return host;
    }

    private static View details(TransfersHostFragment host) {
        // Returns the view of whichever fragment currently sits in the host's details container.
        return host.getChildFragmentManager().findFragmentById(R.id.details).getView();
    }

    /**
     * The tablet helpers look up the list inside a pane's view instead of an activity.
     */
    private static ListView list(View view) {
        return (ListView) view.findViewById(R.id.list);
    }

    /** The view of the dialog fragment that the host shows under the tag. */
    private static View shown(TransfersHostFragment host, String tag) {
        final Fragment fragment = host.getChildFragmentManager().findFragmentByTag(tag);
        // Gives null once the fragment is missing or removed, so tests can check that a dialog has
        // closed.
        return fragment == null || !fragment.isAdded() ? null : fragment.getView();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSavedPayeesShowAccountsSearchAndSwipeDeleteOnLeaving() throws Exception {
        final TransfersHostFragment host = tabletPayees();
        final View view = details(host);
        final ListView list = list(view);
        // On the tablet the title is a TextView in the pane, not the action bar.
        assertEquals("Saved Payees", text(view, R.id.title));
        assertEquals(List.of("Landlord", "Power bill"), rows(list));
        // Tablet rows also show the account number on their second line.
        assertEquals("38-9000-0123456-00", text(list.getAdapter().getView(0, null, list), R.id.text2));

        view.findViewById(R.id.action_search).performClick();
        // Lower-case "lord" matches Landlord.
        type(view, R.id.search_text, "lord");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Landlord"), rows(list));
        view.findViewById(R.id.action_search).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // Swiping Power bill removes it from the list, but no undo popup is checked here. Leaving
        // the pane by picking another transfer option sends the delete, and the server is then
        // polled until one payee is left.
        swipe(list, 1);
        assertEquals(List.of("Landlord"), rows(list));
        host.getActivity().findViewById(R.id.tr_opts_between_accounts).performClick();
        waitUntil(() -> serverPayees((BaseActivity) host.getActivity()).size() == 1);
        assertEquals(List.of("Landlord"), serverPayees((BaseActivity) host.getActivity()));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletPayeeDetailsDeleteAsksAndTheListDropsIt() throws Exception {
        final TransfersHostFragment host = tabletPayees();
        tap(list(details(host)), "Power bill");
        // Tapping a row opens the details as a dialog fragment tagged "payee_details" inside the
        // host.
        final View view = shown(host, "payee_details");
        assertEquals("Power bill", text(view, R.id.payee_description));
        assertEquals(host.getString(R.string.payee_details_bank_account, "02-0100-0123456-00"), text(view, R.id.payee_bank_account));
        assertEquals("Smith|55512|June", text(view, R.id.particulars) + "|" + text(view, R.id.code) + "|" + text(view, R.id.reference));

        view.findViewById(R.id.action_delete).performClick();
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.delete_payee_message, "Power bill"), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialogText(host.getActivity()) != null);
        assertEquals(host.getString(R.string.payee_deleted, "Power bill"), dialogText(host.getActivity()));
        // The details dialog is already gone while the info dialog is still up.
        assertEquals(null, shown(host, "payee_details"));

        // Dismissing the info dialog makes the pane reload its list.
        ok(host.getActivity());
        waitUntil(() -> list(details(host)).getAdapter().getCount() == 1);
        assertEquals(List.of("Landlord"), rows(list(details(host))));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletAddPayeeConfirmsStoresAndListsIt() throws Exception {
        final TransfersHostFragment host = tabletPayees();
        details(host).findViewById(R.id.action_add).performClick();
        // Add replaces the list in the details container with the form.
        waitUntil(() -> host.getChildFragmentManager().findFragmentById(R.id.details) instanceof AddPayeeFormFragment);
        final View form = details(host);
        type(form, R.id.payee_description, "Plumber");
        type(form, R.id.payee_bank_account, "12-3456-0098765-00");
        form.findViewById(R.id.action_next).performClick();
        waitUntil(() -> true);
        // The confirmation fragment is found by its type among the host's child fragments, not by
        // a container id.
        final Fragment confirm = host.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddPayeeConfirmFragment).findFirst().get();
        final View view = confirm.getView();
        assertEquals("Plumber", text(view, R.id.payee_description));
        assertEquals(host.getString(R.string.payee_details_bank_account, "12-3456-0098765-00"), text(view, R.id.payee_bank_account));

        view.findViewById(R.id.action_confirm).performClick();
        waitUntil(() -> dialogText(host.getActivity()) != null);
        assertEquals(host.getString(R.string.payee_created), dialogText(host.getActivity()));
        ok(host.getActivity());
        // After OK, the details container shows the list again with three rows, and the
        // confirmation fragment has been removed.
        waitUntil(() -> host.getChildFragmentManager().findFragmentById(R.id.details) instanceof SavedPayeesListFragment
                && list(details(host)).getAdapter().getCount() == 3);
        assertEquals(List.of("Landlord", "Plumber", "Power bill"), rows(list(details(host))));
        assertFalse(confirm.isAdded());
    }
}

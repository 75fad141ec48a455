/*
 * Drives the three transfer flows (between own accounts, pay anyone and automatic payment) through
 * Robolectric, from the transfer options screen to the completion dialog, on phone and on a tablet
 * configuration. On phone each flow opens its own activity, whose R.id.content fragment swaps from
 * form to confirm as options-menu actions are selected; on tablet the forms sit inside the main
 * activity and the buttons inside the fragments are clicked instead. Forms fill their accounts and
 * dates after they are created, so the helpers wait for a visible sign of loading before touching
 * any view. Several tests then query the server at BuildConfig.API_ENDPOINT directly with the
 * signed-in user's auth header, to check balances and the newest transaction against the two
 * seeded balances.
 */
package nz.co.zenbevex.app.ui.transfer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import nz.co.zenbevex.app.AppTestCase;
import nz.co.zenbevex.app.BuildConfig;
import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.ui.BaseMainActivity;
import nz.co.zenbevex.app.ui.dialogs.ListPickerDialogFragment;
import nz.co.zenbevex.app.ui.transfer.anyone.PayAnyoneActivity;
import nz.co.zenbevex.app.ui.transfer.anyone.PayAnyoneConfirmFragment;
import nz.co.zenbevex.app.ui.transfer.anyone.PayAnyoneFormFragment;
import nz.co.zenbevex.app.ui.transfer.automatic.AutomaticPaymentActivity;
import nz.co.zenbevex.app.ui.transfer.automatic.AutomaticPaymentConfirmFragment;
import nz.co.zenbevex.app.ui.transfer.automatic.AutomaticPaymentFormFragment;
import nz.co.zenbevex.app.ui.transfer.internal.InternalTransferActivity;
import nz.co.zenbevex.app.ui.transfer.internal.InternalTransferConfirmFragment;
import nz.co.zenbevex.app.ui.transfer.internal.InternalTransferFormFragment;
import nz.co.zenbevex.app.ui.transfer.payee.SavedPayeeListActivity;
import nz.co.zenbevex.app.ui.transfer.payee.SavedPayeesListFragment;
import nz.co.zenbevex.app.widgets.AccountWheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 to J15: transfers and payments, from the transfer options screen to the stand-in's result. */
public class TransferJobsTest extends AppTestCase {

    /**
     * Robolectric resource qualifiers: smallest width 600dp, width 1024dp, height 768dp,
     * landscape. Tests with this config find the form and confirm fragments in the main activity
     * rather than in a separate transfer activity.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    @Test
    public void transferBetweenOwnAccountsMovesTheMoneyOnPhone() throws Exception {
        // Phone flow, where the options menu drives each step and the transfer runs in its own
        // activity started from main.
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_between_accounts);
        final InternalTransferActivity transfer = next(InternalTransferActivity.class);
        final View form = internalTransferForm(transfer);

        assertEquals("Transfer", transfer.getSupportActionBar().getTitle());
        // Going by the confirm screen below, wheel item 1 is Savings and item 0 is Everyday, so
        // this moves money from savings to everyday.
        spin(form, R.id.wheel_from, 1);
        spin(form, R.id.wheel_to, 0);
        ((TextView) form.findViewById(R.id.amount)).setText("125.50");
        ((TextView) form.findViewById(R.id.details_from)).setText("To everyday");
        ((TextView) form.findViewById(R.id.details_to)).setText("From savings");
        menu(transfer, R.id.action_next);
        waitUntil(() -> content(transfer) instanceof InternalTransferConfirmFragment);
        // Backing out of confirm must bring the form back with both wheels still on the chosen
        // accounts, which assertChosen checks before Next is tried again.
        transfer.onBackPressed();
        assertChosen(content(transfer).getView(), 1, 0);
        menu(transfer, R.id.action_next);
        waitUntil(() -> content(transfer) instanceof InternalTransferConfirmFragment);

        final View confirm = content(transfer).getView();
        assertEquals("Savings", text(confirm, R.id.account_name_from));
        assertEquals("Everyday", text(confirm, R.id.account_name_to));
        assertEquals("12-3456-0012345-00", text(confirm, R.id.account_number_to));
        // The typed 125.50 is shown formatted with a currency sign and two decimals.
        assertEquals("$125.50", text(confirm, R.id.amount));
        assertEquals("14 Jun 2024", text(confirm, R.id.date));
        assertEquals("To everyday", text(confirm, R.id.details_from));
        menu(transfer, R.id.action_confirm);
        waitUntil(() -> dialog(transfer) != null);

        assertEquals(transfer.getString(R.string.transfer_complete), dialogText(transfer));
        ok(transfer);
        // Dismissing the success dialog ends the phone transfer activity.
        assertTrue(transfer.isFinishing());
        // Savings, seeded at 10250.00, should end at 10124.50, and everyday, seeded at 2450.75, at
        // 2576.25.
        assertMoved(main, 125.50, "0000012346", "To everyday", "0000012345", "From savings");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void transferBetweenOwnAccountsMovesTheMoneyOnTablet() throws Exception {
        // Tablet flow, where the wheels are left on their loaded defaults: everyday to savings,
        // per the confirm screen.
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_between_accounts);
        final View form = internalTransferForm(main);

        ((TextView) form.findViewById(R.id.amount)).setText("40");
        ((TextView) form.findViewById(R.id.details_from)).setText("Saving up");
        ((TextView) form.findViewById(R.id.details_to)).setText("From everyday");
        // On tablet the Next and Confirm actions are buttons inside the fragments, not
        // options-menu items.
        form.findViewById(R.id.action_next).performClick();
        waitUntil(() -> find(main, InternalTransferConfirmFragment.class) != null);

        final View confirm = find(main, InternalTransferConfirmFragment.class).getView();
        assertEquals("Everyday", text(confirm, R.id.account_name_from));
        assertEquals("Savings", text(confirm, R.id.account_name_to));
        assertEquals("$40.00", text(confirm, R.id.amount));
        confirm.findViewById(R.id.action_confirm).performClick();
        waitUntil(() -> dialog(main) != null);

        assertEquals(main.getString(R.string.transfer_complete), dialogText(main));
        ok(main);
        // After success a new form fragment replaces the old one, so the wait compares views to
        // tell the fresh form from the one used above.
        waitUntil(() -> find(main, InternalTransferFormFragment.class) != null
                && find(main, InternalTransferFormFragment.class).getView() != form);
        assertEquals("", text(internalTransferForm(main), R.id.amount));
        // Everyday goes from 2450.75 to 2410.75, and savings from 10250.00 to 10290.00.
        assertMoved(main, 40.00, "0000012345", "Saving up", "0000012346", "From everyday");
    }

    @Test
    public void recreatedTransferKeepsItsFormAndItsConfirmation() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_between_accounts);
        ((TextView) internalTransferForm(next(InternalTransferActivity.class)).findViewById(R.id.amount)).setText("125.50");

        // The typed amount must survive recreation of the transfer activity through the form
        // fragment's saved state.
        final FragmentActivity transfer = recreate();
        assertEquals("125.50", text(content(transfer).getView(), R.id.amount));
        // Next answers once the recreated form has loaded the accounts again.
        waitUntil(() -> {
            // Next is selected again on each poll, because until the accounts reload it does not
            // lead to the confirm fragment.
            menu(transfer, R.id.action_next);
            return content(transfer) instanceof InternalTransferConfirmFragment;
        });
        // The confirm fragment must also survive recreation with its account name and formatted
        // amount.
        final FragmentActivity confirm = recreate();
        assertEquals("Everyday", text(content(confirm).getView(), R.id.account_name_from));
        assertEquals("$125.50", text(content(confirm).getView(), R.id.amount));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void recreatedTabletKeepsTheChosenPaymentForm() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_pay_anyone);
        ((TextView) payForm(main).findViewById(R.id.payee_name)).setText("J Smith");

        // On tablet the pay-anyone form lives in the main activity, which is the activity
        // recreated here.
        final FragmentActivity recreated = recreate();
        assertEquals("J Smith", text(payForm(recreated), R.id.payee_name));
    }

    @Test
    public void transferToTheSameAccountWithoutAmountShowsBothErrors() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_between_accounts);
        final InternalTransferActivity transfer = next(InternalTransferActivity.class);
        final View form = internalTransferForm(transfer);

        // The from wheel stays on its default item 0, so setting the to wheel to 0 makes both
        // accounts the same, and no amount is typed.
        spin(form, R.id.wheel_to, 0);
        menu(transfer, R.id.action_next);
        waitUntil(() -> dialog(transfer) != null);

        // Both validation errors come in one dialog, separated by a blank line, with the amount
        // error first, and the form stays in place.
        assertEquals("'Amount' is required\n\n'From Account' and 'To Account' cannot be the same", dialogText(transfer));
        assertTrue(content(transfer) instanceof InternalTransferFormFragment);
    }

    @Test
    public void transferAboveTheAvailableAmountReturnsToTheFormWithTheServerError() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_between_accounts);
        final InternalTransferActivity transfer = next(InternalTransferActivity.class);
        final View form = internalTransferForm(transfer);
        spin(form, R.id.wheel_from, 1);
        spin(form, R.id.wheel_to, 0);
        ((TextView) form.findViewById(R.id.amount)).setText("30000");
        menu(transfer, R.id.action_next);
        waitUntil(() -> content(transfer) instanceof InternalTransferConfirmFragment);
        menu(transfer, R.id.action_confirm);
        waitUntil(() -> dialog(transfer) != null);

        // The server's message is shown, and the activity falls back to the form with the typed
        // amount kept.
        assertEquals("There are not enough funds in Savings.", dialogText(transfer));
        assertTrue(content(transfer) instanceof InternalTransferFormFragment);
        assertEquals("30000", text(content(transfer).getView(), R.id.amount));
        // The rejected transfer leaves the savings balance at its seeded value.
        assertEquals(10250.00, account(main, "0000012346").get("balance").getAsDouble(), 0.001);
        ok(transfer);
        // After the error the wheels still hold savings to everyday, so a second Next reaches
        // confirm with the same accounts.
        assertChosen(content(transfer).getView(), 1, 0);
        menu(transfer, R.id.action_next);
        waitUntil(() -> content(transfer) instanceof InternalTransferConfirmFragment);
        assertEquals("Savings", text(content(transfer).getView(), R.id.account_name_from));
        assertEquals("Everyday", text(content(transfer).getView(), R.id.account_name_to));
    }

    @Test
    public void payAnyoneToATypedAccountChecksTheNumberAndPaysOnPhone() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_pay_anyone);
        final PayAnyoneActivity pay = next(PayAnyoneActivity.class);
        final View form = payForm(pay);

        assertEquals("14 Jun 2024", text(form, R.id.date));
        ((TextView) form.findViewById(R.id.payee_name)).setText("J Smith");
        // Typed one character at a time so that the account field formats as it goes: the seven
        // digits 0212345 become 02-1234-5, which is too short and is rejected on Next.
        type(form, R.id.account_number, "0212345");
        ((TextView) form.findViewById(R.id.amount)).setText("60.25");
        ((TextView) form.findViewById(R.id.particulars)).setText("Lawn");
        ((TextView) form.findViewById(R.id.code)).setText("June");
        ((TextView) form.findViewById(R.id.reference)).setText("Mowing");
        menu(pay, R.id.action_next);
        waitUntil(() -> dialog(pay) != null);

        assertEquals("'02-1234-5' is not a valid bank account number.", dialogText(pay));
        ok(pay);
        // Appending eight more digits completes the 15 digits as 02-1234-5678901-00, that is bank,
        // branch, account and suffix.
        type(form, R.id.account_number, "67890100");
        assertEquals("02-1234-5678901-00", field(form, R.id.account_number).getText().toString());
        menu(pay, R.id.action_next);
        waitUntil(() -> content(pay) instanceof PayAnyoneConfirmFragment);

        final View confirm = content(pay).getView();
        assertEquals("Everyday", text(confirm, R.id.account_name_from));
        assertEquals("J Smith", text(confirm, R.id.payee_description));
        assertEquals("02-1234-5678901-00", text(confirm, R.id.payee_bank_account));
        assertEquals("$60.25", text(confirm, R.id.amount));
        assertEquals("14 Jun 2024", text(confirm, R.id.date));
        assertEquals("Mowing", text(confirm, R.id.reference));
        menu(pay, R.id.action_confirm);
        waitUntil(() -> dialog(pay) != null);

        assertEquals(pay.getString(R.string.pay_anyone_complete), dialogText(pay));
        ok(pay);
        assertTrue(pay.isFinishing());
        // The payment is taken from everyday, leaving 2450.75 - 60.25 = 2390.50.
        assertEquals(2450.75 - 60.25, account(main, "0000012345").get("balance").getAsDouble(), 0.001);
        final JsonObject payment = lastTransaction(main, account(main, "0000012345"));
        assertEquals("J Smith", payment.get("description").getAsString());
        // The posting reference joins particulars, code and reference with single spaces.
        assertEquals("Lawn June Mowing", payment.get("postingreference").getAsString());
    }

    @Test
    public void payAnyoneToAPickedSavedPayeeOnALaterDatePaysOnPhone() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_pay_anyone);
        final PayAnyoneActivity pay = next(PayAnyoneActivity.class);
        final View form = payForm(pay);

        form.findViewById(R.id.choose_payee).performClick();
        // Saved payee at position 1 of the picker fills name, account number and code, and locks
        // the account number field.
        pickPayee(pay, 1);
        assertEquals("Power bill", field(form, R.id.payee_name).getText().toString());
        assertEquals("02-0100-0123456-00", field(form, R.id.account_number).getText().toString());
        assertFalse(field(form, R.id.account_number).isEnabled());
        assertEquals("55512", field(form, R.id.code).getText().toString());
        ((TextView) form.findViewById(R.id.amount)).setText("84.10");
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects.
        pickDate(form, R.id.date, 2024, Calendar.JUNE, 20);
        assertEquals("20 Jun 2024", text(form, R.id.date));
        menu(pay, R.id.action_next);
        waitUntil(() -> content(pay) instanceof PayAnyoneConfirmFragment);

        final View confirm = content(pay).getView();
        assertEquals("Power bill", text(confirm, R.id.payee_description));
        assertEquals("$84.10", text(confirm, R.id.amount));
        assertEquals("20 Jun 2024", text(confirm, R.id.date));
        // The particulars on the confirm screen come from the picked payee, since this test never
        // types them.
        assertEquals("Smith", text(confirm, R.id.particulars));
        menu(pay, R.id.action_confirm);
        waitUntil(() -> dialog(pay) != null);

        assertEquals(pay.getString(R.string.pay_anyone_complete), dialogText(pay));
        // A later-dated payment still lowers the balance the server reports, here to 2450.75 -
        // 84.10 = 2366.65.
        assertEquals(2450.75 - 84.10, account(main, "0000012345").get("balance").getAsDouble(), 0.001);
        final JsonObject payment = lastTransaction(main, account(main, "0000012345"));
        assertEquals("Power bill", payment.get("description").getAsString());
        // The server records the chosen date in year-month-day form, not the day the payment was
        // made.
        assertEquals("2024-06-20", payment.get("transactionDate").getAsString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void payAnyoneToATypedAccountPaysOnTablet() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_pay_anyone);
        final View form = payForm(main);

        ((TextView) form.findViewById(R.id.payee_name)).setText("J Smith");
        // All 15 digits are typed one by one and come out formatted with dashes on the confirm
        // screen.
        type(form, R.id.account_number, "021234567890100");
        ((TextView) form.findViewById(R.id.amount)).setText("15");
        form.findViewById(R.id.action_next).performClick();
        waitUntil(() -> find(main, PayAnyoneConfirmFragment.class) != null);

        final View confirm = find(main, PayAnyoneConfirmFragment.class).getView();
        assertEquals("02-1234-5678901-00", text(confirm, R.id.payee_bank_account));
        assertEquals("$15.00", text(confirm, R.id.amount));
        confirm.findViewById(R.id.action_confirm).performClick();
        waitUntil(() -> dialog(main) != null);

        assertEquals(main.getString(R.string.pay_anyone_complete), dialogText(main));
        ok(main);
        // On tablet, success clears the pay-anyone form in place instead of finishing an activity.
        assertEquals("", field(payForm(main), R.id.account_number).getText().toString());
        // Everyday ends at 2450.75 - 15 = 2435.75.
        assertEquals(2450.75 - 15, account(main, "0000012345").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void automaticPaymentNeedsAPayeeAndIsStoredOnPhone() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_automatic_payment);
        final AutomaticPaymentActivity automatic = next(AutomaticPaymentActivity.class);
        final View form = automaticForm(automatic);

        assertEquals("15 Jun 2024", text(form, R.id.date_start));
        assertEquals("Weekly", text(form, R.id.frequency));
        // The payee name field is disabled, so a payee can only come from the saved payee picker.
        assertFalse(field(form, R.id.payee_name).isEnabled());
        ((TextView) form.findViewById(R.id.amount)).setText("300");
        menu(automatic, R.id.action_next);
        waitUntil(() -> dialog(automatic) != null);

        // Submitting with an amount but no payee raises a single validation error.
        assertEquals("'Payee' is required", dialogText(automatic));
        ok(automatic);
        form.findViewById(R.id.choose_payee).performClick();
        pickPayee(automatic, 0);
        assertEquals("Landlord", field(form, R.id.payee_name).getText().toString());
        form.findViewById(R.id.frequency).performClick();
        // Row 2 of the frequency picker dialog is Monthly; Weekly is the default shown before.
        pickItem(automatic, ListPickerDialogFragment.class, 2);
        assertEquals("Monthly", text(form, R.id.frequency));
        // Only the end date is set; the start date keeps its default, as the confirm screen shows.
        pickDate(form, R.id.date_end, 2024, Calendar.DECEMBER, 14);
        menu(automatic, R.id.action_next);
        waitUntil(() -> content(automatic) instanceof AutomaticPaymentConfirmFragment);

        final View confirm = content(automatic).getView();
        assertEquals("Landlord", text(confirm, R.id.payee_description));
        assertEquals("38-9000-0123456-00", text(confirm, R.id.payee_bank_account));
        assertEquals("$300.00", text(confirm, R.id.amount));
        assertEquals("Monthly", text(confirm, R.id.frequency));
        assertEquals("15 Jun 2024", text(confirm, R.id.date_start));
        assertEquals("14 Dec 2024", text(confirm, R.id.date_end));
        menu(automatic, R.id.action_confirm);
        waitUntil(() -> dialog(automatic) != null);

        assertEquals(automatic.getString(R.string.automatic_payment_created), dialogText(automatic));
        ok(automatic);
        // Dismissing the success dialog ends the automatic payment activity.
        assertTrue(automatic.isFinishing());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void automaticPaymentToAPickedPayeeIsStoredOnTablet() throws Exception {
        final BaseMainActivity main = signInFirstUser();
        clickTransferOption(main, R.id.tr_opts_automatic_payment);
        final View form = automaticForm(main);

        form.findViewById(R.id.choose_payee).performClick();
        // On tablet the saved payee picker appears as a fragment in the main activity, not as an
        // activity started for a result, so pickItem is used instead of pickPayee.
        pickItem(main, SavedPayeesListFragment.class, 1);
        assertEquals("Power bill", field(form, R.id.payee_name).getText().toString());
        ((TextView) form.findViewById(R.id.amount)).setText("45.50");
        form.findViewById(R.id.action_next).performClick();
        waitUntil(() -> find(main, AutomaticPaymentConfirmFragment.class) != null);

        final View confirm = find(main, AutomaticPaymentConfirmFragment.class).getView();
        assertEquals("Power bill", text(confirm, R.id.payee_description));
        assertEquals("Weekly", text(confirm, R.id.frequency));
        // With no end date chosen, the confirm screen shows an empty end date.
        assertEquals("", text(confirm, R.id.date_end));
        confirm.findViewById(R.id.action_confirm).performClick();
        waitUntil(() -> dialog(main) != null);

        assertEquals(main.getString(R.string.automatic_payment_created), dialogText(main));
    }

    /** Waits until the transfer form has its accounts, and gives its view. */
    private static View internalTransferForm(FragmentActivity activity) throws Exception {
        // The wait treats the to wheel settling on item 1 as the sign that the accounts have
        // loaded, since the form defaults to account 1 there. If that default changed, this wait
        // would never succeed.
        waitUntil(() -> find(activity, InternalTransferFormFragment.class) != null
                && ((AccountWheelView) find(activity, InternalTransferFormFragment.class).getView()
                        .findViewById(R.id.wheel_to)).getCurrentItem() == 1);
        return find(activity, InternalTransferFormFragment.class).getView();
    }

    /** Checks that the form's wheels show the chosen accounts. */
    private static void assertChosen(View form, int from, int to) {
        assertEquals(from, ((AccountWheelView) form.findViewById(R.id.wheel_from)).getCurrentItem());
        assertEquals(to, ((AccountWheelView) form.findViewById(R.id.wheel_to)).getCurrentItem());
    }

    /** Drags the wheel with a finger, slowly so that it does not fling, until the item is in the centre. */
    private static void spin(View form, int wheelId, int item) {
        final AccountWheelView wheel = (AccountWheelView) form.findViewById(wheelId);
        // One downTime is shared by every event, so the wheel sees a single gesture from down to
        // up.
        final long down = SystemClock.uptimeMillis();
        // A finger moving up (y decreasing) turns the wheel toward higher items; each move is 4
        // px.
        final float step = item > wheel.getCurrentItem() ? -4 : 4;
        float y = wheel.getHeight() / 2f;
        long time = down;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        while (wheel.getCurrentItem() != item) {
            y += step;
            // Moves are 40 ms apart, about 100 px per second.
            time += 40;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, 10, y, 0));
            // The bound stops a wheel that never reaches the item after 2500 moves of 4 px,
            // instead of looping forever.
            assertTrue("the wheel does not turn", Math.abs(y) < 10000);
        }
        // The up event comes a full second after the last move, so the measured velocity at
        // release is near zero.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time + 1000, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Waits until the pay-anyone form has its accounts, and gives its view. */
    private static View payForm(FragmentActivity activity) throws Exception {
        // A filled date field is the sign that the pay-anyone form has finished loading.
        waitUntil(() -> find(activity, PayAnyoneFormFragment.class) != null
                && text(find(activity, PayAnyoneFormFragment.class).getView(), R.id.date).length() > 0);
        return find(activity, PayAnyoneFormFragment.class).getView();
    }

    /**
     * Picks the saved payee at the position of the list (sorted by description) in the picker that
     * the activity started for a result, and hands the result back as the system would.
     */
    private static void pickPayee(FragmentActivity activity, int position) throws Exception {
        // Takes and consumes the most recent start-for-result request, so each call handles one
        // picker launch.
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SavedPayeeListActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from the same intent so it sees any extras the form passed.
        final SavedPayeeListActivity picker = Robolectric.buildActivity(SavedPayeeListActivity.class, request.intent).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.list);
        // The picker loads its payees after setup, so the row must exist before it is clicked.
        waitUntil(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Choosing a row must finish the picker with a result.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and data back to the caller, which triggers its
        // onActivityResult as a real return would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits until the automatic payment form has its accounts, and gives its view. */
    private static View automaticForm(FragmentActivity activity) throws Exception {
        waitUntil(() -> find(activity, AutomaticPaymentFormFragment.class) != null
                && text(find(activity, AutomaticPaymentFormFragment.class).getView(), R.id.date_start).length() > 0);
        return find(activity, AutomaticPaymentFormFragment.class).getView();
    }

    /** Taps the row at the position of the list in the picker dialog of the class. */
    private static void pickItem(FragmentActivity activity, Class<? extends Fragment> picker, int position) throws Exception {
        // Waits until the picker fragment is attached and its list has more rows than the
        // position.
        waitUntil(() -> find(activity, picker) != null
                && ((ListView) find(activity, picker).getView().findViewById(R.id.list)).getAdapter().getCount() > position);
        final ListView list = (ListView) find(activity, picker).getView().findViewById(R.id.list);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Running the main looper lets work posted by the click, such as closing the picker and
        // filling the form, finish before the caller checks fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the field's date picker and sets the date in it. */
    private static void pickDate(View form, int fieldId, int year, int month, int day) throws Exception {
        form.findViewById(fieldId).performClick();
        // The click shows the dialog through posted work, so the looper must run before the latest
        // dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // The positive button sends the date to the form's listener; the idle after it lets the
        // field update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the characters one by one at the end of the field, as a keyboard does. */
    private static void type(View form, int fieldId, String characters) {
        final TextView field = field(form, fieldId);
        for (char character : characters.toCharArray()) {
            // Appending per character fires the field's text watchers once for each keystroke,
            // which the account number formatting depends on; one setText would fire them only
            // once.
            field.append(String.valueOf(character));
        }
    }

    /** Recreates the activity that the app started last, as a configuration change does, and gives the new one. */
    private static FragmentActivity recreate() {
        // The newest controller is the activity the app started last, for example the transfer
        // activity rather than main.
        final ActivityController<? extends Activity> controller = sActivities.get(sActivities.size() - 1);
        // Recreation destroys the activity and builds a new instance from its saved state;
        // controller.get then returns the new instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentActivity) controller.get();
    }

    /** Selects an options menu item, as the system does. */
    private static void menu(FragmentActivity activity, int itemId) {
        // A RoboMenuItem carrying only the id is enough for handlers that switch on getItemId.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
    }

    /** The fragment that a transfer activity shows. */
    private static Fragment content(FragmentActivity activity) {
        // Transfer activities swap their form and confirm fragments in R.id.content, so this is
        // whichever one is current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The form's text field with the id; the account rows of the form's pager use some of the same
     * ids (account_number) for their labels.
     */
    private static EditText field(View view, int id) {
        // Search is depth-first in child order and returns the first EditText with the id, so a
        // non-editable label sharing the id is skipped.
        if (view.getId() == id && view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText field = field(((ViewGroup) view).getChildAt(i), id);
                if (field != null) {
                    return field;
                }
            }
        }
        // Null when no EditText in the tree has the id.
        return null;
    }

    private static String text(View view, int id) {
        // Fails with a NullPointerException if the view has no such id, and with a
        // ClassCastException if the view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Checks at the stand-in that the amount left one account and reached the other, each with its details. */
    private static void assertMoved(BaseMainActivity main, double amount, String from, String detailsFrom,
                                    String to, String detailsTo) throws Exception {
        // Only two seeded accounts are known: 0000012345 starts at 2450.75, and any other number
        // is taken as the one at 10250.00.
        final double seededFrom = "0000012345".equals(from) ? 2450.75 : 10250.00;
        final double seededTo = "0000012345".equals(to) ? 2450.75 : 10250.00;
        assertEquals(seededFrom - amount, account(main, from).get("balance").getAsDouble(), 0.001);
        assertEquals(seededTo + amount, account(main, to).get("balance").getAsDouble(), 0.001);
        // Each side's newest transaction carries the details typed for that side.
        assertEquals(detailsFrom, lastTransaction(main, account(main, from)).get("description").getAsString());
        assertEquals(detailsTo, lastTransaction(main, account(main, to)).get("description").getAsString());
        // Only the receiving side's date is checked against the expected transfer date.
        assertEquals("2024-06-14", lastTransaction(main, account(main, to)).get("transactionDate").getAsString());
    }

    /** Asks the stand-in, with the app's token, for one of the user's accounts. */
    private static JsonObject account(BaseMainActivity main, String externalNumber) throws Exception {
        // The whole account list is fetched again on every call, so balances reflect the latest
        // server state.
        for (JsonElement account : get(main, "private/accounts").getAsJsonArray("accountList")) {
            if (externalNumber.equals(account.getAsJsonObject().get("accountExternalNumber").getAsString())) {
                return account.getAsJsonObject();
            }
        }
        // A missing account fails the test rather than returning null.
        throw new AssertionError("no account " + externalNumber);
    }

    /** The newest transaction of the account's history at the stand-in, later-dated payments included. */
    private static JsonObject lastTransaction(BaseMainActivity main, JsonObject account) throws Exception {
        // The far toDate makes later-dated payments part of the history.
        final JsonArray list = get(main, "private/transaction_history?moduleId=" + account.get("moduleId").getAsString()
                + "&accountNumber=" + account.get("accountExternalNumber").getAsString() + "&toDate=2024-12-31").getAsJsonArray("transactionList");
        // The code relies on the server listing the newest transaction first; an empty history
        // throws IndexOutOfBoundsException.
        return list.get(0).getAsJsonObject();
    }

    private static JsonObject get(BaseMainActivity main, String path) throws Exception {
        // Path is appended to the endpoint as given, so callers pass it without a leading slash.
        final HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_ENDPOINT + path).openConnection();
        // Uses the auth header of the user signed in through the app, so the server answers for
        // that user.
        connection.setRequestProperty("Authorization", main.getLoginInfo().getAuthHeaderValue());
        // An error status from the server makes getInputStream throw, which fails the test; the
        // reader is closed either way.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}

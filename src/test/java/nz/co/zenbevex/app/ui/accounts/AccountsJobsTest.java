/*
 * Signs in through the app's own screens and checks the accounts list, the transaction history,
 * search and the details pager on both phone and tablet layouts. Rows are read by building them
 * fresh from each list's adapter: account() and rows() turn a row into one space-joined string,
 * and waitUntil polls these until the data has arrived. accounts() and history() pick the right
 * fragment for the layout, reaching into AccountsHostFragment's master and details children on the
 * tablet. details() and page() read the phone's pager only once its fragment transaction and its
 * scroll have finished.
 */
package nz.co.zenbevex.app.ui.accounts;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import bankapi.BankApiServer;
import nz.co.zenbevex.app.AppTestCase;
import nz.co.zenbevex.app.BuildConfig;
import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.ui.BaseMainActivity;
import nz.co.zenbevex.app.ui.registration.LoginFormFragment;
import nz.co.zenbevex.app.ui.registration.RegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10 to J12: the accounts list, the transaction history and the transaction details. */
public class AccountsJobsTest extends AppTestCase {

    /**
     * Robolectric resource qualifiers for a large landscape screen; tests tagged with it get the
     * tablet layouts, where accounts and history share one screen.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    /**
     * The first account's row as account() joins it: name, product, number, available and balance,
     * each separated by a single space.
     */
    private static final String EVERYDAY = "Everyday Everyday Account 12-3456-0012345-00 $2,950.75 $2,450.75";

    @Test
    public void accountsListShowsEachAccount() throws Exception {
        // accounts() also waits until the list holds exactly three rows, the three accounts this
        // user has.
        final ListView accounts = accounts(signIn("testuser000001", "password"));

        assertEquals(EVERYDAY, account(accounts, 0));
        assertEquals("Savings Online Saver 12-3456-0012345-01 $10,250.00 $10,250.00", account(accounts, 1));
        assertEquals("Visa Visa Classic 4567000011112222 $4,649.80 -$350.20", account(accounts, 2));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletAccountsListSelectsTheFirstAccount() throws Exception {
        final BaseMainActivity main = signIn("testuser000001", "password");
        final ListView accounts = accounts(main);
        final ListView history = history(main);
        // On the tablet the history pane fills by itself for the selected account; more than two
        // rows means the account header and at least one dated transaction have arrived.
        waitUntil(() -> rows(history).size() > 2);

        assertEquals(EVERYDAY, account(accounts, 0));
        // Row 0 carries the overlay colour, the selection the tablet makes without any tap, while
        // row 1 does not.
        assertTrue(highlighted(accounts, 0));
        assertFalse(highlighted(accounts, 1));
        assertEquals("Cheque Everyday 12-3456-0012345-00 $2,950.75 $2,450.75", rows(history).get(0));
        assertEquals("14 June 2024", rows(history).get(1));
        assertEquals("Rent - 12 Kauri St -$550.00", rows(history).get(2));
    }

    @Test
    public void expiredSessionSendsTheUserToLogIn() throws Exception {
        final BaseMainActivity main = signIn("testuser000001", "password");
        accounts(main);
        // A fresh server on the same port, taken from API_ENDPOINT, keeps the app's address valid
        // while the test expects it not to know the session made at sign-in.
        mServer.stop();
        mServer = BankApiServer.start(URI.create(BuildConfig.API_ENDPOINT).getPort());

        final ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Clicking drawer row 0 makes the app send a request that the new server rejects; the main
        // screen must then finish and registration open with the session-expired notice.
        drawer.performItemClick(null, 0, 0);
        final RegistrationActivity registration = next(RegistrationActivity.class);
        waitUntil(() -> dialog(registration) != null);

        assertTrue(main.isFinishing());
        assertTrue(content(registration) instanceof LoginFormFragment);
        assertEquals(registration.getString(R.string.notice_session_expired), dialogText(registration));
    }

    @Test
    public void historyShowsDatedPagesAndSearches() throws Exception {
        final TransactionsListActivity activity = openEveryday();
        final ListView history = history(activity);
        waitUntil(() -> rows(history).size() > 2);

        List<String> rows = rows(history);
        assertEquals("Cheque Everyday 12-3456-0012345-00 $2,950.75 $2,450.75", rows.get(0));
        assertEquals("14 June 2024", rows.get(1));
        assertEquals("Rent - 12 Kauri St -$550.00", rows.get(2));
        assertEquals("10 June 2024", rows.get(5));
        assertEquals("Salary ACME Ltd +$2,650.00", rows.get(6));
        // Worked count: 1 account header, 24 date rows and 25 transactions, plus 1 for the
        // load-more footer, which the list's adapter counts too, gives 51 rows.
        assertEquals(1 + 24 + 25 + 1, rows.size());
        assertEquals(1, history.getFooterViewsCount());

        history.findViewById(R.id.load_more).performClick();
        // After the second page the list holds the header, 32 date rows and 34 transactions, 67
        // rows, and the footer is gone, as asserted below.
        waitUntil(() -> rows(history).size() == 1 + 32 + 34);
        rows = rows(history);
        assertEquals("15 April 2024", rows.get(rows.size() - 2));
        assertEquals("Salary ACME Ltd +$2,650.00", rows.get(rows.size() - 1));
        assertEquals(0, history.getFooterViewsCount());

        assertFalse(activity.findViewById(R.id.search_text).isShown());
        // The search field stays hidden until the search menu item is chosen; onMenuItemSelected
        // with the options-panel feature is the path a tapped action-bar item takes.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.search));
        assertTrue(activity.findViewById(R.id.search_text).isShown());
        ((TextView) activity.findViewById(R.id.search_text)).setText("salary");
        // Searching for "salary" leaves 11 rows: the header, then five dates each with one salary
        // and no footer, so every match from both pages is listed.
        waitUntil(() -> rows(history).size() == 1 + 5 + 5);
        assertEquals("10 June 2024", rows(history).get(1));
        assertEquals("Salary ACME Ltd +$2,650.00", rows(history).get(2));
        assertEquals("15 April 2024", rows(history).get(9));

        // Position 2 is the first salary, after its date at 1; on the phone the details replace
        // the list.
        history.performItemClick(null, 2, 0);
        assertEquals("Salary ACME Ltd", page(details(activity)));
        // Back from the details must restore the list with the search text still set and its 11
        // filtered rows, not the full history.
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.search_text).isShown());
        assertEquals("salary", ((TextView) activity.findViewById(R.id.search_text)).getText().toString());
        assertEquals(1 + 5 + 5, rows(history(activity)).size());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletHistorySearchesAndFollowsTheTappedAccount() throws Exception {
        final BaseMainActivity main = signIn("testuser000001", "password");
        final ListView history = history(main);
        waitUntil(() -> rows(history).size() > 2);

        assertTrue(main.findViewById(R.id.search_text).isShown());
        ((TextView) main.findViewById(R.id.search_text)).setText("salary");
        // On the tablet the first search page holds 4 dates and 4 matches plus the load-more
        // footer, 10 rows; one more load gives the full 11 with no footer.
        waitUntil(() -> rows(history).size() == 1 + 4 + 4 + 1);
        history.findViewById(R.id.load_more).performClick();
        waitUntil(() -> rows(history).size() == 1 + 5 + 5);
        assertEquals("15 April 2024", rows(history).get(9));

        ((TextView) main.findViewById(R.id.search_text)).setText("");
        // Position 1 selects the second account, Savings; both the history pane and the highlight
        // follow it.
        accounts(main).performItemClick(null, 1, 1);
        waitUntil(() -> rows(history).size() == 1 + 2 + 2);
        assertEquals("Savings Savings 12-3456-0012345-01 $10,250.00 $10,250.00", rows(history).get(0));
        assertEquals("31 May 2024", rows(history).get(1));
        assertEquals("Interest +$41.27", rows(history).get(2));
        assertEquals("5 May 2024", rows(history).get(3));
        assertEquals("Transfer from Everyday +$500.00", rows(history).get(4));
        assertTrue(highlighted(accounts(main), 1));
    }

    @Test
    public void detailsPageBetweenTransactions() throws Exception {
        final TransactionsListActivity activity = openEveryday();
        final ListView history = history(activity);
        waitUntil(() -> rows(history).size() > 2);

        // Row 6 is the third transaction: rows 1, 3 and 5 are dates and rows 2 and 4 the first two
        // transactions, hence "3 of 25" among the first page's 25.
        history.performItemClick(null, 6, 0);
        final ViewPager pager = details(activity);
        assertEquals("3 of 25", label(pager));
        assertEquals("Salary ACME Ltd", page(pager));

        ((View) pager.getParent()).findViewById(R.id.transaction_next).performClick();
        assertEquals("4 of 25", label(pager));
        assertEquals("Rent - 12 Kauri St", page(pager));
        ((View) pager.getParent()).findViewById(R.id.transaction_prev).performClick();
        ((View) pager.getParent()).findViewById(R.id.transaction_prev).performClick();
        assertEquals("2 of 25", label(pager));
        assertEquals("Corner Supermarket", page(pager));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletDetailsShowAsADialog() throws Exception {
        final BaseMainActivity main = signIn("testuser000001", "password");
        final ListView history = history(main);
        waitUntil(() -> rows(history).size() > 2);

        // Row 4 is the second transaction; on the tablet its details open as a dialog fragment in
        // the content fragment's child manager, tagged transactionDetails.
        history.performItemClick(null, 4, 0);
        final Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The dialog fragment is added by a pending child transaction, which must run before
        // findFragmentByTag can see it.
        host.getChildFragmentManager().executePendingTransactions();
        final TransactionDetailsFragment details = (TransactionDetailsFragment)
                host.getChildFragmentManager().findFragmentByTag("transactionDetails");
        assertTrue(details.getDialog().isShowing());
        final ViewPager pager = (ViewPager) details.getView().findViewById(R.id.pager);
        assertEquals("2 of 25", label(pager));
        assertEquals("Corner Supermarket", page(pager));

        details.getView().findViewById(R.id.transaction_next).performClick();
        assertEquals("3 of 25", label(pager));
        assertEquals("Salary ACME Ltd", page(pager));
        details.getView().findViewById(R.id.action_close).performClick();
        // Close dismisses the dialog; the wait ends once the fragment has been removed from its
        // manager.
        waitUntil(() -> !details.isAdded());
    }

    /** Whether the accounts list highlights the row as the selected account. */
    private static boolean highlighted(ListView list, int position) {
        // A fresh row is built for the position, so the colour reflects the adapter's current
        // selection rather than a laid-out view; the cast needs the row background to be a
        // ColorDrawable.
        final Drawable background = list.getAdapter().getView(position, null, list).getBackground();
        return ((ColorDrawable) background).getColor() == list.getResources().getColor(R.color.brand_color_overlay);
    }

    /** Opens the main screen of testuser000001 on a phone and taps the Everyday account. */
    private TransactionsListActivity openEveryday() throws Exception {
        final BaseMainActivity main = signIn("testuser000001", "password");
        accounts(main).performItemClick(null, 0, 0);
        return next(TransactionsListActivity.class);
    }

    /** The accounts list of the main screen, once the accounts have loaded. */
    private static ListView accounts(FragmentActivity main) throws Exception {
        // Only the phone main screen has a container view, holding the list fragment there;
        // otherwise the fragment in content is used, which on the tablet is AccountsHostFragment.
        final Fragment content = main.getSupportFragmentManager().findFragmentById(main.findViewById(R.id.container) != null ? R.id.container : R.id.content);
        // On the tablet the accounts list is the host's master child, while history() takes its
        // details child.
        final Fragment fragment = content instanceof AccountsHostFragment
                ? content.getChildFragmentManager().findFragmentById(R.id.master) : content;
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Waits for three rows, the accounts of testuser000001, the user every caller here signs
        // in with.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    /** The transaction history of the phone's history screen or of the tablet's details pane. */
    private static ListView history(FragmentActivity activity) {
        // On the phone's TransactionsListActivity the content fragment itself holds the list; note
        // the id is R.id.list here, not android.R.id.list as in the accounts list.
        final Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        final Fragment fragment = content instanceof AccountsHostFragment
                ? content.getChildFragmentManager().findFragmentById(R.id.details) : content;
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    /** The details pager that the phone's history screen shows in place of the list. */
    private static ViewPager details(FragmentActivity activity) {
        // A row click replaces the list fragment through a pending transaction; running it first
        // makes content return the details fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return (ViewPager) fragment.getView().findViewById(R.id.pager);
    }

    /** The "n of m" label beside the pager. */
    private static String label(ViewPager pager) {
        return ((TextView) ((View) pager.getParent()).findViewById(R.id.page_number)).getText().toString();
    }

    /**
     * The description on the pager's current page: the page where the pager has scrolled to, once
     * its scroll, which the system would advance at each frame drawn, has ended.
     */
    private static String page(ViewPager pager) throws Exception {
        final View[] page = new View[1];
        // Each poll advances the pager's scroller one step, as a drawn frame would, then looks for
        // the child whose left edge equals the scroll offset, the page fully in view.
        waitUntil(() -> {
            pager.computeScroll();
            for (int i = 0; i < pager.getChildCount(); i++) {
                final View child = pager.getChildAt(i);
                if (child.getLeft() == pager.getScrollX()) {
                    page[0] = child;
                }
            }
            return page[0] != null;
        });
        return ((TextView) page[0].findViewById(R.id.description)).getText().toString();
    }

    /** The account row's name, product, number, available and balance. */
    private static String account(ListView list, int position) {
        // The row is built fresh from the adapter and read without layout; each field's text is
        // followed by a space, and the last one is trimmed off.
        final View row = list.getAdapter().getView(position, null, list);
        final StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.account_name, R.id.product_description, R.id.account_number,
                R.id.account_available, R.id.account_balance}) {
            text.append(((TextView) row.findViewById(id)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    /** The texts that each row of the list shows, in layout order, joined by spaces. */
    private static List<String> rows(ListView list) {
        final ListAdapter adapter = list.getAdapter();
        final List<String> rows = new ArrayList<>();
        // Rows come from getView on the list's adapter, so rows off screen count too, as do header
        // and footer views when the list has them.
        for (int i = 0; i < adapter.getCount(); i++) {
            final StringBuilder row = new StringBuilder();
            texts(adapter.getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    /**
     * Walks the view tree depth first, appending the text of each visible TextView; a hidden
     * TextView is skipped, but a ViewGroup is entered whatever its own visibility.
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}

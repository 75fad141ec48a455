package nz.co.zenbevex.app.infrastructure.formatters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a New Zealand bank account number while it is typed: the bank, branch, account and
 * suffix digits are split by '-', as in 12-3456-1234567-00. Anything but digits is dropped, and a
 * separator is added only once a digit follows it, so deleting back over it works as usual.
 */
public class AccountNumberTextWatcher implements TextWatcher {

    private boolean mIsFormatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text below calls this watcher again; that nested call is skipped.
        if (mIsFormatting) {
            return;
        }

        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // The bank has 2 digits, the branch 4 and the account 7; the suffix takes the rest.
            if (i == 2 || i == 6 || i == 13) {
                formatted.append('-');
            }
            formatted.append(digits.charAt(i));
        }

        if (!formatted.toString().equals(s.toString())) {
            mIsFormatting = true;
            s.replace(0, s.length(), formatted);
            mIsFormatting = false;
        }
    }
}

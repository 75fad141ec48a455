package nz.co.zenbevex.app.infrastructure.formatters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an amount to digits, one '.' and at most two decimals while it is typed. No '$' or ','
 * is added, so the text stays readable by Double.parseDouble.
 */
public class AmountTextWatcher implements TextWatcher {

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

        String amount = s.toString().replaceAll("[^0-9.]", "");
        int point = amount.indexOf('.');
        if (point >= 0) {
            // Later points are dropped and the decimals cut to two.
            String decimals = amount.substring(point + 1).replace(".", "");
            amount = amount.substring(0, point + 1) + decimals.substring(0, Math.min(2, decimals.length()));
        }

        if (!amount.equals(s.toString())) {
            mIsFormatting = true;
            s.replace(0, s.length(), amount);
            mIsFormatting = false;
        }
    }
}

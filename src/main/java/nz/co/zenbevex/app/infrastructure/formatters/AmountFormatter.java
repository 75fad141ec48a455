/*
 * Formats and parses dollar amounts through one lazily built DecimalFormat that the single
 * constant shares.
 */
package nz.co.zenbevex.app.infrastructure.formatters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public enum AmountFormatter implements IFormatter<Double> {
    INSTANCE;

    private static DecimalFormat sFormatter;

    @Override
    public String format(Double value) {
        return getFormatter().format(value);
    }

    @Override
    public Double unFormat(String value) throws ParseException {
        // Parsing expects the same layout, so "$1,234.50" gives 1234.5; text it cannot read throws
        // ParseException.
        Number number = getFormatter().parse(value);
        return number.doubleValue();
    }

    private static DecimalFormat getFormatter() {
        if (sFormatter == null) {
            // The pattern gives a literal dollar sign, comma grouping and exactly two decimals:
            // 1234.5 becomes $1,234.50.
            sFormatter = new DecimalFormat("'$'#,##0.00");
            // Separators are set explicitly so the output does not follow the device locale.
            DecimalFormatSymbols df = new DecimalFormatSymbols();
            df.setDecimalSeparator('.');
            df.setGroupingSeparator(',');

            sFormatter.setDecimalFormatSymbols(df);
        }

        return sFormatter;
    }
}

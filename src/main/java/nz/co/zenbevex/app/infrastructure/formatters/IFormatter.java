/*
 * Two-way conversion between a value and its display text.
 */
package nz.co.zenbevex.app.infrastructure.formatters;

import java.text.ParseException;

public interface IFormatter<T> {
    String format(T value);

    T unFormat(String value) throws ParseException;
}

package nz.co.zenbevex.app.shared;

import java.util.Collection;

import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;

/**
 * The interface to be used by activities to be notified about errors.
 * 
 * <p>
 * Should be implemented by activities that make requests to API directly. Is
 * used to communicate any errors in the response.
 * </p>
 * 
 */
public interface OnErrorsListener {
    /**
     * Handles errors returned by the API.
     * 
     * @param errors collection of errors returned by the API
     */
    void onErrors(Collection<ErrorData> errors);

    /**
     * Handles <code>DataValidationException</code> errors.
     * 
     * @param exception the error to map and show
     */
    void onInputError(DataValidationException exception);
}

/*
 * Parcelable model base that adds validate, which passes this object and its runtime subclass to
 * DataValidator and lets DataValidationException propagate.
 */
package nz.co.zenbevex.app.infrastructure.models;

import nz.co.zenbevex.app.infrastructure.data.validation.DataValidationException;
import nz.co.zenbevex.app.infrastructure.data.validation.DataValidator;

public class BaseDataModel<T> extends ParcelableModel<T> {

    public void validate() throws DataValidationException {
        DataValidator.validate(this, getClass());
    }
}

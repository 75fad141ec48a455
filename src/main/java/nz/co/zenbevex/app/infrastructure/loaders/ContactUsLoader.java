/*
 * Fetches contact details from a fixed endpoint into ContactUsResponseData, using the base
 * loader's plain GET request with no auth header added.
 */
package nz.co.zenbevex.app.infrastructure.loaders;

import android.content.Context;

import com.android.volley.RequestQueue;

import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.models.ContactUsResponseData;
import nz.co.zenbevex.app.shared.OnErrorsListener;

public class ContactUsLoader extends NetworkLoader<ContactUsResponseData> {

    public ContactUsLoader(final Context context, final RequestQueue requestQueue, final OnErrorsListener onErrorsListener) {
        super(context, requestQueue, ContactUsResponseData.class, onErrorsListener);
    }

    @Override
    protected String getUrl() {
        // Looked up on every forced load rather than stored in a field.
        return ApiUrlBuilder.getContactUsUrl();
    }
}

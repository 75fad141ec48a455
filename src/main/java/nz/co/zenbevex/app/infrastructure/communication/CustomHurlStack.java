package nz.co.zenbevex.app.infrastructure.communication;

import com.android.volley.toolbox.HurlStack;

/**
 * The app's HTTP stack; it adds nothing to HurlStack yet.
 */
class CustomHurlStack extends HurlStack {
}

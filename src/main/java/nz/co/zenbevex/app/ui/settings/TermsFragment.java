/*
 * Reads the terms file in an AsyncTask and shows its text as HTML in a WebView. Progress is shown
 * before the read starts. It is hidden once the page finishes loading, or directly when the read
 * returns nothing.
 */
package nz.co.zenbevex.app.ui.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.helpers.IOFileHelper;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class TermsFragment extends BaseFragment {

    private WebView mWebView;
    /**
     * On the success path, progress is hidden only when the WebView finishes the page, not when
     * the data is handed to it.
     */
    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress(true);
        }
    };

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, true);

        wireControls(view, savedInstanceState);
    }

    private void wireControls(View view, Bundle savedInstanceState) {
        mWebView = (WebView) view.findViewById(R.id.web_content);
        mWebView.setWebViewClient(mWebClient);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new read starts every time the view is created.
        new LoadTermsAsync().execute();
    }

    private class LoadTermsAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgress(true, R.string.progress_loading);
        }

        @Override
        protected String doInBackground(Void... params) {
            // File reading happens off the main thread; an empty or missing result leaves the page
            // unloaded, and the progress is hidden.
            return IOFileHelper.INSTANCE.readFromFile(Constants.TNC_FILE);
        }

        @Override
        protected void onPostExecute(String result) {
            // The getActivity checks skip all UI work if the fragment was detached while the file
            // was being read.
            if (!TextUtils.isEmpty(result) && getActivity() != null) {
                // The HTML is loaded as UTF-8 text with no base URL.
                mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            } else if (getActivity() != null) {
                hideProgress(true);
            }
        }
    }

}

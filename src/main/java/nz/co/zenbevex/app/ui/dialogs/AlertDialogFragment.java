/*
 * Shows a one-button alert whose title and message come from the arguments Bundle filled by the
 * static factories and are applied when the view is inflated. The message appears as plain text
 * or, when the web flag is set, as HTML in a WebView that replaces the text area. Pressing OK
 * dismisses the dialog, and every dismissal then tells the host activity through
 * AlertDialogListener, passing the fragment tag so one host can tell several alerts apart.
 */
package nz.co.zenbevex.app.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.LogUtils;
import nz.co.zenbevex.app.ui.base.BaseFragment;

public class AlertDialogFragment extends BaseFragment implements View.OnClickListener {
  private static final String TAG = LogUtils.makeLogTag(AlertDialogFragment.class);

  /**
   * Hosts implement this to learn that the alert closed; the tag passed is the one the fragment
   * was shown with.
   */
  public interface AlertDialogListener {
    void onPositiveButtonClick(String tag);
  }

  /**
   * Wrapper around the plain-text message; it is hidden as a whole when the message is shown as
   * HTML.
   */
  private View mTextContent;
  private TextView mTextContentView;
  private WebView mWebContent;
  private TextView mTitleView;

  private static final String EXTRA_TITLE = "title";
  private static final String EXTRA_TEXT = "text";
  private static final String EXTRA_SHOW_AS_WEB = "show_as_web";

  /**
   * Plain-text variant, equivalent to passing false for showAsWebContent.
   */
  public static AlertDialogFragment newInstance(String title, String text){
    return newInstance(title, text, false);
  }

  /**
   * The content travels in the arguments rather than in constructor parameters, so the platform
   * can rebuild the fragment with the same title and text.
   */
  public static AlertDialogFragment newInstance(String title, String text, boolean showAsWebContent){
    Bundle extras = new Bundle();
    extras.putString(EXTRA_TITLE, title);
    extras.putString(EXTRA_TEXT, text);
    extras.putBoolean(EXTRA_SHOW_AS_WEB, showAsWebContent);
    AlertDialogFragment fragment = new AlertDialogFragment();
    fragment.setArguments(extras);
    return fragment;
  }

  public static AlertDialogFragment newInstance(Context context, int titleRes, int textRes){
    return newInstance(context, titleRes, textRes, false);
  }

  /**
   * Both string resources are resolved right away, so the stored arguments hold text, not resource
   * ids.
   */
  public static AlertDialogFragment newInstance(Context context, int titleRes, int textRes, boolean showAsWebContent){
    return newInstance(context.getString(titleRes), context.getString(textRes), showAsWebContent);
  }

  @Override
  protected void onInflateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_alert, container, true);
    wireControls(view, savedInstanceState);
  }

  private void wireControls(View view, Bundle savedInstanceState) {
    view.findViewById(R.id.ok_button).setOnClickListener(this);

    mTextContent = view.findViewById(R.id.text_content);
    mWebContent = (WebView) view.findViewById(R.id.web_content);
    mTitleView = (TextView) view.findViewById(R.id.dialog_title);
    mTextContentView = (TextView) view.findViewById(R.id.dialog_text);

    // Without arguments the views keep whatever the layout declares.
    final Bundle extras = getArguments();
    if (extras != null) {
      final String title = extras.getString(EXTRA_TITLE);
      final String text = extras.getString(EXTRA_TEXT);
      final boolean showAsWeb = extras.getBoolean(EXTRA_SHOW_AS_WEB, false);

      if (TextUtils.isEmpty(title)) {
        mTitleView.setVisibility(View.GONE);
      } else {
        mTitleView.setText(title);
      }

      // An empty or null message hides only the text view, even when the web flag is set, so the
      // WebView keeps its layout state.
      if (TextUtils.isEmpty(text)) {
        mTextContentView.setVisibility(View.GONE);
      } else {
        if(showAsWeb){
          mTextContent.setVisibility(View.GONE);
          mWebContent.setVisibility(View.VISIBLE);
          // The text is loaded as UTF-8 HTML markup, so characters such as < must already be
          // escaped if they are meant literally.
          mWebContent.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        }else{
          mTextContentView.setText(text);
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ok_button:
        dismiss();
        break;
    }
  }

  /**
   * Dismisses the dialog and then notifies the host activity, if it listens.
   */
  @Override
  public void dismiss() {
    super.dismiss();
    final Activity activity = getActivity();
    // This runs after super.dismiss() on any call to dismiss, not only from the OK button.
    if(activity != null && (activity instanceof AlertDialogListener)) {
      ((AlertDialogListener) activity).onPositiveButtonClick(getTag());
    }
  }
}

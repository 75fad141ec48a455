/*
 * Autocomplete-style adapter that looks up public payees over the network as the user types.
 * Filtering returns no results itself. Each query cancels any request still pending and starts a
 * GET for up to ten matches, sent with the given auth token. The response listener then replaces
 * the shown rows and refreshes the list, turning an empty answer into a single disabled not-found
 * row.
 */
package nz.co.zenbevex.app.infrastructure.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.models.PublicPayeeDetails;
import nz.co.zenbevex.app.infrastructure.models.PublicPayeeListResponseData;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;
import nz.co.zenbevex.app.shared.Constants;

public class PublicPayeeAdapter extends BaseAdapter implements Filterable {
  /**
   * One shared marker row; rows are compared to it by identity to tell the not-found row apart
   * from real payees.
   */
  private static final PublicPayeeDetails sEmptyPlaceHolder = new PublicPayeeDetails();
  private final static int MAX_RESULTS = 10;
  private final Context mContext;
  private final LayoutInflater mInflater;
  private final List<PublicPayeeDetails> mPayees;
  private final Filter mFilter;

  public PublicPayeeAdapter(Context context, String token) {
    mContext = context;
    mInflater = LayoutInflater.from(mContext);
    // The list is sized for the MAX_RESULTS that a single lookup asks for.
    mPayees = new ArrayList<>(MAX_RESULTS);
    mFilter = new PublicPayeeFilter(ServicesFactory.INSTANCE.getRequestQueue(), token);
  }

  @Override
  public int getCount() {
    return mPayees.size();
  }

  @Override
  public PublicPayeeDetails getItem(int position) {
    return mPayees.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = mInflater.inflate(R.layout.item_simple_text, parent, false);
      assert view != null;

      // Colour 0 is fully transparent.
      view.setBackgroundColor(0);
    } else {
      view = convertView;
    }

    TextView text1 = (TextView) view.findViewById(R.id.text1);

    PublicPayeeDetails item = getItem(position);

    if (item != sEmptyPlaceHolder) {
      // The name goes on the first line and the description on the second, in the smaller text
      // style. For example, the name "ABC" gives start 4, and a five-character description gives
      // end 9.
      SpannableStringBuilder text = new SpannableStringBuilder(item.getName()).append("\n");
      int start = text.length();
      int end = text.append(item.getDescription()).length();

      text.setSpan(new TextAppearanceSpan(mContext, R.style.AppTheme_SpanSmallText), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      text1.setText(text);
    } else {
      text1.setText(mContext.getString(R.string.public_payee_not_found));
    }

    return view;
  }

  @Override
  public boolean isEnabled(int position) {
    // The not-found row cannot be chosen.
    return getItem(position) != sEmptyPlaceHolder;
  }

  @Override
  public Filter getFilter() {
    return mFilter;
  }

  private class PublicPayeeFilter extends Filter {
    private final String mToken;
    private final OnPublicPayeeResponseListener mListener;
    private final NetworkCommunicator mNetworkCommunicator;
    private NetworkRequest mNetworkRequest;

    public PublicPayeeFilter(RequestQueue requestQueue, String token) {
      mToken = token;

      mNetworkCommunicator = new NetworkCommunicator(requestQueue);
      mListener = new OnPublicPayeeResponseListener();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // Cancels any earlier lookup still pending before starting the next, so only the latest
      // query's request stays active.
      if (mNetworkRequest != null && !mNetworkRequest.isCanceled()) {
        mNetworkRequest.cancel();
        mNetworkRequest = null;
      }

      // An empty query sends nothing and leaves the current rows as they are.
      if (!TextUtils.isEmpty(constraint)) {
        try {
          mNetworkRequest = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.GET)
                  .addHeader(Constants.HEADER_AUTH, mToken);

          // The rows are updated later by the response listener, not by this method.
          mNetworkCommunicator.executeRequest(ApiUrlBuilder.getPublicPayeeListUrl(constraint.toString(), MAX_RESULTS),
                  mNetworkRequest, new OnPublicPayeeResponseListener(), PublicPayeeListResponseData.class);

        } catch (Exception e) {
          // A failure while building or sending the request is only printed, and the rows stay as
          // they were.
          e.printStackTrace();
        }
      }
      // Returning null leaves publishResults with nothing to do; the rows change only when a
      // response arrives.
      return null;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

    }

    private class OnPublicPayeeResponseListener implements OnNetworkResponseListener<PublicPayeeListResponseData> {

      @Override
      public void onResponse(PublicPayeeListResponseData response, NetworkResponseParams responseParams) {
        // A null response leaves the rows unchanged.
        if (response != null) {
          mPayees.clear();


          if (response.getPayees() != null) {
            mPayees.addAll(response.getPayees());
          }

          // A response with no payees becomes the single not-found row.
          if (mPayees.size() == 0) {
            mPayees.add(sEmptyPlaceHolder);
          }

          notifyDataSetChanged();
        }
      }

      @Override
      public void onErrorResponse(NetworkError<PublicPayeeListResponseData> networkError) {

      }
    }
  }

}

/*
 * Loads a security question from the keep-safe endpoint, shows it with an answer input sized by
 * the response, and posts the answer back to the same URL. A spinner is shown until the question
 * arrives and is then crossfaded to the content; a failed load reports its errors and leaves the
 * screen. An accepted answer notifies the host through IKeepSafeQuestionCallback. A rejected one
 * lets the host consume the errors, and otherwise a new question is fetched for another try. The
 * callback field always holds either the attached host or a no-op stub, so calls on it need no
 * null check.
 */
package nz.co.zenbevex.app.ui.registration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

import nz.co.zenbevex.app.R;
import nz.co.zenbevex.app.infrastructure.communication.ApiUrlBuilder;
import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.ErrorsHelper;
import nz.co.zenbevex.app.infrastructure.helpers.UiHelper;
import nz.co.zenbevex.app.infrastructure.models.ErrorData;
import nz.co.zenbevex.app.infrastructure.models.GetKeepSafeQuestionResponseData;
import nz.co.zenbevex.app.infrastructure.models.KeepSafeAnswerRequestData;
import nz.co.zenbevex.app.shared.Constants;
import nz.co.zenbevex.app.ui.base.BaseFragment;
import nz.co.zenbevex.app.widgets.KeepSafeAnswerView;
import nz.co.belrirex.communication.NetworkCommunicator;
import nz.co.belrirex.communication.NetworkError;
import nz.co.belrirex.communication.NetworkRequest;
import nz.co.belrirex.communication.NetworkRequestParams;
import nz.co.belrirex.communication.NetworkResponseParams;
import nz.co.belrirex.communication.OnNetworkResponseListener;

public class KeepSafeQuestionFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Returning true from onFailureAnswer means the host handled the errors, and no new question is
   * requested.
   */
  public static interface IKeepSafeQuestionCallback {
    void onSuccessAnswer();
    boolean onFailureAnswer(Collection<ErrorData> errors);
  }

  /**
   * Used when the host does not implement the callback: success is ignored and failures count as
   * handled, so a rejected answer only hides the progress.
   */
  private static final IKeepSafeQuestionCallback StubCallback = new IKeepSafeQuestionCallback() {
    @Override
    public void onSuccessAnswer() {
    }
    @Override
    public boolean onFailureAnswer(Collection<ErrorData> errors) {
      return (true);
    }
  };

  private IKeepSafeQuestionCallback mCallback;
  /**
   * Created on each inflation and shares the request queue from ServicesFactory.
   */
  private NetworkCommunicator mNetworkCommunicator;

  private TextView mQuestionView;
  private KeepSafeAnswerView mAnswerView;

  private View mContentView;
  private View mLoadingView;
  /**
   * Null until the first question loads; the proceed button does nothing while it is null.
   */
  private GetKeepSafeQuestionResponseData mKeepSafeQuestion;
  private int mShortAnimationDuration;

  public static KeepSafeQuestionFragment newInstance() {
    return new KeepSafeQuestionFragment();
  }

  public KeepSafeQuestionFragment() {
    mCallback = StubCallback;
  }

  @Override
  protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Must exist before onActivityCreated, where the first request is sent.
    mNetworkCommunicator = new NetworkCommunicator(ServicesFactory.INSTANCE.getRequestQueue());
    final View view = inflater.inflate(R.layout.fragment_keep_safe_question, container, true);
    wireControls(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The request goes out only after the view is wired, so the response can fill the question and
    // answer views.
    getKeepSafeQuestion();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof IKeepSafeQuestionCallback) {
      mCallback = (IKeepSafeQuestionCallback) activity;
    }
  }

  @Override
  public void onDetach() {
    mCallback = StubCallback;
    super.onDetach();
  }

  private void wireControls(View view, Bundle savedInstanceState) {
    view.findViewById(R.id.cancel).setOnClickListener(this);
    view.findViewById(R.id.proceed).setOnClickListener(this);
    mAnswerView = (KeepSafeAnswerView) view.findViewById(R.id.answer);

    mContentView = view.findViewById(R.id.container);
    mLoadingView = view.findViewById(R.id.loading_spinner);
    // The content stays hidden behind the spinner until a question arrives.
    mContentView.setVisibility(View.GONE);

    // The crossfade length comes from the platform's short animation time.
    mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    mQuestionView = (TextView) view.findViewById(R.id.question);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel:
        getController().onBackPressed();
        break;
      case R.id.proceed:
        if(mKeepSafeQuestion != null) {
          onKeepSafeAnswer();
        }
        break;
    }
  }

  private class OnGetKeepSafeQuestionListener implements OnNetworkResponseListener<GetKeepSafeQuestionResponseData> {
    @Override
    public void onResponse(GetKeepSafeQuestionResponseData response, NetworkResponseParams responseParams) {
      setGetKeepSafeQuestionResponse(response);
    }

    @Override
    public void onErrorResponse(NetworkError<GetKeepSafeQuestionResponseData> networkError) {
      // With no question to answer, the errors are reported and the screen is left.
      getOnErrorsListener().onErrors(ErrorsHelper.getErrors(networkError));
      getController().onBackPressed();
    }
  }

  private void getKeepSafeQuestion() {
    final NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(NetworkRequestParams.Method.GET);
    // The auth header is added only when the controller reports a login; otherwise the request is
    // sent without it.
    if( getController().isAuthorized() ) {
      networkRequest.addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());
    }
    mNetworkCommunicator.executeRequest(ApiUrlBuilder.getKeepSafeUrl(), networkRequest,
            new OnGetKeepSafeQuestionListener(), GetKeepSafeQuestionResponseData.class);
  }

  private void setGetKeepSafeQuestionResponse(GetKeepSafeQuestionResponseData response) {
    // A null response leaves the spinner showing and any earlier question in place.
    if( response != null ) {
      mKeepSafeQuestion = response;
      mQuestionView.setText(mKeepSafeQuestion.getQuestion());
      // The answer inputs are rebuilt from the two lengths that this response supplies.
      mAnswerView.regenerate(mKeepSafeQuestion.getAnswerInputLength(), mKeepSafeQuestion.getAnswerLength());

      UiHelper.crossfade(mContentView, mLoadingView, mShortAnimationDuration);
    }
  }

  private void onKeepSafeAnswer() {
    // The answers are sent together with the id of the question currently shown.
    final KeepSafeAnswerRequestData requestData = new KeepSafeAnswerRequestData(mKeepSafeQuestion.getQuestionId(), mAnswerView.getAnswers());
    showProgress(true, R.string.progress_keep_safe_question);
    final NetworkRequest networkRequest = ServicesFactory.createNetworkRequest(requestData, NetworkRequestParams.Method.POST);
    if (getController().isAuthorized()) {
      networkRequest.addHeader(Constants.HEADER_AUTH, getController().getLoginInfo().getAuthHeaderValue());
    }
    // No response class is given; the listener receives the body as a String and ignores it, so
    // success alone means the answer was accepted.
    mNetworkCommunicator.executeRequest(ApiUrlBuilder.getKeepSafeUrl(), networkRequest, new OnKeepSafeAnswerListener());
  }

  private void setKeepSafeAnswerResponse(boolean isSuccess) {
    hideProgress(true);
    if(isSuccess) {
      mCallback.onSuccessAnswer();
    } else {
      // The new question is fetched while the old one stays visible; the views update when the
      // reply arrives.
      getKeepSafeQuestion();
    }
  }

  private class OnKeepSafeAnswerListener implements OnNetworkResponseListener<String> {
    @Override
    public void onResponse(String response, NetworkResponseParams responseParams) {
      setKeepSafeAnswerResponse(true);
    }

    @Override
    public void onErrorResponse(NetworkError<String> networkError) {
      final List<ErrorData> errors = ErrorsHelper.getErrors(networkError);
      // The callback may consume the errors by returning true; only false leads to a new question.
      // Either way the progress shown on submit is hidden.
      final boolean isProcessed = mCallback.onFailureAnswer(errors);
      if(!isProcessed) {
        setKeepSafeAnswerResponse(false);
      } else {
        hideProgress(true);
      }
    }
  }
}

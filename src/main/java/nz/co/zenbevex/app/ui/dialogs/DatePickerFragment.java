/*
 * Wraps a DatePickerDialog whose starting date and optional bounds come from millisecond
 * arguments, and reports the chosen date to a listener set by the caller. The picker's own
 * callback only stores the date. The report happens in onDismiss, after the date is raised to the
 * minimum if needed, and only if neither the Cancel button nor a cancel event set the canceled
 * flag. Year, month and day travel as Calendar fields, so the month is zero-based.
 */
package nz.co.zenbevex.app.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

import nz.co.zenbevex.app.infrastructure.LogUtils;

public class DatePickerFragment extends DialogFragment implements
    DatePickerDialog.OnDateSetListener {
  private final static String EXTRA_MIN_DATE = LogUtils.makeExtraName(DatePickerFragment.class, "EXTRA_MIN_DATE");
  private final static String EXTRA_MAX_DATE = LogUtils.makeExtraName(DatePickerFragment.class, "EXTRA_MAX_DATE");
  private final static String EXTRA_CURRENT_DATE = LogUtils.makeExtraName(DatePickerFragment.class, "EXTRA_CURRENT_DATE");

  /**
   * Set by the Cancel button or by a cancel event; once true, dismissal reports nothing.
   */
  private boolean mIsCanceled;
  private DatePickerDialog.OnDateSetListener mListener;

  private int mCurMonth;
  private int mCurDay;
  private int mCurYear;
  /**
   * Copy of the minimum date; null when no positive minimum was passed, which turns checkDate off.
   */
  private Calendar mCalendarMinimal;

  public static DatePickerFragment newInstance(long minDateMilliseconds, long maxDateMilliseconds, long currentDateMilliseconds) {
    final Bundle extras = new Bundle();
    extras.putLong(EXTRA_MIN_DATE, minDateMilliseconds);
    extras.putLong(EXTRA_MAX_DATE, maxDateMilliseconds);
    extras.putLong(EXTRA_CURRENT_DATE, currentDateMilliseconds);
    final DatePickerFragment fragment = new DatePickerFragment();
    fragment.setArguments(extras);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the current date as the default date in the picker
    final Calendar c = Calendar.getInstance();

    // -1 marks a value as absent; the checks below test > 0, so 0 also means no bound or no preset
    // date.
    long minDateMilliseconds = -1, maxDateMilliseconds = -1, currentDateMilliseconds = -1;
    final Bundle extras = getArguments();
    if (extras != null) {
      minDateMilliseconds = extras.getLong(EXTRA_MIN_DATE, minDateMilliseconds);
      maxDateMilliseconds = extras.getLong(EXTRA_MAX_DATE, maxDateMilliseconds);
      currentDateMilliseconds = extras.getLong(EXTRA_CURRENT_DATE, currentDateMilliseconds);
    }
    // The calendar moves to the minimum first, so when no current date is given the picker opens
    // on the minimum day.
    if ( minDateMilliseconds > 0 ) {
      c.setTimeInMillis(minDateMilliseconds);
      mCalendarMinimal = (Calendar)c.clone();
    }
    if ( currentDateMilliseconds > 0 ) {
      c.setTimeInMillis(currentDateMilliseconds);
    }
    mCurYear = c.get(Calendar.YEAR);
    mCurMonth = c.get(Calendar.MONTH);
    mCurDay = c.get(Calendar.DAY_OF_MONTH);

    // Create a new instance of DatePickerDialog and return it
    final DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), this, mCurYear, mCurMonth, mCurDay);
    // Set min/max
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (minDateMilliseconds > 0) {
        dateDialog.getDatePicker().setMinDate(minDateMilliseconds);
      }

      if (maxDateMilliseconds > 0) {
        dateDialog.getDatePicker().setMaxDate(maxDateMilliseconds);
      }
    }
    // Replacing the negative button lets the fragment set the flag; the dialog still dismisses
    // after the click, so onDismiss runs with the flag already true.
    dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        mIsCanceled = true;
      }
    });
    
    return dateDialog;
  }

  public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
    mListener = listener;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    mIsCanceled = true;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // A date is reported even if the user never changed it: the initial year, month and day then
    // go to the listener.
    if (!mIsCanceled) {
      checkDate();

      // Report the checked date to the listener
      if (mListener != null) {
        // No DatePicker is passed, so listeners must not rely on the view argument.
        mListener.onDateSet(null, mCurYear, mCurMonth, mCurDay);
      }
    }

  }

  /**
   * Raises a too-early date to the minimum: with a minimum of 10 March and a picked 5 March, 10
   * March is reported instead.
   */
  private void checkDate() {
    if ( mCalendarMinimal != null ) {
      Calendar current = Calendar.getInstance();
      current.set(mCurYear, mCurMonth, mCurDay);
      if (mCalendarMinimal.getTimeInMillis() > current.getTimeInMillis()) {
        mCurYear = mCalendarMinimal.get(Calendar.YEAR);
        mCurMonth = mCalendarMinimal.get(Calendar.MONTH);
        mCurDay = mCalendarMinimal.get(Calendar.DAY_OF_MONTH);
      }
    }
  }

  /**
   * Runs when the picker confirms; it only stores the values, so the check and report in onDismiss
   * happen once however the dialog closes.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Save dialog date. Will be checked in onDismiss method
    mCurYear = year;
    mCurMonth = monthOfYear;
    mCurDay = dayOfMonth;
  }
}

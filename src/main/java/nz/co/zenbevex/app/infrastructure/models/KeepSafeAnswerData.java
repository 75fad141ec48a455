/*
 * One character of an answer paired with its position, serialized as "position" and "input".
 */
package nz.co.zenbevex.app.infrastructure.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class KeepSafeAnswerData
{
    @SerializedName("position")
    private int mPosition;
    @SerializedName("input")
    private String mInput;

    /**
     * Converts the sequence with String.valueOf, then applies the same trimming as the String
     * constructor.
     */
    public KeepSafeAnswerData(int position, CharSequence input)
    {
        this(position, String.valueOf(input));
    }

    public KeepSafeAnswerData(int position, String input)
    {
        mPosition = position;
        // Null or empty input becomes a single space, and longer input keeps only its first
        // character, so "ab" becomes "a" and input always has length 1.
        mInput = TextUtils.isEmpty(input) ? " " : input;

        if (mInput.length() > 1)
        {
            mInput = mInput.substring(0, 1);
        }
    }

    public int getPosition()
    {
        return mPosition;
    }

    public String getInput()
    {
        return mInput;
    }
}

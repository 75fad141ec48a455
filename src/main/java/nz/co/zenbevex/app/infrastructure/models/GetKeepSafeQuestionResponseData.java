/*
 * Gson-filled reply that carries a question's id and text, plus two length values for the answer,
 * exposed through getters only.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

public class GetKeepSafeQuestionResponseData
{
    @SerializedName("answerInputLength")
    private int mAnswerInputLength;
    /**
     * The key string must match the JSON key exactly; if it does not, Gson leaves this field at 0.
     */
    @SerializedName("anwserLength")
    private int mAnswerLength;
    @SerializedName("questionId")
    private long mQuestionId;
    @SerializedName("question")
    private String mQuestion;

    public int getAnswerInputLength()
    {
        return mAnswerInputLength;
    }

    public int getAnswerLength()
    {
        return mAnswerLength;
    }

    public long getQuestionId()
    {
        return mQuestionId;
    }

    public String getQuestion()
    {
        return mQuestion;
    }
}

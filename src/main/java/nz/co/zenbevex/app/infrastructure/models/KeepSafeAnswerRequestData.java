/*
 * Request body that pairs a question id with the list of per-position answer characters. Both are
 * set only by the constructor, and the list reference is stored as passed.
 */
package nz.co.zenbevex.app.infrastructure.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeepSafeAnswerRequestData
{
    @SerializedName("questionId")
    private long mQuestionId;
    @SerializedName("inputs")
    private List<KeepSafeAnswerData> mInputs;

    public KeepSafeAnswerRequestData(long questionId, List<KeepSafeAnswerData> inputs)
    {
        this.mQuestionId = questionId;
        this.mInputs = inputs;
    }

    public long getQuestionId()
    {
        return mQuestionId;
    }

    public List<KeepSafeAnswerData> getInputs()
    {
        return mInputs;
    }
}

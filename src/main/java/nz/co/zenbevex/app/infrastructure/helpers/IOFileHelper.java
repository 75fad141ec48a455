package nz.co.zenbevex.app.infrastructure.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Enum singleton that reads and writes UTF-8 text files in the app's private storage; setContext
 * must run before either call.
 */
public enum IOFileHelper {
    INSTANCE;

    private static final String ENCODING = "UTF-8";

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * A missing or unreadable file reads as an empty string.
     */
    public String readFromFile(String fileName) {
        StringBuilder content = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(mContext.openFileInput(fileName), ENCODING);
            try {
                char[] buffer = new char[1024];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    content.append(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Replaces the whole file; a null content leaves it empty.
     */
    public void writeToFile(String fileName, String content) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(mContext.openFileOutput(fileName, Context.MODE_PRIVATE), ENCODING);
            try {
                if (content != null) {
                    writer.write(content);
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Loads font files from the app's assets under a fixed root folder and applies them to views. Each
 * Typeface is created once per path and kept in a map, so later requests for the same file reuse
 * it. A TextView gets the typeface directly; other views need a public setTypeface(Typeface)
 * method, which is called through reflection.
 */
package nz.co.belrirex.widgets.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TypefaceHelper {

    private final Context mContext;
    private final String mFontFilesRoot;
    private final Map<String, Typeface> mFontTypefacesMap;

    public TypefaceHelper(Context context, String fontFilesRoot) {
        mContext = context;
        mFontFilesRoot = fontFilesRoot;
        mFontTypefacesMap = new HashMap<>();
    }

    /**
     * An empty or null name does nothing. Any exception, including a view with no setTypeface
     * method, is printed and ignored, and the view keeps its typeface.
     */
    public void setTypeface(View widget, String fontFileName) {
        if (!TextUtils.isEmpty(fontFileName)) {
            try {
                Typeface tf = readTypeface(getTypefaceFilePath(fontFileName));

                Class<?> clazz = widget.getClass();

                if (TextView.class.isAssignableFrom(clazz)) {
                    ((TextView) widget).setTypeface(tf);
                } else if (CompoundButton.class.isAssignableFrom(clazz)) {
                    ((CompoundButton) widget).setTypeface(tf);
                } else {
                    // getMethod finds a public setTypeface, inherited ones too, and throws instead
                    // of returning null when none is found.
                    Method m = clazz.getMethod("setTypeface", Typeface.class);
                    if (m != null) {
                        m.invoke(widget, tf);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cache key is the full asset path. The first call creates the Typeface from assets and
     * stores it, and later calls return that same instance. An empty path returns null.
     */
    public Typeface readTypeface(String fileName) {
        Typeface type = null;
        if (!TextUtils.isEmpty(fileName)) {
            type = mFontTypefacesMap.get(fileName);
            if (type == null) {
                type = Typeface.createFromAsset(mContext.getAssets(), fileName);
                mFontTypefacesMap.put(fileName, type);
            }
        }

        return type;
    }

    private String getTypefaceFilePath(String fontFileName) {
        // With a root of "fonts" and a name of "a.ttf", this returns "fonts/a.ttf".
        return mFontFilesRoot + "/" + fontFileName;
    }

}

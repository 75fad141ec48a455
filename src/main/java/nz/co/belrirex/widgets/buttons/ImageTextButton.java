/*
 * Builds a clickable button from a FrameLayout that holds one LinearLayout with a TextView and an
 * ImageView, set up from styled XML attributes. The constructor reads every attribute into fields
 * first, because init() creates the child views from those fields. setGravity then places the
 * image on the top, bottom, left or right of the text. It does this by switching the layout's
 * orientation and moving the image to the front or the back. The setters after construction change
 * the child views directly; only the text and ellipsize setters also update their fields.
 */
package nz.co.belrirex.widgets.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nz.co.belrirex.R;

public class ImageTextButton extends FrameLayout {

    private final Drawable mImage;
    private final int mImagePadding;

    private final int mLines;
    private final int mMinLines;
    private final int mMaxLines;
    private String mText;
    private ColorStateList mTextColor;
    private final float mTextSize;
    private final int mTextStyle;

    private int mGravity;

    private TextUtils.TruncateAt mEllipsize;
    private LinearLayout mContentView;
    private ImageView mImageView;
    private TextView mTextView;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The defStyle argument only reaches the FrameLayout superclass. This widget's own
        // attributes fall back to the imageTextButtonStyle theme attribute and then to the
        // Widget_ImageTextButton style.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ImageTextButton,
                R.attr.imageTextButtonStyle,
                R.style.Widget_ImageTextButton);

        assert attributes != null;

        mImage = attributes.getDrawable(R.styleable.ImageTextButton_itbImage);
        mImagePadding = attributes.getDimensionPixelSize(R.styleable.ImageTextButton_itbImagePadding, 0);

        int ellipsize = attributes.getInt(R.styleable.ImageTextButton_itbEllipsize, -1);
        mEllipsize = convertToTruncateAt(ellipsize);
        mLines = attributes.getInt(R.styleable.ImageTextButton_itbLines, 1);
        mMinLines = attributes.getInt(R.styleable.ImageTextButton_itbMinLines, 1);
        mMaxLines = attributes.getInt(R.styleable.ImageTextButton_itbMaxLines, 1);
        mText = attributes.getString(R.styleable.ImageTextButton_itbText);
        // The colour is read first as a plain colour, defaulting to transparent, and a state list
        // is preferred if one exists. If the attribute is unset, the text ends up transparent.
        int color = attributes.getColor(R.styleable.ImageTextButton_itbTextColor, Color.TRANSPARENT);
        mTextColor = attributes.getColorStateList(R.styleable.ImageTextButton_itbTextColor);
        if (mTextColor == null) mTextColor = ColorStateList.valueOf(color);
        // The default of 15 is already in pixels, because getDimensionPixelSize returns pixels;
        // the size is later applied in pixel units, so it is not scaled a second time.
        mTextSize = attributes.getDimensionPixelSize(R.styleable.ImageTextButton_itbTextSize, 15);
        mTextStyle = attributes.getInt(R.styleable.ImageTextButton_itbTextStyle, -1);
        // The raw attribute codes are mapped to Gravity constants; an unset attribute gives TOP,
        // so the image sits above the text.
        int gravity = attributes.getInt(R.styleable.ImageTextButton_itbImageGravity, Gravity.TOP);
        mGravity = convertToGravity(gravity);

        // The TypedArray can't be read after it is recycled, so every attribute has to be copied
        // into a field before this call.
        attributes.recycle();

        init();
    }

    /**
     * Creates the whole view tree once. The text is added before the image here, and setGravity
     * rearranges them afterwards.
     */
    private void init() {
        setClickable(true);

        mContentView = new LinearLayout(getContext());
        mContentView.setId(R.id.image_button_content);
        mContentView.setOrientation(LinearLayout.VERTICAL);

        // The content spans the frame's width and is centred vertically when the frame is taller
        // than it.
        LayoutParams parentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.CENTER;

        mTextView = new TextView(getContext());
        mTextView.setId(R.id.image_button_text);
        mTextView.setText(mText);
        mTextView.setTextColor(mTextColor);
        mTextView.setTypeface(Typeface.DEFAULT, mTextStyle);
        mTextView.setLines(mLines);
        mTextView.setMaxLines(mMaxLines);
        mTextView.setMinLines(mMinLines);
        mTextView.setEllipsize(mEllipsize);
        mTextView.setGravity(Gravity.CENTER);
        // Pixel units are used because mTextSize came from getDimensionPixelSize; the default
        // scaled-pixel unit would scale it again.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mContentView.addView(mTextView, textParams);

        mImageView = new ImageView(getContext());
        mImageView.setId(R.id.image_button_icon);
        mImageView.setImageDrawable(mImage);
        mImageView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
        mContentView.addView(mImageView);

        // This has to run after both children are in mContentView, because setGravity removes the
        // image, replaces both children's layout params and adds the image again.
        setGravity(mGravity);

        addView(mContentView, parentParams);
    }

    public int getGravity() {
        return mGravity;
    }

    /**
     * Expects a Gravity constant, not the raw attribute code. For example, LEFT switches to a
     * horizontal row and inserts the image at index 0, so it sits left of the text. RIGHT or END
     * appends the image after the text instead.
     */
    public void setGravity(int gravity) {
        switch (gravity) {
            case Gravity.RIGHT:
            case Gravity.END:
                mContentView.setOrientation(LinearLayout.HORIZONTAL);
                // The image is removed before it is added again, because adding a view that
                // already has a parent throws IllegalStateException.
                mContentView.removeView(mImageView);
                setLayoutParams(mImageView, gravity);
                setLayoutParams(mTextView, gravity);
                mContentView.addView(mImageView);
                break;
            case Gravity.START:
            case Gravity.LEFT:
                mContentView.setOrientation(LinearLayout.HORIZONTAL);
                mContentView.removeView(mImageView);
                setLayoutParams(mImageView, gravity);
                setLayoutParams(mTextView, gravity);
                mContentView.addView(mImageView, 0);
                break;
            case Gravity.BOTTOM:
                mContentView.setOrientation(LinearLayout.VERTICAL);
                mContentView.removeView(mImageView);
                setLayoutParams(mImageView, gravity);
                setLayoutParams(mTextView, gravity);
                mContentView.addView(mImageView);
                break;
            default:
                // TOP and any value not matched above end here: a vertical column with the image
                // first, above the text.
                mContentView.setOrientation(LinearLayout.VERTICAL);
                mContentView.removeView(mImageView);
                setLayoutParams(mImageView, gravity);
                setLayoutParams(mTextView, gravity);
                mContentView.addView(mImageView, 0);
                break;
        }
        // The value is stored as passed, so getGravity returns START, TOP or whatever other value
        // was given, not a normalised side.
        mGravity = gravity;
    }

    /**
     * Side placements give each child wrap-content width and full height so they sit in a row; all
     * other values give full width and wrap-content height so they stack.
     */
    private static void setLayoutParams(View view, int gravity) {
        LinearLayout.LayoutParams params;
        switch (gravity) {
            case Gravity.LEFT:
            case Gravity.START:
            case Gravity.RIGHT:
            case Gravity.END:
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                break;
            default:
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                break;
        }
        view.setLayoutParams(params);
    }

    public String getText() {
        return mText;
    }

    /**
     * Updates the field and the TextView together, because getText returns the field rather than
     * reading the view.
     */
    public void setText(String text) {
        mText = text;
        mTextView.setText(mText);
    }

    /**
     * Reads the TextView itself, so this matches whatever setEllipsize last applied.
     */
    public TextUtils.TruncateAt getEllipsize() {
        return mTextView.getEllipsize();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        mEllipsize = where;
        mTextView.setEllipsize(where);
    }

    /**
     * Codes 1 to 3 map to BOTTOM, LEFT and RIGHT; 0, or any other code, gives TOP.
     */
    private int convertToGravity(int gravity) {
        switch (gravity) {
            case 1:
                return Gravity.BOTTOM;
            case 2:
                return Gravity.LEFT;
            case 3:
                return Gravity.RIGHT;
            default:
                return Gravity.TOP;
        }
    }

    /**
     * Codes 1 to 4 map to START, MIDDLE, END and MARQUEE. The unset value -1, or any other code,
     * gives null, which TextView treats as no ellipsizing.
     */
    private TextUtils.TruncateAt convertToTruncateAt(int ellipsize) {
        switch (ellipsize) {
            case 1:
                return TextUtils.TruncateAt.START;
            case 2:
                return TextUtils.TruncateAt.MIDDLE;
            case 3:
                return TextUtils.TruncateAt.END;
            case 4:
                return TextUtils.TruncateAt.MARQUEE;
            default:
                return null;
        }
    }

    /**
     * Only the view's padding changes; mImagePadding keeps the value from the attributes.
     */
    public void setImagePadding(int padding) {
        mImageView.setPadding(padding, padding, padding, padding);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * Despite its name, this overload takes a Drawable and sets it on the image view directly.
     */
    public void setImageResource(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }
}

package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Syncable;

import org.jsoup.nodes.Document;

/**
 * Smart text view for use with text fields that hold Markup.  This view will determine if the text
 * contains any "rich" media or elements that require a WebView, or if it can be shown as a standard
 * TextView.
 */
public class ContentSmartView extends FrameLayout {

    protected Context mContext;

    protected int mGravity;
    protected int mTypeFace;
    protected float mTextAlpha = 1.0f;
    protected int mTextColorInt;
    protected String mText;
    protected String mTextColorString;
    protected int mTextSize;

    /**
     * Determine if the given text fields contains Markup that requires a WebView, or
     * can be rendered in a standard TextView.
     *
     * @param text                the text field to check
     * @return                    TRUE if we should use a WebView, FALSE otherwise
     */
    public static boolean containsRichMedia(Document text) {
        Debug.v();

        // Any of these elements or attributes forces the WebView path; a bare inline span, style
        // or class attribute counts, since the TextView path only renders basic HTML.
        return !text.select("math").isEmpty()
            || !text.select("img").isEmpty()
            || !text.select("a").isEmpty()
            || !text.select("table").isEmpty()
            || !text.select("[style]").isEmpty()
            || !text.select("style").isEmpty()
            || !text.select("ol").isEmpty()
            || !text.select("ul").isEmpty()
            || !text.select("li").isEmpty()
            || !text.select("sup").isEmpty()
            || !text.select("sub").isEmpty()
            || !text.select("[class]").isEmpty()
            || !text.select("span").isEmpty()
            || !text.select("video").isEmpty()
            || !text.select("audio").isEmpty();
    }

    /**
     * Create a new instance of a container that displays Markup, either as a WebView or as
     * a standard TextView, whichever is more appropriate.
     *
     * @param context     the context
     */
    public ContentSmartView(Context context) {
        this(context, null);
    }

    /**
     * Create a new instance of a container that displays Markup, either as a WebView or as
     * a standard TextView, whichever is more appropriate.
     *
     * @param context     the context
     * @param attrs       the attribute set
     */
    public ContentSmartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Debug.v();

        // Clickable by default so touches reach children; see onInterceptTouchEvent.
        setClickable(true);

        mContext = context;

        // Attribute initialization
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ContentSmartView);
            mTextSize = styledAttributes.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.text_smart_view_default));
            mTextColorInt = styledAttributes.getColor(1, ContextCompat.getColor(mContext, R.color.text_secondary));
            // Attribute indexes follow the ContentSmartView styleable: 0 gravity, 1 text color, 2
            // text size.
            mGravity = styledAttributes.getInt(0, 0);
            styledAttributes.recycle();
        }
        else {
            mTextColorInt = ContextCompat.getColor(context, R.color.text_secondary);
            mTextSize = getResources().getDimensionPixelSize(R.dimen.text_smart_view_default);
            mGravity = 0;
        }

        // The WebView needs a CSS hex color; the TextView uses the int form.
        mTextColorString = convertIntColorToString(mTextColorInt);

        mTypeFace = 0;
    }

    private String convertIntColorToString(int intColor) {
        // Alpha is dropped and only RGB kept, e.g. 0x80FF0000 becomes "#FF0000". Reads the
        // mTextColorInt field rather than the parameter, so the field must be set before the call.
        String stringColor = String.format("#%06X", (0xFFFFFF & mTextColorInt));
        Debug.v("Int color: %d, String color: %s", intColor, stringColor);
        return stringColor;
    }

    /**
     * Set content with no additional highlighting
     *
     * @param text  the text to set
     */
    public void setContent(@Nullable Syncable syncable, @Nullable String text) {
        setContent(syncable, text, null);
    }

    /**
     * Set content with additional highlighting
     *
     * @param text          the text to set
     * @param highlightTag  the tag for highlighting
     */
    public void setContent(@Nullable Syncable syncable, @Nullable String text, @Nullable String highlightTag) {
        Debug.v(text);
        Debug.v("text: %s", text);

        // Treat null text as empty
        if (text == null) {
            text = "";
        }

        mText = text;

        // An empty string still goes through parsing and comes out as plain text.
        Document doc = Utils.createJsoupDocument(mText);

        // Check if there's any rich media; if not, display as regular text.
        boolean isRich = containsRichMedia(doc);
        Debug.v("Rich media: %b", isRich);

        if (isRich) {
            // Rich Media == WebView
            setupAsWebView(syncable, doc, highlightTag);
        }
        else {
            // No Rich Media == TextView
            setupAsTextView(syncable, mText, highlightTag);
        }

        // The raw markup, not the rendered text, becomes the content description.
        setContentDescription(mText); // A11Y
    }

    /**
     * Get the string content loaded inside this object.
     *
     * @return the loaded content (string)
     */
    public String getLoadedContent() {
        Debug.v();

        View renderedContentView = getRenderedView();
        // Null when nothing has been rendered; a WebView returns its own content, a text view
        // returns the markup as set.
        return (renderedContentView != null) ? (renderedContentView instanceof ContentWebView) ? ((ContentWebView) renderedContentView).getContent() : mText : null;
    }

    /**
     * Return the rendered view created from the content that was set.
     *
     * @return the first child view, or null if there is none
     */
    @Nullable
    public View getRenderedView() {
        Debug.v();

        return (getChildCount() > 0) ? getChildAt(0) : null;
    }

    /**
     * Get the string content set in this object.
     *
     * @return  the set content (string)
     */
    public String getText() {
        return mText;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not clickable, every touch is intercepted so child views never receive it.
        if (isClickable()) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    /**
     * Set the alignment (gravity) for the text.
     *
     * @param gravity  the gravity
     */
    public void setGravity(int gravity) {
        // Style setters only store values; they take effect on the next setContent call.
        Debug.v(gravity);
        mGravity = gravity;
    }

    /**
     * Set the alpha value for the text.
     *
     * @param textAlpha  the text alpha
     */
    public void setTextAlpha(@FloatRange(from = 0.0, to = 1.0) float textAlpha) {
        Debug.v(textAlpha);
        mTextAlpha = textAlpha;
    }

    /**
     * Set the color for the text.
     *
     * @param color  the text color
     */
    public void setTextColor(int color) {
        Debug.v(color);
        mTextColorInt = color;
        mTextColorString = convertIntColorToString(mTextColorInt);
        Debug.v(mTextColorString);
    }

    /**
     * Set the size for the text.
     *
     * @param textSize  the text size
     */
    public void setTextSize(int textSize) {
        Debug.v(textSize);
        mTextSize = textSize;
    }

    /**
     * Set the type face for the text.
     *
     * @param typeFace  the type face
     */
    public void setTextTypeFace(int typeFace) {
        Debug.v(typeFace);
        mTypeFace = typeFace;
    }

    /**
     * Setup the smart view to use a {@link HighlightableTextView}.  This should only be called if {@link #containsRichMedia(Document)}
     * returns containsRichMedia as FALSE.
     *
     * @param text  the text to set
     */
    private void setupAsTextView(@Nullable Syncable syncable, @NonNull String text, @Nullable String highlightTag) {
        Debug.v();

        removeAllViews();

        HighlightableTextView highlightableTextView = new HighlightableTextView(mContext);
        highlightableTextView.setTextColor(mTextColorInt);
        highlightableTextView.setAlpha(mTextAlpha);
        highlightableTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        highlightableTextView.setTypeface(highlightableTextView.getTypeface(), mTypeFace);

        // Html.fromHtml output is trimmed so leading or trailing blank lines from block tags are
        // not shown.
        highlightableTextView.setText(Utils.trimSpanned(Html.fromHtml(text)), syncable, highlightTag);

        highlightableTextView.setLineSpacing(0.0f, 1.2f);
        highlightableTextView.setGravity(mGravity);

        addView(highlightableTextView);
    }

    /**
     * Setup the smart view to use a {@link ContentWebView}.  This should only be called if {@link #containsRichMedia(Document)}
     * returns containsRichMedia as TRUE.
     *
     * @param jsoupDocument the jsoup document
     */
    private void setupAsWebView(@Nullable Syncable syncable, @NonNull Document jsoupDocument, @Nullable String highlightTag) {
        Debug.v();

        removeAllViews();

        ContentWebView webView = new ContentWebView(mContext);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // mTextSize is in pixels; dividing by scaledDensity gives the sp value the WebView
        // expects, truncated, e.g. 42 px at 3.0 gives 14.
        webView.setTextSize(((int) (mTextSize / scaledDensity)));
        webView.setTextColor(mTextColorString);
        webView.setAlpha(mTextAlpha);
        // Only a bold type face is passed to the WebView; italic is lost on this path.
        webView.setContent(syncable, null, jsoupDocument, highlightTag, mTypeFace == Typeface.BOLD);
        webView.setVerticalScrollBarEnabled(false);

        addView(webView);
    }
}

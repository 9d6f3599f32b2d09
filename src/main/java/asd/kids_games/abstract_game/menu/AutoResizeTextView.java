package asd.kids_games.abstract_game.menu;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * TextView that shrinks its text size step by step until the text fits the given width and height,
 * stopping at minTextSize and then optionally cutting the text and ending it with an ellipsis.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Set by onSizeChanged, read by onLayout to force a resize, and cleared at the end of
     * resizeText.
     */
    private boolean needsResize = false;
    /// Our ellipse string
    private static final String mEllipsis = "...";

    /// Registered OnTextResizeListeners
    private OnTextResizeListener resizeListener;

    /// Text size that is set from code. This acts as a starting point for resizing
    private float originalTextSize;

    /// Maximum text size for this text view
    private float maxTextSize = 0;

    /// Minimum text size for this text view
    private float minTextSize = 1;

    /// Our line spacing multiplier
    private float lineSpacingMultiplier = 1.0f;

    /// Our line spacing extra space
    private float lineSpacingAdd = 0.0f;

    /// Add ellipsis to text that overflows at the smallest text size
    private boolean addEllipsis = true;

    /// Default constructor override
    public AutoResizeTextView(Context context) {
        super(context);
        // The cap of 300 is compared in resizeText against originalTextSize, which holds pixels.
        setMaxTextSize(300);
        // This goes through the override below, so originalTextSize becomes the pixel size after
        // unit conversion and is the starting point of the first shrink.
        setTextSize(300);
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        final ViewTreeObserver obs = getViewTreeObserver();
                        // The listener removes itself, so this first-draw resize runs once. It
                        // passes the full view size with padding, unlike onLayout, which subtracts
                        // compound padding.
                        obs.removeOnPreDrawListener(this);
                        resizeText(getWidth(), getHeight());
                        return true;
                    }
                });
    }

    /// Default constructor override
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxTextSize(300);
        setTextSize(300);
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        final ViewTreeObserver obs = getViewTreeObserver();
                        obs.removeOnPreDrawListener(this);
                        resizeText(getWidth(), getHeight());
                        return true;
                    }
                });
    }

    /// Default constructor override
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMaxTextSize(300);
        setTextSize(300);
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        final ViewTreeObserver obs = getViewTreeObserver();
                        obs.removeOnPreDrawListener(this);
                        resizeText(getWidth(), getHeight());
                        return true;
                    }
                });
    }

    /**
     * When text changes, resize the text to the current view size
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Before the first layout width and height are 0, so resizeText returns at once. setText
        // calls inside resizeText come back through here and resize again; with "" they return at
        // once. As in onLayout, the limits are the area inside the compound padding.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int  height= getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        resizeText(width, height);
    }

    /**
     * If the text view size changed, set the force resize flag to true
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This only sets the flag. The resize itself runs in the next onLayout.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // getTextSize returns pixels. resizeText sets its fitted size through super, so every
        // resize starts from the size set here.
        originalTextSize = getTextSize();
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    /**
     * Override the set line spacing to update our internal reference values
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Kept so the StaticLayout measurements use the same spacing as the drawn text.
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }

    /**
     * Set the upper text size limit and invalidate the view
     */
    public void setMaxTextSize(float maxTextSize) {
        // A value of 0 or less means no cap; resizeText then starts from originalTextSize alone.
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size limit
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public void setMinTextSize(float minTextSize) {
        // Floor for the shrink loop and the size at which the ellipsis step applies.
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set flag to add ellipsis to text that overflows at the smallest text
     * size
     */
    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    /**
     * Return flag to add ellipsis to text that overflows at the smallest text
     * size
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    /**
     * Resize the text size with default width and height
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Compound padding covers padding plus any compound drawables, so the limits are the area
        // the text can use.
        int widthLimit = (r - l) - getCompoundPaddingLeft()
                - getCompoundPaddingRight();
        int heightLimit = (b - t) - getCompoundPaddingBottom()
                - getCompoundPaddingTop();

        // Resizing before super.onLayout lets the new size take effect in this same layout pass.
        if (changed || needsResize) {
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, l, t, r, b);


    }

    /**
     * Resize the text size with specified width and height
     */
    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text or if the original text size has not been initialized
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || originalTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = getPaint();

        // Store the current text size
        float oldTextSize = textPaint.getTextSize();

        // If there is a max text size set, use the lesser of that and the
        // default text size
        int targetTextSize = (int) (maxTextSize > 0 ? Math.min(originalTextSize,
                maxTextSize) : originalTextSize);

        // Get the required text height
        int textHeight = measureTextHeight(text, textPaint, width, targetTextSize);
        // Like measureTextHeight, getMaxLineWidth measures with a copy of the view's paint, so
        // that paint keeps its size until the closing setTextSize sets the fitted one.
        int textWidth = getMaxLineWidth(targetTextSize);

        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        while (((textHeight > height) || (textWidth > width)) && targetTextSize > minTextSize) {


            if (textHeight / 3 > height) {
                targetTextSize = (int) Math.max(targetTextSize / 2, minTextSize);
            } else if (textHeight * 0.9 > height) {
                targetTextSize = (int) Math.max(targetTextSize - 2, minTextSize);
            } else {
                targetTextSize = (int) Math.max(targetTextSize - 1, minTextSize);
            }
            textHeight = measureTextHeight(text, textPaint, width, targetTextSize);
            textWidth = getMaxLineWidth(targetTextSize);
        }

        // If we had reached our minimum text size and still don't fit, append
        // an ellipsis
        if (addEllipsis && targetTextSize == minTextSize
                && textHeight > height) {
            // Draw using a static layout
            StaticLayout layout = new StaticLayout(text, new TextPaint(
                    textPaint), width, Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier, lineSpacingAdd, false);
            // Check that we have a least one line of rendered text
            if (layout.getLineCount() > 0) {
                // Since the line at the specific vertical position would be
                // cut off,
                // we must trim up to the previous line
                int lastLine = layout.getLineForVertical(height) - 1;
                // If the text would not even fit on a single line, clear it
                if (lastLine < 0) {
                    // Empty text returns early from the resize started by onTextChanged.
                    setText("");
                }
                // Otherwise, trim to the previous line and add an ellipsis
                else {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = textPaint.measureText(mEllipsis);

                    // Trim characters off until we have enough room to draw
                    // the ellipsis
                    while (end > start && width < lineWidth + ellipseWidth) {
                        // Characters are dropped from the end of the last fully visible line until
                        // that line plus "..." fits the width. The result keeps text[0, end).
                        --end;

                        lineWidth = textPaint.measureText(text.subSequence(
                                start, end).toString());
                    }
                    setText(text.subSequence(0, end) + mEllipsis);
                }
            }
        }

        // Some devices try to auto adjust line spacing, so force default line
        // spacing
        // and invalidate the layout as a side effect
        // Through super, so originalTextSize keeps the size to start the next resize from.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);

        // Notify the listener if registered
        if (resizeListener != null) {
            // Both sizes are pixels. oldSize is the paint size before this resize.
            resizeListener.onTextResize(this, oldTextSize, targetTextSize);
        }

        // Reset force resize flag
        needsResize = false;
    }

    /**
     * Side outputs of the two measuring methods, overwritten on every call. The locals in
     * resizeText shadow them.
     */
    int textHeight = 0;
    int textWidth = 0;

    // Width of the widest line of the text at the given text size
    private int getMaxLineWidth(int textSize) {

        Paint textPaint = new Paint(getPaint());
        textWidth = 0;
        // Lines split only on the platform line separator, so each explicit line must fit the
        // width unwrapped. Empty text gives one empty line of width 0.
        String[] lines = getText().toString().split(System.getProperty("line.separator"));

        for (int i = 0; i < lines.length; i++) {
            textPaint.setTextSize(textSize);
            textWidth = (int) Math.max(textPaint.measureText(lines[i]), textWidth);
        }
        return textWidth;
    }

    // Set the text size of the text paint object and use a static layout to
    // render text off screen before measuring
    int measureTextHeight(CharSequence text, TextPaint textPaint,
                                 int width, float textSize) {
        // Update the text paint object
        String s = text.toString();
        // Only these exact tag strings are removed, including the double space. Any other markup
        // is measured as visible characters.
        s = s.replace("<font  color='red'>", "");
        s = s.replace("</font>", "");

        // A copy, so measuring does not change the view's own paint. includePad is true here but
        // false in the ellipsis layout.
        TextPaint paint = new TextPaint(textPaint);
        paint.setTextSize(textSize);
        // Draw using a static layout
        StaticLayout layout = new StaticLayout(s, paint, width,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingAdd, true);
        textHeight = layout.getHeight();

        return layout.getHeight();
    }


    /**
     * Interface definition for a callback to be invoked when the text is
     * resized.
     */
    public interface OnTextResizeListener {
        /**
         * This method is called to notify you that the text has been resized.
         *
         * @param textView The text view object calling this method.
         * @param oldSize  The old size of the text in pixel.
         * @param newSize  The new resized text size in pixel.
         */
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

}

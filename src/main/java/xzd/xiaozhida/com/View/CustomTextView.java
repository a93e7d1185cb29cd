package xzd.xiaozhida.com.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * TextView that can put an inline icon at the end of its current text; more text can then be
 * appended after it.
 */
public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends the drawable as an ImageSpan, scaled to the text height.
     */
    public void setIcon(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable == null) {
            return;
        }
        int size = (int) getTextSize();
        int width = drawable.getIntrinsicHeight() > 0
                ? drawable.getIntrinsicWidth() * size / drawable.getIntrinsicHeight() : size;
        drawable.setBounds(0, 0, width > 0 ? width : size, size);
        SpannableString icon = new SpannableString(" ");
        icon.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(icon);
    }

    public void appendDrawable(int drawableRes) {
        setIcon(drawableRes);
    }
}

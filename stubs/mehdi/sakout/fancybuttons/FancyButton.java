package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the fancybuttons library (not served here): a button that shows the word the layout
 * gives it and, once an icon colour is set, a round dot in that colour before the word. The icon
 * glyphs need an icon font that is not here, so the glyph itself is not drawn.
 */
public class FancyButton extends TextView {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(String icon) {
    }

    public void setIconColor(int color) {
        int size = (int) (getTextSize() * 1.2f);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        dot.setSize(size, size);
        setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
        setCompoundDrawablePadding(size / 2);
    }
}

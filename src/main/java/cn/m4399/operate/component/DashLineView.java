/*
 * Draws one dashed line through the center of the view, across its full width or height. The
 * settings come from the view's tag, read in the constructor right after the base constructor, so
 * the tag has to be set among the layout attributes.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import util.ResUtils;

/**
 * Draws a dashed line configured by the view tag:
 * direction ("h" for horizontal), color, dash length and gap length.
 */
public class DashLineView extends View {
    public final Paint paint;
    public final Path path;
    public final boolean horizontal;

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Whitespace is stripped before splitting, so a tag like "h, #cccccc, 4, 2" gives a
        // horizontal line with 4dp dashes and 2dp gaps. Any first value other than h, in any case,
        // gives a vertical line.
        String[] attributes = ((String) getTag()).replaceAll("\\s*", "").split(",");
        horizontal = "h".equalsIgnoreCase(attributes[0]);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int rgba;
        try {
            rgba = Color.parseColor(attributes[1]);
        } catch (Exception e) {
            e.printStackTrace();
            // A color that cannot be parsed draws nothing visible instead of failing.
            rgba = getResources().getColor(android.R.color.transparent);
        }
        paint.setColor(rgba);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{ResUtils.dpToPx(Integer.parseInt(attributes[2])),
                ResUtils.dpToPx(Integer.parseInt(attributes[3]))}, 0));
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        path.reset();
        if (horizontal) {
            // The stroke is as thick as the view and runs along its middle, so the dashes fill the
            // whole height (or the width when vertical).
            paint.setStrokeWidth(h);
            path.moveTo(0, h >> 1);
            path.lineTo(w, h >> 1);
        } else {
            paint.setStrokeWidth(w);
            path.moveTo(w >> 1, 0);
            path.lineTo(w >> 1, h);
        }
        canvas.drawPath(path, paint);
    }
}

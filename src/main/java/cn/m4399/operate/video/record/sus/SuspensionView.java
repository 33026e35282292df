/*
 * Floating recorder control drawn entirely in onDraw from a shared ViewState that holds
 * dimensions, drawables, the bitmap and scratch paint objects. In compact mode it shows a rotating
 * bitmap, or, when expanded, a progress ring with a percentage, a highlight that widens leftwards
 * and a growing save banner. In the other mode it draws a text label with an icon. ObjectAnimator
 * drives the @Keep setters by property name, for example "rotate" calls setRotate, and each setter
 * stores its value and requests a redraw. onMeasure sets the width from the mode and the text
 * length.
 */
package cn.m4399.operate.video.record.sus;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import util.ResUtils;

import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("ViewConstructor")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class SuspensionView extends View {
    /**
     * Percentage for the ring; the values 0 and 101 hide the ring in onDraw.
     */
    public int progress;
    public float scale;
    public float rotation;
    public float lastRotation;
    /**
     * Size of the save banner's growth in pixels; 0 and -1 hide the banner, and -1 also collapses
     * the view through setExpand.
     */
    public float expandProgress;

    public final boolean compact;
    public boolean expanded;
    public boolean dragging;
    public boolean rotating;
    public final Paint paint;

    public ObjectAnimator animator;
    public ViewState state;

    /**
     * While this is 1 in the non-expanded full mode, every draw requests another, so the view
     * redraws continuously.
     */
    public int tick = 0;
    public ScheduledExecutorService executor;

    public SuspensionView(Context context, ViewState state, boolean compact) {
        super(context);

        this.compact = compact;
        this.state = state;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
    }

    public void startRotation() {
        rotating = false;
        // The property name "rotate" maps to setRotate, turning 0 to 360 degrees every 2 seconds
        // at constant speed and forever. The animator is kept so that setExpand(-1) can cancel it,
        // so this method must run before that call.
        animator = ObjectAnimator.ofFloat(this, "rotate", 0, 360).setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    @Keep
    public void setProgress(int value) {
        progress = value;
        invalidate();
    }

    @Keep
    public void setScale(float value) {
        scale = value;
        invalidate();
    }

    @Keep
    public void setExpand(float expand) {
        expandProgress = expand;
        // -1 is a collapse sentinel that also cancels the rotation, so it assumes startRotation
        // has already created the animator.
        if (expand == -1) {
            expanded = false;
            animator.cancel();
        }
        invalidate();
    }

    @Keep
    public void setRotate(float value) {
        rotation = value;

        // Redraw only on a reset, near the turn's ends, or after a step of more than 20 degrees.
        if (value == 0 || lastRotation <= 0 || lastRotation >= 360 - 25 || lastRotation + 20 < value) {
            lastRotation = value;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // draw the rect of view.
        paint.setStyle(Paint.Style.FILL);
        // The background spans from offset to the width and height, where the width is the one
        // onMeasure last set.
        paint.setColor(getResources().getColor(ResUtils.colorId("m4399_ope_record_rect_bg")));
        ViewState.Dimens dimens = state.dims;
        canvas.drawRoundRect(
                dimens.offset, dimens.offset,
                dimens.width, dimens.height,
                dimens.cornerRadius, dimens.cornerRadius,
                paint);

        // draw icon by view-type.
        if (compact) {
            state.drawing.icons[2].draw(canvas);

            if (expanded) {
                if (progress != 0 && progress != 101) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(ResUtils.dpToPx(2f));
                    paint.setColor(getResources().getColor(ResUtils.colorId("m4399_color_primary")));
                    // Half the width of the scale rect, truncated: a width of 41 gives a radius of
                    // 20.
                    float radius = (int) ((dimens.iconScaleRect.right - dimens.iconScaleRect.left) / 2f);

                    canvas.drawCircle(dimens.iconScaleRect.left + radius,
                            (dimens.height + dimens.offset) >> 1,
                            radius,
                            paint);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(getResources().getColor(ResUtils.colorId("m4399_ope_color_ffffff")));
                    // Canvas angles run clockwise from three o'clock, so the arc starts at the
                    // bottom; a progress of 25 sweeps 90 degrees.
                    canvas.drawArc(dimens.iconScaleRect,
                            90, 360f * progress / 100,
                            false, paint);

                    // Integer arithmetic leaves the value itself, so 25 becomes "25%".
                    final String progressText = progress * 100 / 100 + "%";
                    paint.setStyle(Paint.Style.FILL);  //cover the line of the arc
                    paint.setStrokeWidth(0);
                    paint.setTextSize(dimens.textScale * 9);
                    paint.getFontMetrics(state.drawing.fontMetrics);
                    // Half of ascent plus descent; subtracting it centres the text vertically on
                    // the target point. For example, ascent -10 and descent 3 give -3.5, which
                    // moves the baseline down 3.5 px.
                    float y = (state.drawing.fontMetrics.descent + state.drawing.fontMetrics.ascent) / 2f;
                    canvas.drawText(progressText,
                            dimens.iconScaleRect.left + radius,
                            dimens.iconScaleRect.top + radius - y,
                            paint);
                }

                // The highlight keeps the icon rect's right edge and extends its left edge by
                // scale pixels.
                if (scale != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(ResUtils.colorId("m4399_color_primary")));
                    canvas.drawRoundRect(
                            dimens.iconScaleRect.left - scale, dimens.iconScaleRect.top,
                            dimens.iconScaleRect.right, dimens.iconScaleRect.bottom,
                            dimens.cornerRadius, dimens.cornerRadius,
                            paint);
                }

                if (expandProgress != 0 && expandProgress != -1) {
                    // Once the highlight has grown to animRect.bottom, it is reset so that later
                    // frames no longer draw it; this frame has already drawn it.
                    if (scale == state.dims.animRect.bottom) {
                        scale = 0;
                    }

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(ResUtils.colorId("m4399_color_primary")));
                    // The banner grows outward by expandProgress on every side, and its text size
                    // grows by the same amount.
                    canvas.drawRoundRect(
                            dimens.offset - expandProgress, dimens.offset - expandProgress,
                            dimens.width + expandProgress, dimens.height + expandProgress,
                            dimens.cornerRadius, dimens.cornerRadius,
                            paint);

                    paint.setColor(Color.WHITE);
                    paint.setTextSize(dimens.textSize + expandProgress);
                    paint.getFontMetrics(state.drawing.fontMetrics);
                    float y = (state.drawing.fontMetrics.descent + state.drawing.fontMetrics.ascent) / 2f;
                    canvas.drawText(ResUtils.getString(ResUtils.stringId("m4399_record_suspension_dialog_anim_save")),
                            (dimens.width + dimens.offset) >> 1,
                            ((dimens.height + dimens.offset) >> 1) - y,
                            paint);
                }
            } else {
                // The bitmap is rotated about (pivot, pivot) in its own coordinates and then moved
                // to the icon rect's top-left, so it spins in place.
                state.drawing.matrix.setRotate(
                        rotation,
                        state.dims.pivot,
                        state.dims.pivot);
                state.drawing.matrix.postTranslate(state.dims.iconRect.left, state.dims.iconRect.top);

                canvas.drawBitmap(state.drawing.bitmap, state.drawing.matrix, null);
            }
        } else {
            Drawable icon;
            int index;
            if (expanded) {
                // When expanded, icons[2] is drawn, and then icons[1] is drawn below with whatever
                // bounds it already has.
                state.drawing.icons[2].draw(canvas);
                index = 1;
            } else {
                paint.setColor(Color.WHITE);
                paint.setTextSize(state.dims.textSize);
                paint.getFontMetrics(state.drawing.fontMetrics);
                float y = (state.drawing.fontMetrics.descent + state.drawing.fontMetrics.ascent) / 2f;

                if (tick == 1) {
                    invalidate();
                }

                String text = state.drawing.text;
                // Labels longer than five characters start at 31 dp, shorter ones at 26 dp;
                // onMeasure widens the view for the same cutoff.
                float textPaddingLeft = text.length() > 5 ?
                        ResUtils.dpToPx(31f) :
                        ResUtils.dpToPx(26f);

                canvas.drawText(text, textPaddingLeft, ((dimens.height + dimens.offset) >> 1) - y, paint);

                icon = state.drawing.icons[0];
                // The icon is placed at the right edge, between width minus iconSize and width
                // minus offset, and centred vertically.
                icon.setBounds(dimens.width - dimens.iconSize, (dimens.height - dimens.iconSize) / 2 + dimens.offset,
                        dimens.width - dimens.offset, (dimens.height + dimens.iconSize) / 2);

                index = 0;
            }

            icon = state.drawing.icons[index];
            icon.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is 68 dp when expanded or compact, otherwise 84 dp (defaultWidth) for labels
        // over five characters and 74 dp for shorter ones; offset is added to both measured sides.
        if (expanded || compact) {
            state.dims.width = ResUtils.dpToPx(68f);
        } else {
            // reset view's width by state and its text.
            state.dims.width = state.drawing.text.length() > 5 ? state.dims.defaultWidth : ResUtils.dpToPx(74f);
        }

        // set width,height of view.
        setMeasuredDimension(state.dims.width + state.dims.offset, state.dims.height + state.dims.offset);
    }

    /**
     * A single instance is shared with the view and changed during layout and drawing: onMeasure
     * writes dims.width, and onDraw reuses fontMetrics and the matrix as scratch objects.
     */
    public static class ViewState {
        public final Dimens dims;
        public final Drawing drawing;

        public ViewState() {
            dims = new Dimens();
            drawing = new Drawing();
        }

        public static class Dimens {
            public int width;
            public int height;
            public int iconSize;
            /**
             * Used as both the x and y centre of the bitmap's rotation.
             */
            public int pivot;
            public int cornerRadius;
            /**
             * The start point of content.
             */
            public int offset;
            /**
             * The progress text size is this value times 9.
             */
            public float textScale;
            public Rect animRect; // 动画内容Rect
            public Rect iconRect; // 悬浮球图标居中放置Rect
            public RectF iconScaleRect; // 悬浮球图标放大动画RectF
            public float textSize;
            public int defaultWidth = ResUtils.dpToPx(84f); // 界面默认宽度
        }

        public static class Drawing {
            public Drawable[] icons; // 悬浮球图标
            public Bitmap bitmap;
            public String text;
            public Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            public Matrix matrix = new Matrix();
            public AnimatorSet animatorSet = new AnimatorSet(); // 动画集合
        }
    }
}

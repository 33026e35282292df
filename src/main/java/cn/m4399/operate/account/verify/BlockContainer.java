/*
 * Shows the slider captcha's background bitmap and draws the movable puzzle piece over it at a
 * horizontal pixel offset. Its size comes from the layout_width and layout_height attributes.
 * BlockSeekBar writes offset and calls invalidate while the user drags. BlockVerifyLayout runs the
 * 300 ms animator from the current offset back to 0 to reset the piece.
 */
package cn.m4399.operate.account.verify;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlockContainer extends ImageView {
    public final int blockWidth;
    public final int blockHeight;
    public int offset;
    public int minOffset;
    public final ValueAnimator animator = ValueAnimator.ofInt();

    public CaptchaBlock block;

    public BlockContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        int[] attributes = new int[]{
                android.R.attr.layout_width,
                android.R.attr.layout_height
        };
        TypedArray ta = context.obtainStyledAttributes(attrs, attributes);
        // Width and height are the pixel sizes given in the layout XML, or -1 when the attribute
        // is absent, so they are known in the constructor before any measuring.
        blockWidth = ta.getDimensionPixelSize(0, -1);
        blockHeight = ta.getDimensionPixelSize(1, -1);
        ta.recycle();

        animator.addUpdateListener(new OffsetUpdateListener(this));
        animator.setDuration(300);
    }

    public int getW() {
        return blockWidth;
    }

    public int getH() {
        return blockHeight;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public void onDetachedFromWindow() {
        // Finalize the animation playing.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The piece is drawn at (offset, 0), so offset 0 puts it flush with the left edge.
        // setBlocks must run before the first draw, or reading block.piece throws a
        // NullPointerException.
        canvas.drawBitmap(block.piece, offset, 0, null);
    }

    public void setBlocks(CaptchaBlock block) {
        // The previous block's bitmaps are recycled, so callers must not draw them again after
        // passing in a new block.
        if (this.block != null) {
            this.block.piece.recycle();
            this.block.background.recycle();
        }
        setImageBitmap(block.background);
        this.block = block;

        // The new piece always starts at the left edge.
        this.offset = 0;

        invalidate();
    }

    public interface ResetCallback {
    }
}

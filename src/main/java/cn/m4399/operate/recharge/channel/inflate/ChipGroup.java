package cn.m4399.operate.recharge.channel.inflate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import r.ChipItem;

/**
 * <p>A quick and dirty FlowLayout implementation. </p>
 *
 * <p>The view layout is handled by the onLayout() method. During this, each
 * view is checked to see if it will fit on the current row.
 * If it will, it is placed. If not, drop down to the next row.</p>
 *
 */
public class ChipGroup extends ViewGroup {
  public final float horizontalSpacing;
  public final float verticalSpacing;
  /**
   * Tag of the selected chip; stays null until a chip other than the last one is clicked.
   */
  public ChipItem selection;
  public final float extraHeight;
  public OnItemClickListener itemClickListener;

  /**
   * Set after the chips are added, since only the children present now get click listeners.
   */
  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;

    int len = getChildCount();
    for (int i = 0; i < len; i++) {
      View childView = getChildAt(i);
      childView.setOnClickListener(new ChipClickListener(this, childView, i));
    }
  }

  public ChipGroup(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    DisplayMetrics dm = context.getResources().getDisplayMetrics();

    // Chip spacing converted from dp to pixels.
    horizontalSpacing =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
    verticalSpacing =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
    // 2dp added to the measured height so the bottom row is not clipped.
    extraHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
  }

  /**
   * Walks backwards so the index of the last child is known before it is compared.
   */
  void setSelected(View selected) {
    int lastIndex = getChildCount() - 1;
    for (int i = lastIndex; i > -1; i--) {
      View view = getChildAt(i);
      if (selected == view) {
        // Clicking the last chip returns before reaching chips at lower indexes, so their selected
        // state stays as it was.
        if (i == lastIndex) return; // The last chip cannot be selected
        view.setSelected(true);
        selection = (ChipItem) selected.getTag();
      } else {
        view.setSelected(false);
      }
    }
  }

  public ChipItem getSelection() {
    return selection;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    // Right boundary in local coordinates; chips placed past it wrap to the next row.
    int width = r - l - getPaddingRight();
    int currX = getPaddingLeft();
    int rows = 1;

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      int w = child.getMeasuredWidth();
      int h = child.getMeasuredHeight();

      int right = currX + w; // Assume we're going to draw the child at the
      // current position.

      // Will this be too wide to fit in the available space? If so wrap it down
      // one row.
      if (currX + w > width) {
        rows++;
        right = getPaddingLeft() + w; // Move the right hand edge of the
        // drawing position back to the beginning.
      }

      // All rows are assumed to share the current child's height. For example, with h=40 and
      // spacing 20, row 2 ends at 100.
      int bottom = rows * h + (rows - 1) * ((int) verticalSpacing);
      int left = right - w;
      int top = bottom - h;
      child.layout(left, top, right, bottom); // Actually draw the view.
      currX = (int) (right + horizontalSpacing); // Figure out the position
      // for the next view.
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Work out the width we've been given minus left/right padding.
    int givenWidth = MeasureSpec.getSize(widthMeasureSpec);
    int width = givenWidth - getPaddingLeft() - getPaddingRight();
    int height = 0;
    int rows = 1;
    int currw = 0;
    int count = getChildCount();

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // An unspecified spec lets each chip take its natural width.
      child.measure(0, 0); // Don't specify any constraints - this will grow
      // horizontally as much as it needs to.

      int w = child.getMeasuredWidth();
      int h = child.getMeasuredHeight();

      // An item wider than the whole width still gets a row to itself and overflows.
      if (currw + w > width) { // Wrap the row with this item.
        rows++;
        currw = w;
      } else {
        currw += w;
      }

      currw = (int) (currw + horizontalSpacing); // Pad it out some. At this
      // point we've worked out how
      // many lines this will take at
      // the given width.
      height = (h * rows) + ((rows - 1) * ((int) verticalSpacing)); // Work out the height.
    }

    setMeasuredDimension(
        View.MeasureSpec.getSize(widthMeasureSpec), height + (int) extraHeight);
  }

  public interface OnItemClickListener {
    void onItemClick(ChipGroup parent, View target, int position);
  }
}

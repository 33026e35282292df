/*
 * Checks AlignTextView, which turns a small HTML subset into per-character cells, breaks them into
 * lines and justifies full lines to the width. A tap on a link cell passes its href to the
 * label-click callback. layOut runs content setting, measure, layout and draw at an exact width so
 * cells and lines get their bounds. tap sends a down/up pair at a cell's centre. Tests then
 * inspect cells, lines and the measured size directly.
 */
package cn.m4399.operate.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AlignTextViewTest {
    private AlignTextView view;
    /**
     * Last href the callback received; stays null until a link cell is tapped.
     */
    private String clicked;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AlignTextView(activity, null);
        view.setOnALabelClick(result -> clicked = result.data);
    }

    private void layOut(String html, int width) {
        view.setContentAndRedraw(html, android.R.color.black, 2, 13);
        // Width is exact and height unspecified, so the view picks its height from the number of
        // lines.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max keeps each side at least 1, since Bitmap.createBitmap rejects a zero width or
        // height.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }

    private void tap(AlignTextView.TextCell cell) {
        // Midpoint of the cell's bounds, e.g. bounds 10 and 20 give 15.
        float x = (cell.horizontalBounds[0] + cell.horizontalBounds[1]) / 2;
        float y = (cell.verticalBounds[0] + cell.verticalBounds[1]) / 2;
        // Down and up go to the same point.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnALinkHandsItsHrefToTheCallback() {
        // Cells count characters including the space: g=0, o=1, space=2, h=3. So cell 0 is plain
        // text and cell 3 is the first link cell.
        layOut("go <a href='https://m.example/x'>here</a> now", 2000);
        assertEquals(View.VISIBLE, view.getVisibility());
        tap(view.cells.get(0));
        assertNull(clicked);
        tap(view.cells.get(3));
        assertEquals("https://m.example/x", clicked);
    }

    @Test
    public void markupTagsBecomeStyledCells() {
        // Expected cells: a=0, R=1, G=2, B=3, L=4, the line break=5, z=6. The self-closing font
        // tag adds no cell but sets the text size.
        layOut("a<font color='#ff0000'>R</font><b><font color='#00ff00'>G</font></b><b>B</b>"
                + "<a href='h1' style='color:#0000ff'>L</a><br/>z<font size='20'/>", 2000);
        assertEquals("a", view.cells.get(0).character);
        assertEquals(Color.RED, view.cells.get(1).color);
        // A font tag changes colour only; bold comes from an enclosing b tag.
        assertFalse(view.cells.get(1).bold);
        assertEquals(Color.GREEN, view.cells.get(2).color);
        assertTrue(view.cells.get(2).bold);
        assertTrue(view.cells.get(3).bold);
        // Text in b without a font tag keeps the base colour passed to setContentAndRedraw.
        assertEquals(Color.BLACK, view.cells.get(3).color);
        assertEquals("h1", view.cells.get(4).link);
        // The link's colour comes from its style attribute.
        assertEquals(Color.BLUE, view.cells.get(4).color);
        assertTrue(view.cells.get(5).lineBreak);
        assertEquals("z", view.cells.get(6).character);
        // A font size of 20 is scaled by scaledDensity.
        assertEquals(20 * view.scaledDensity, view.textSize, 0.01f);
        // The br cell splits the text into two lines.
        assertEquals(2, view.lines.size());
    }

    @Test
    public void fullLinesAreJustifiedToTheWidthAndEmptyTextHides() {
        layOut("abcdefghijklmnopqrstuvwxyz", 2000);
        // At width 2000 the alphabet is measured as one line; a third of that width forces at
        // least three lines.
        float oneLine = view.getMeasuredWidth();
        int width = (int) (oneLine / 3);
        layOut("abcdefghijklmnopqrstuvwxyz", width);
        assertTrue(view.lines.size() >= 3);
        // Every line but the last must have its cell widths plus per-cell spacing sum to the
        // width.
        for (AlignTextView.TextLine line : view.lines.subList(0, view.lines.size() - 1)) {
            float drawn = 0;
            for (AlignTextView.TextCell cell : line.cells) {
                drawn += cell.width + line.spacing;
            }
            assertEquals(width, drawn, 0.01f);
        }
        // The measured width follows the exact spec.
        assertEquals(width, view.getMeasuredWidth());

        // Empty content hides the view.
        view.setContent("", android.R.color.black, 2, 13);
        assertEquals(View.GONE, view.getVisibility());
    }
}

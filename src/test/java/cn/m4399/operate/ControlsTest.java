/*
 * Robolectric tests of the SDK's custom views. Each view is built directly with an activity and an
 * attribute set, then checked through its public fields or by measuring, laying out, clicking or
 * touching it. The helpers build attribute sets that hold only android:tag, make child views with
 * a fixed minimum size, and measure at a fixed width. Before each test, AppContext is registered
 * as a content provider; ResUtils reads its context for every resource lookup.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.m4399.operate.component.DashLineView;
import cn.m4399.operate.component.InputCdkView;
import cn.m4399.operate.coupon.UnderlinePageIndicator;
import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.recharge.channel.inflate.ChipGroup;
import cn.m4399.operate.support.component.MaxHeightScrollView;
import cn.m4399.operate.support.component.progress.SmoothProgressBar;

import config.ConfigHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import r.ChipItem;
import util.AppContext;
import util.ResUtils;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private Activity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds an attribute set holding only android:tag, which DashLineView and the support
     * MaxHeightScrollView read their settings from.
     */
    private static AttributeSet tag(String tag) {
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, tag).build();
    }

    /**
     * Gives a plain View a minimum size, which its default measuring falls back to, so no layout
     * params are needed.
     */
    private static View sized(Context context, int width, int height) {
        View view = new View(context);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        return view;
    }

    private static int measuredHeight(View view) {
        // An exact 500px width and an AT_MOST 5000px height leave room, so the scroll view's cap,
        // not the spec, limits the 4000px child.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    @Test
    public void dashLineReadsItsTagAndFallsBackToTransparent() {
        // In "v, #ff0000, 4, 2" the spaces around parts are tolerated, v makes the line vertical
        // and the colour parses to red. In the second tag the colour does not parse, so the paint
        // falls back to transparent while h still makes the line horizontal.
        DashLineView line = new DashLineView(activity, tag("v, #ff0000, 4, 2"));
        assertFalse(line.horizontal);
        assertEquals(Color.RED, line.paint.getColor());
        line = new DashLineView(activity, tag("h,red-ish,4,2"));
        assertTrue(line.horizontal);
        assertEquals(Color.TRANSPARENT, line.paint.getColor());
    }

    @Test
    public void scrollViewsCapTheirHeight() {
        // Built without attributes, the component scroll view caps its height at the notice dialog
        // dimension; otherwise the 4000px child would make it taller.
        cn.m4399.operate.component.MaxHeightScrollView notice =
                new cn.m4399.operate.component.MaxHeightScrollView(activity, null);
        notice.addView(sized(activity, 10, 4000));
        assertEquals(ResUtils.resources().getDimensionPixelOffset(
                ResUtils.dimen("m4399_ope_notice_dialog_scroll_height")), measuredHeight(notice));

        // The support scroll view takes its cap in pixels from the tag, so 150 caps the height at
        // 150. A tag that is not a number falls back to the dialog's max-content dimension.
        MaxHeightScrollView tagged = new MaxHeightScrollView(activity, tag("150"));
        tagged.addView(sized(activity, 10, 4000));
        assertEquals(150, measuredHeight(tagged));
        MaxHeightScrollView badTag = new MaxHeightScrollView(activity, tag("tall"));
        badTag.addView(sized(activity, 10, 4000));
        assertEquals(ResUtils.resources().getDimensionPixelOffset(
                ResUtils.dimen("m4399_dialog_max_content_height")), measuredHeight(badTag));
    }

    @Test
    public void longPressWithACodeOnTheClipboardOffersToPasteIt() {
        InputCdkView input = new InputCdkView(activity, null);
        activity.setContentView(input);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press with this text on the clipboard offers no paste tip; with AB12CD it does,
        // and the tip's text ends with the code.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a code!"));
        input.performLongClick();
        assertFalse(input.pasteTip.shown);

        clipboard.setPrimaryClip(ClipData.newPlainText("", "AB12CD"));
        input.performLongClick();
        assertTrue(input.pasteTip.shown);
        assertTrue(((TextView) input.pasteTip.tipView).getText().toString().endsWith("AB12CD"));
        // Clicking the tip fills the input with the code and hides the tip.
        input.pasteTip.tipView.performClick();
        assertEquals("AB12CD", input.getText().toString());
        assertFalse(input.pasteTip.shown);

        input.performLongClick();
        // An ACTION_OUTSIDE touch 50px past the tip's bottom-right corner dismisses it.
        input.pasteTip.tipView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE,
                input.pasteTip.tipBounds.right + 50, input.pasteTip.tipBounds.bottom + 50, 0));
        assertFalse(input.pasteTip.shown);
    }

    @Test
    public void progressFollowsTheLoadAndHidesAtTheEnd() {
        SmoothProgressBar bar = new SmoothProgressBar(activity,
                Robolectric.buildAttributeSet().setStyleAttribute("@android:style/Widget.ProgressBar.Horizontal").build());
        // In determinate mode changeProgress moves the bar both up and down. Reaching 100 hides it
        // once the main looper has been advanced two seconds.
        bar.setIndeterminate(false);
        bar.changeProgress(60, true);
        assertEquals(60, bar.getProgress());
        bar.changeProgress(30, true);
        assertEquals(30, bar.getProgress());
        bar.changeProgress(100, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void underlineFollowsItsPager() {
        ViewPager pager = new ViewPager(activity);
        // A three-page adapter of bare views, enough for the pager to accept item 2.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        UnderlinePageIndicator indicator = new UnderlinePageIndicator(activity, null);
        indicator.setViewPager(pager);
        // Setting the indicator's item also moves the pager. A scroll callback at position 1 with
        // offset 0.5 then sets the indicator's page to 1 and records that offset.
        indicator.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, indicator.currentPage);
        indicator.onPageScrolled(1, 0.5f, 50);
        assertEquals(1, indicator.currentPage);
        assertEquals(0.5f, indicator.positionOffset, 0);
    }

    @Test
    public void cornersFollowTheOrientation() {
        CornerLinearLayout portrait = new CornerLinearLayout(activity, null);
        // In the default orientation the radius is 8dp, set at index 0 and 0 at index 4. After the
        // shared config is switched to landscape, a new layout uses 4dp, with 0 at index 0 and the
        // radius at index 2.
        assertEquals(ResUtils.dpToPx(8), portrait.radiusPx);
        assertEquals(portrait.radiusPx, portrait.cornerRadii[0], 0);
        assertEquals(0, portrait.cornerRadii[4], 0);

        ConfigHolder.getInstance().config.orientation = "landscape";
        CornerLinearLayout landscape = new CornerLinearLayout(activity, null);
        assertEquals(ResUtils.dpToPx(4), landscape.radiusPx);
        assertEquals(0, landscape.cornerRadii[0], 0);
        assertEquals(landscape.radiusPx, landscape.cornerRadii[2], 0);
    }

    @Test
    public void chipsWrapIntoRowsAndTheLastIsNeverSelected() {
        ChipGroup group = new ChipGroup(activity, null);
        View[] chips = new View[3];
        for (int i = 0; i < chips.length; i++) {
            chips[i] = sized(activity, 100, 40);
            chips[i].setTag(new ChipItem());
            group.addView(chips[i]);
        }
        int[] clicked = {-1};
        group.setItemClickListener((parent, target, position) -> clicked[0] = position);
        // The width fits two 100px chips, their two gaps and 50px more. A third chip needs 100px
        // but only 50 remain, so chip 2 wraps to a second row.
        int hSpace = (int) group.horizontalSpacing;
        int width = 200 + 2 * hSpace + 50;
        group.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        group.layout(0, 0, width, group.getMeasuredHeight());
        // The height is two 40px rows plus one vertical gap and the group's extraHeight. Chip 1
        // starts one chip and one gap in, and chip 2 starts the second row at x 0.
        assertEquals(80 + (int) group.verticalSpacing + (int) group.extraHeight, group.getMeasuredHeight());
        assertEquals(100 + hSpace, chips[1].getLeft());
        assertEquals(0, chips[2].getLeft());
        assertEquals(40 + (int) group.verticalSpacing, chips[2].getTop());

        // Clicking the last chip reports position 2 but never selects it, and the selection stays
        // null. The other chips select one at a time, and the selection is the clicked chip's tag.
        chips[2].performClick();
        assertEquals(2, clicked[0]);
        assertFalse(chips[2].isSelected());
        assertNull(group.getSelection());
        chips[1].performClick();
        assertTrue(chips[1].isSelected());
        assertSame(chips[1].getTag(), group.getSelection());
        chips[0].performClick();
        assertEquals(0, clicked[0]);
        assertFalse(chips[1].isSelected());
        assertSame(chips[0].getTag(), group.getSelection());
    }
}

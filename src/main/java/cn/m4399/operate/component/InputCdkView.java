/*
 * An EditText that, on a long press, offers to paste the clipboard text when TextChecker.isValid
 * accepts it. It offers this through a small tip window added straight to the WindowManager above
 * the field, and tapping the tip replaces the field's content with that text. performLongClick
 * fills the PasteTipHelper with the text and label, computes the tip's screen bounds and adds the
 * window. It also registers a global-layout listener that keeps the tip placed on later layouts.
 * The helper's shown flag is the shared state that lets dismiss, the layout listener and the next
 * long press know whether the window is currently added.
 */
package cn.m4399.operate.component;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.TextChecker;

import util.ResUtils;

/**
 * 自定义支持粘贴的输入框
 */
public class InputCdkView extends EditText {

    /**
     * Created once per view, so the tip view and its layout params are reused for every long
     * press.
     */
    public final PasteTipHelper pasteTip;

    public InputCdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pasteTip = new PasteTipHelper(context, this);
    }

    @Override
    public boolean performLongClick() {
        // Null when there is no clipboard, no clip or no text in the first item; the tip opens
        // only when TextChecker.isValid accepts the value.
        String text = getClipboardText();
        if (TextChecker.isValid(text)) {
            PasteTipHelper helper = pasteTip;
            // Removes a tip left from an earlier long press so the same view is not added to the
            // window manager twice.
            helper.dismiss();

            // Captured now, so a later tap pastes this text even if the clipboard changes in
            // between.
            helper.cdkText = text;

            TextView textView = helper.tipView.findViewById(ResUtils.id("m4399_ea_id_paste_cdk_text"));
            textView.setText(helper.context.getString(ResUtils.string("m4399_ea_activation_paste_cdk")) + text);

            // Order matters: updateLayoutParams only copies tipBounds, so the bounds must be
            // computed first.
            helper.updatePosition();
            helper.updateLayoutParams();

            // Any failure from addView is swallowed; shown is still set afterwards, and the later
            // removeView failure in dismiss is swallowed the same way.
            try {
                WindowManager windowManager = (WindowManager) helper.context
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(helper.tipView, helper.tipParams);
                helper.tipView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(helper.layoutListener);
            } catch (Exception ignore) {
            }

            helper.shown = true;
        }
        // The press is consumed even when no tip was shown, and super.performLongClick is never
        // called.
        return true;
    }

    @Nullable
    private String getClipboardText() {
        // Reads only the first item of the primary clip.
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // Non-text clips (e.g. URIs or intents) have no text
                CharSequence clipText = clip.getItemAt(0).getText();
                return clipText != null ? clipText.toString() : null;
            }
        }
        return null;
    }

    public static class PasteTipHelper {

        public final Context context;
        public final EditText editText;
        /**
         * Inflated once with no parent; the same instance is added to and removed from the window
         * manager.
         */
        public final View tipView;
        public final WindowManager.LayoutParams tipParams;

        public String cdkText = "";
        /**
         * Screen-coordinate rectangle used both to place the window and to tell whether a touch
         * fell outside it.
         */
        public Rect tipBounds = new Rect();
        /**
         * True from the long press until dismiss runs, even when addView failed.
         */
        public boolean shown = false;

        public PasteTipHelper(@NonNull Context context, @NonNull EditText editText) {
            this.context = context;
            this.editText = editText;
            tipView = View.inflate(context, ResUtils.layout("m4399_ea_activation_view_paste_cdk_tool_tip"),
                    null);
            tipParams = new WindowManager.LayoutParams();
            tipParams.format = PixelFormat.TRANSLUCENT;
            tipParams.gravity = Gravity.TOP | Gravity.START;
            // FLAG_WATCH_OUTSIDE_TOUCH lets the tip window get touches outside itself, and
            // FLAG_LAYOUT_IN_SCREEN keeps x/y in whole-screen coordinates, matching
            // getLocationOnScreen.
            tipParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            // When click non-tool-tip area, disappear tool tip.
            tipView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent event) {
                    // Raw coordinates are screen-based, like tipBounds; returning false lets a
                    // touch inside still reach the click listener.
                    if (!tipBounds.contains(Math.round(event.getRawX()),
                            Math.round(event.getRawY()))) {
                        dismiss();
                    }
                    return false;
                }
            });
            // Click on tool tip to paste text
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the whole field content rather than inserting at the cursor, then
                    // puts the cursor at the end.
                    editText.setText(cdkText);
                    editText.setSelection(cdkText.length());
                    dismiss();
                }
            });
        }

        /**
         * Does nothing unless shown, so it can be called repeatedly; it unregisters the layout
         * listener along with the window.
         */
        public final void dismiss() {
            if (shown) {
                try {
                    WindowManager windowManager = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(tipView);
                    tipView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(layoutListener);
                } catch (Exception ignore) {
                }

                shown = false;
            }
        }

        /**
         * While shown, each layout pass of the tip's view tree re-measures it and moves the window
         * with updateViewLayout.
         */
        public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (shown) {
                    updatePosition();
                    updateLayoutParams();

                    try {
                        WindowManager windowManager = (WindowManager) context
                                .getSystemService(Context.WINDOW_SERVICE);
                        windowManager.updateViewLayout(tipView, tipParams);
                    } catch (Exception ignore) {
                    }
                }
            }
        };

        /**
         * Measures the tip at its natural size, centres it over the field and sets its bottom on
         * the field's top edge. Example: a field at screen (100, 500), 400 wide, and a 200x60 tip
         * give x = 100 + (400 - 200) / 2 = 200 and y = 440, so the bounds are (200, 440, 400,
         * 500).
         */
        public final void updatePosition() {
            View contentView = tipView;
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            contentView.measure(measureSpec, measureSpec);

            final int width = contentView.getMeasuredWidth();
            final int height = contentView.getMeasuredHeight();

            final int[] location = new int[2];
            editText.getLocationOnScreen(location);

            final int x = location[0] + (editText.getWidth() - width) / 2;
            final int y = location[1] - height;

            tipBounds = new Rect(x, y, x + width, y + height);
        }

        /**
         * With TOP|START gravity, x and y are offsets from the screen's top-left corner.
         */
        public final void updateLayoutParams() {
            tipParams.width = tipBounds.width();
            tipParams.height = tipBounds.height();
            tipParams.x = tipBounds.left;
            tipParams.y = tipBounds.top;
        }
    }
}

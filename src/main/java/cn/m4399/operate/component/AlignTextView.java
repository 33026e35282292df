/*
 * Draws text justified across the view width, with a few inline tags for color, bold, links, size
 * and line breaks. parseMarkup turns the text into one TextCell per character. onMeasure packs the
 * cells into TextLines and widens the gaps in each full line. onDraw paints the cells and stores
 * each cell's bounds, and onTouchEvent uses those bounds to send a tapped link to the label click
 * listener.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.Callback;
import util.Result;
import util.ResUtils;

public class AlignTextView extends View {
    /**
     * Baseline y of each drawn line, rebuilt on every draw; each line's cells use the previous
     * baseline as their top edge.
     */
    public final ArrayList<Float> baselines;
    /**
     * Lines built by the last measure pass; line-break cells are left out.
     */
    public final List<TextLine> lines;
    public float textSize;
    public float lineSpacing;
    public float horizontalPadding;
    public float verticalPadding;
    public String text;
    public int textColor;
    public final Paint paint;
    /**
     * Every cell from the last parse, in text order, including empty cells for size tags and line
     * breaks.
     */
    public final List<TextCell> cells;
    /**
     * Time of the last touch down, used to tell a tap from a long press.
     */
    public long pressTime;
    public final float scaledDensity, density;
    public Callback<String> labelClickListener;
    public float lineHeight;

    /**
     * One laid-out line; spacing is the extra width added after each of its cells.
     */
    public static class TextLine {
        public float spacing;
        public TextCell[] cells;
    }

    public static class MarkupTag {
        public String href;
        public String rawText;
        public String text;
        public boolean bold;
        public int color;
    }

    /**
     * One character with its style; both bounds arrays stay null until the cell has been drawn.
     */
    public static class TextCell {
        public boolean bold;
        public String character;
        public int color;
        public float width;
        public String link;
        public float[] horizontalBounds;
        public float[] verticalBounds;
        public boolean lineBreak;

        public TextCell(int color) {
            this.color = color;
        }
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        // Defaults are 13sp text, no padding, and line spacing of one tenth of the text size.
        textSize = 13 * scaledDensity;
        horizontalPadding = 0 * density;
        verticalPadding = horizontalPadding;
        lineSpacing = textSize * 0.1f;
        textColor = Color.BLACK;
        text = "";
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        cells = new ArrayList<>();
        lines = new ArrayList<>();
        baselines = new ArrayList<>();
        // Parsing comes before the metrics update because a size tag changes textSize during
        // parsing.
        parseMarkup();
        updateFontMetrics();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    /**
     * Splits the text into single-character cells, applying the supported
     * font, bold, link, size and line break tags.
     */
    public final void parseMarkup() {
        cells.clear();
        // The alternatives, in group order, are: font color (1, 2), bold around font color (3, 4),
        // bold (5), link (6, 7), link with style color (8, 9, 10), self-closing font size (11) and
        // br. Tag content is matched with \S, so a tag whose content holds whitespace does not
        // match and stays as plain characters.
        Pattern tag = Pattern.compile("<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>|" +
                "<b\\s*?>\\s*?<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>\\s*?</b\\s*?>|" +
                "<b\\s*?>(\\S*?)</b\\s*?>|<a\\s+?href=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</a\\s*?>|" +
                "<a\\s+?href=[\"'](\\S+?)[\"']\\s+?style=[\"']color:(\\S+?)[\"']\\s*?>(\\S+?)</" +
                "a\\s*?>|<font\\s+?size=[\"'](\\S+?)[\"']\\s*?/>|<br\\s*?/\\s*?>");
        // Collect tags.
        ArrayList<MarkupTag> tags = new ArrayList<>();
        Matcher matcher = tag.matcher(text);
        MarkupTag markup;
        while (matcher.find()) {
            markup = new MarkupTag();
            markup.rawText = matcher.group(0);
            if (matcher.group(1) != null) {
                markup.color = Color.parseColor(matcher.group(1));
                markup.text = matcher.group(2);
            } else if (matcher.group(3) != null) {
                markup.color = Color.parseColor(matcher.group(3));
                markup.text = matcher.group(4);
                markup.bold = true;
            } else if (matcher.group(5) != null) {
                markup.text = matcher.group(5);
                markup.bold = true;
                markup.color = textColor;
            } else if (matcher.group(6) != null) {
                markup.href = matcher.group(6);
                markup.text = matcher.group(7);
                markup.color = textColor;
            } else if (matcher.group(8) != null) {
                markup.href = matcher.group(8);
                markup.color = Color.parseColor(matcher.group(9));
                markup.text = matcher.group(10);
            } else if (matcher.group(11) != null) {
                // Falls back to 13 when the size is not a number.
                float size = 13;
                try {
                    size = Float.parseFloat(matcher.group(11));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The size applies to the whole view at once, because one paint size is used for
                // every cell, not only the text after the tag.
                applyTextSize(size);
                markup.text = "";
            } else {
                // A br tag is marked with the text enter, which the second loop turns into a
                // line-break cell.
                markup.text = "enter";
            }
            tags.add(markup);
        }

        int index = 0;
        for (MarkupTag t : tags) {
            // Matches come in text order, so searching from the end of the previous tag finds this
            // tag's own position.
            int start = text.indexOf(t.rawText, index);
            // Pre-tag.
            char[] charArray = text.toCharArray();
            while (index < start) {
                String character = String.valueOf(charArray[index]);
                TextCell cell = new TextCell(textColor);
                cell.character = character;
                cells.add(cell);
                index++;
            }
            // The tag.
            if (t.text.isEmpty()) {
                TextCell cell = new TextCell(textColor);
                cell.character = "";
                cells.add(cell);
            } else if (!t.text.equals("enter")) {
                charArray = t.text.toCharArray();
                for (char c : charArray) {
                    String str = String.valueOf(c);
                    TextCell cell = new TextCell(textColor);
                    cell.character = str;
                    cell.color = t.color;
                    cell.bold = t.bold;
                    cell.link = t.href;
                    cells.add(cell);
                }
            } else {
                TextCell cell = new TextCell(textColor);
                cell.character = "";
                cell.lineBreak = true;
                cells.add(cell);
            }
            index = start + t.rawText.length();
        }
        // Post-tag
        char[] charArray = text.toCharArray();
        for (int i = index; i < charArray.length; i++) {
            String str = String.valueOf(charArray[i]);
            TextCell cell = new TextCell(textColor);
            cell.character = str;
            cells.add(cell);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used; its mode is ignored, and the final width is the
        // widest line.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        float contentWidth = measuredWidth;
        lines.clear();
        // Measure spacing between cells.
        float lineWidth = 0;
        int start = 0;
        int lineCount = 0;
        float paddingAwareContentWidth = contentWidth - 2 * horizontalPadding;
        for (int i = 0; i < cells.size(); i++) {
            TextCell cell = cells.get(i);
            // A line break cell ends the current line with no extra spacing and is not added to it.
            if (cell.lineBreak) {
                lines.add(createLine(start, i, 0));
                lineWidth = 0;
                start = i + 1;
                lineCount++;
                continue;
            }
            paint.setTypeface(cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float cellWidth = paint.measureText(cell.character);
            cell.width = cellWidth;
            lineWidth += cellWidth;
            // On overflow the finished line spreads its free width over its cells,
            // and the current cell starts a new line.
            if (lineWidth > paddingAwareContentWidth) {
                // Spreads the leftover width over the finished line's cells. With 100px available
                // and cells of 30px each, the fourth cell overflows at 120, so spacing is (100 -
                // 90) / 3 ≈ 3.33 and the line fills 100px.
                float spacing = (paddingAwareContentWidth - (lineWidth - cellWidth))
                        / (i - start);
                lines.add(createLine(start, i, spacing));
                lineWidth = cell.width;
                start = i;
                lineCount++;
            }
        }
        // The last line is always added with zero spacing, so it stays left-aligned and lines is
        // never empty.
        lines.add(createLine(start, cells.size(), 0));

        // Measure W and H.
        float measuredHeight = (lineCount + 1) * lineHeight + lineCount * lineSpacing + 2 * verticalPadding;
        ArrayList<Float> lineWidths = new ArrayList<>();
        for (TextLine line : lines) {
            float width = 0;
            width += 2 * horizontalPadding;  // Paddings
            // Each cell adds its width plus the line's spacing, the same step onDraw advances by.
            for (TextCell cell : line.cells) {
                width += cell.width + line.spacing;
            }
            lineWidths.add(width);
        }
        // Height counts lineCount + 1 lines, a gap between each pair and the vertical padding. For
        // example, 3 lines of 20px with 2px spacing and no padding give 3*20 + 2*2 = 64.
        // Collections.max cannot fail, since lines always holds a line.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (float) Collections.max(lineWidths),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (measuredHeight),
                MeasureSpec.EXACTLY));
    }

    public final TextLine createLine(int start, int end, float spacing) {
        TextLine line = new TextLine();
        // The end index is exclusive, which is how a line-break cell at end is left out.
        line.cells = new TextCell[end - start];
        line.spacing = spacing;
        for (int index = start; index < end; index++) {
            line.cells[index - start] = cells.get(index);
        }
        return line;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        baselines.clear();
        // The first baseline sits one text size below the top padding; each next one is lineHeight
        // + lineSpacing lower.
        float cursory = verticalPadding + textSize;
        for (int i = 0; i < lines.size(); i++) {
            float cursorx = horizontalPadding;
            TextLine line = lines.get(i);
            for (TextCell cell : line.cells) {
                paint.setTypeface(cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                paint.setColor(cell.color);
                canvas.drawText(cell.character, cursorx, cursory, paint);
                // Remember where the cell was drawn so touches can find it.
                cell.horizontalBounds = new float[]{cursorx, cursorx + cell.width + line.spacing};
                // Vertical bounds run from the previous line's baseline (0 for the first line)
                // down to this line's baseline.
                float top = (i == 0) ? 0 : baselines.get(i - 1);
                cell.verticalBounds = new float[]{top, cursory};
                cursorx += cell.width + line.spacing;
            }
            baselines.add(cursory);
            cursory += lineHeight + lineSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                performClick();
                break;
            case MotionEvent.ACTION_UP:
                // A release more than 500 ms after the press is not a tap and selects no link.
                if (System.currentTimeMillis() - pressTime > 500) {
                    break;
                }
                float x = event.getX();
                float y = event.getY();
                for (TextCell cell : cells) {
                    float[] bounds = cell.horizontalBounds;
                    if (bounds == null || cell.verticalBounds == null) {
                        continue;
                    }
                    float startx = bounds[0];
                    float endx = bounds[1];
                    // max(start, x) equals min(x, end) exactly when start <= x <= end, so this
                    // tests whether x lies in the cell; y is tested the same way.
                    if (Math.max(startx, x) == Math.min(x, endx)) {
                        float top = cell.verticalBounds[0];
                        float bottom = cell.verticalBounds[1];
                        if (Math.max(top, y) == Math.min(y, bottom)) {
                            if (!TextUtils.isEmpty(cell.link) && labelClickListener != null) {
                                String link = cell.link;
                                Result<String> result = new Result<>(Result.SUCCESS);
                                result.data = link;
                                labelClickListener.onResult(result);
                                return false;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public final void updateFontMetrics() {
        paint.setTextSize(textSize);
        // Line height is always measured with the bold face, so bold and regular lines share one
        // height.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        lineHeight = metrics.bottom - metrics.top;
    }

    public void setOnALabelClick(Callback<String> listener) {
        labelClickListener = listener;
    }

    /**
     * @param sp 文字的缩放像素尺寸 (sp)
     */
    public final void applyTextSize(float sp) {
        // Converts sp to pixels; line height is not updated here, so callers run updateFontMetrics
        // afterwards.
        textSize = sp * scaledDensity;
        paint.setTextSize(textSize);
    }

    public void setContent(String html, int color, float lineSpacing, int textSpSize) {
        // Empty or null html hides the view; null keeps the previous text, while an empty string
        // replaces it.
        setVisibility(TextUtils.isEmpty(html) ? GONE : VISIBLE);
        textColor = ResUtils.getColor(color);
        paint.setColor(textColor);
        this.lineSpacing = lineSpacing * density;
        // Applied before parsing, so a size tag inside html overrides textSpSize.
        applyTextSize(textSpSize);
        if (html != null) {
            text = html;
            parseMarkup();
            updateFontMetrics();
            // requestLayout reruns onMeasure so the new cells are packed into lines.
            requestLayout();
        }
    }

    /**
     * Same as {@link #setContent} and also redraws the view.
     */
    public void setContentAndRedraw(String html, int color, float lineSpacing, int textSpSize) {
        setVisibility(TextUtils.isEmpty(html) ? GONE : VISIBLE);
        textColor = ResUtils.getColor(color);
        paint.setColor(textColor);
        this.lineSpacing = lineSpacing * density;
        applyTextSize(textSpSize);
        if (html != null) {
            text = html;
            parseMarkup();
            updateFontMetrics();
            requestLayout();
        }
        // Requests a redraw in every case, even when html is null and the text is unchanged.
        invalidate();
    }

}

/*
 * Draws a custom slider track whose thumb the user drags to move the captcha piece in the
 * BlockVerifyLayout that listens to it. progressX holds the thumb position in track pixels, and
 * scale, set by setMax, converts it to piece pixels. state picks the colors and thumb bitmap: 0
 * idle, 1 dragging, 2 failed. On release, the piece offset is mapped into the 544-pixel captcha
 * bitmap, sent as JSON, encrypted with AES/CBC and Base64-encoded, and posted with the captcha id
 * to the jigsaw check endpoint.
 */
package cn.m4399.operate.account.verify;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import model.CaptchaResult;
import network.HttpClient;
import network.HttpRequest;
import network.HttpTasks;
import util.ResUtils;

import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 自定义进度条
 *
 * @see android.widget.SeekBar
 * */
public class BlockSeekBar extends View {
    /**
     * This blurred black paint draws the thumb's alpha-mask shadow under the thumb.
     */
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public final int activeColor;
    public final int failColor;
    public final int trackColor;
    public final int textColor;

    /**
     * margin is a 3 dp inset on the left and right, and onDraw translates the canvas by it.
     */
    public final int margin;
    public final int layoutHeight;
    /**
     * Starts as the layout width and becomes the track width once both margins are subtracted.
     */
    public int trackEnd;
    public final int thumbRadius;
    /**
     * Half the side of the square thumb bitmap.
     */
    public final int thumbOffset;
    public final String tip;

    public final Bitmap startBitmap;
    public final Bitmap stopBitmap;
    public final Bitmap failBitmap;
    public final Bitmap shadowBitmap;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * The thumb's left edge in the margin-translated canvas; 0 is the start of the track.
     */
    public int progressX = 0;

    public boolean touchable = true;
    public int state = 0;
    public final ValueAnimator animator = ValueAnimator.ofInt();
    /**
     * The number of piece pixels per thumb pixel. It stays 1.0 until setMax runs.
     */
    public float scale = 1.0f; // 坐标换算
    public boolean dragging = false;

    public SeekListener listener;

    public BlockSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
        margin = (int) (3 * dp);

        int[] attributes = new int[]{
                android.R.attr.layout_width,
                android.R.attr.layout_height
        };

        TypedArray ta = context.obtainStyledAttributes(attrs, attributes);
        trackEnd = ta.getDimensionPixelSize(0, -1);
        layoutHeight = ta.getDimensionPixelSize(1, -1);
        ta.recycle();

        activeColor = Color.parseColor("#54ba3d");
        failColor = Color.parseColor("#ff6868");
        trackColor = Color.parseColor("#dddddd");
        textColor = Color.parseColor("#999999");

        this.thumbRadius = (int) (9 * dp);

        // Load string
        tip = context.getString(ResUtils.getStringId("m4399_ope_verify_seek_tip"));

        // Load bitmap
        Drawable stopDrawable = ContextCompat.getDrawable(context, ResUtils.getDrawableId("m4399_ope_block_captcha_bar_stop"));
        Drawable startDrawable = ContextCompat.getDrawable(context, ResUtils.getDrawableId("m4399_ope_block_captcha_bar_start"));
        Drawable failDrawable = ContextCompat.getDrawable(context, ResUtils.getDrawableId("m4399_ope_block_captcha_bar_fail"));

        // The thumb is a square that fits the view height with margin above and below. Example:
        // height 80 and margin 6 give thumbOffset 34 and a 68×68 bitmap.
        thumbOffset = layoutHeight / 2 - margin;
        stopBitmap = drawableToBitmap(stopDrawable, thumbOffset * 2, thumbOffset * 2);
        // A missing start or fail drawable falls back to the stop bitmap. The stop drawable itself
        // is used without a null check.
        startBitmap = startDrawable == null ? stopBitmap : drawableToBitmap(startDrawable, thumbOffset * 2, thumbOffset * 2);
        failBitmap = failDrawable == null ? stopBitmap : drawableToBitmap(failDrawable, thumbOffset * 2, thumbOffset * 2);
        // extractAlpha keeps only the thumb's shape, so shadowPaint's color and blur decide how
        // the shadow looks.
        shadowBitmap = stopBitmap.extractAlpha();

        // Example: a width of 600 with margin 6 leaves a track of 588.
        trackEnd -= margin * 2;

        // Paint
        paint.setStrokeWidth(thumbRadius * 2);
        paint.setTextSize((float) (thumbRadius * 1.5));
        paint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.SOLID));
        shadowPaint.setColor(Color.BLACK);

        // BlurMaskFilter is not applied on hardware-accelerated canvases, so the view draws in a
        // software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        animator.addUpdateListener(new SeekUpdateListener(this));
        animator.addListener(new SeekEndListener(this));

        animator.setDuration(300);
    }

    /**
     * Rasterizes the drawable into a new ARGB_8888 bitmap of exactly width × height pixels.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false on ACTION_DOWN also means the rest of the gesture is not delivered
            // here.
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        int w = getWidth();
        int h = getHeight() / 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb hit box is in view coordinates, so margin is added back to undo
                // onDraw's translate. A press outside the thumb never starts a drag.
                if (x > progressX + margin && x < progressX + margin + 2 * thumbOffset && y > h - thumbOffset &&
                        y < h + thumbOffset) {
                    dragging = true;
                    state = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                }
                // Drag range: [padding, width-padding]
                if (x < margin + thumbOffset || x > w - margin - thumbOffset) {
                    // A move outside the range is ignored rather than clamped, so the thumb stays
                    // at its last in-range spot.
                    break;
                }

                // Centers the thumb under the finger: x = margin + thumbOffset gives progressX 0.
                this.progressX = x - margin - thumbOffset;
                if (listener != null) {
                    // Move the block along, kept inside [minOffset, width - width / 12]
                    int blockOffset = (int) (progressX * scale);
                    // The listener is cast to BlockVerifyLayout, so any other SeekListener would
                    // throw a ClassCastException here.
                    BlockContainer container = ((BlockVerifyLayout) listener).blockContainer;
                    int minOffset = container.minOffset;
                    // Example: a container width of 600 gives minOffset 50 and maxOffset 550.
                    // progressX 30 at scale 1.08 gives 32, which is raised to 50.
                    if (blockOffset < minOffset) {
                        blockOffset = minOffset;
                    } else {
                        int maxOffset = container.blockWidth - container.blockWidth / 12;
                        if (blockOffset > maxOffset) {
                            blockOffset = maxOffset;
                        }
                    }
                    // The stored offset is relative to minOffset, so the clamped minimum draws the
                    // piece at 0.
                    container.offset = blockOffset - minOffset;
                    container.invalidate();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && listener != null) {
                    // checkX rescales the piece offset with integer division. Example: offset 300
                    // in a 600-wide container gives 300 * 544 / 600 = 272.
                    BlockVerifyLayout layout = (BlockVerifyLayout) listener;
                    // captcha bitmap: w=544.
                    int checkX = layout.blockContainer.getOffset() * 544 / layout.blockContainer.getW();
                    BlockVerifyLayout.RefreshListener refreshListener = layout.listener;
                    if (refreshListener != null) {
                        BlockVerifyController controller = (BlockVerifyController) refreshListener;
                        // The spinner runs while the check is pending. The verdict is handled by
                        // BlockCheckCallback, not here.
                        controller.layout.startRefresh();
                        BlockCaptchaProvider provider = controller.provider;
                        // For example, checkX 272 gives {"x":272}.
                        String json = String.format(Locale.getDefault(), "{\"x\":%d}", checkX);
                        byte[] bytes = json.getBytes();
                        try {
                            // The AES key is the 16-byte MD5 digest of a fixed string, which makes
                            // it AES-128. PKCS5 padding fills the 9-byte example JSON out to one
                            // 16-byte block.
                            MessageDigest digest = MessageDigest.getInstance("MD5");
                            digest.update("YOUR_CAPTCHA_AES_KEY".getBytes("utf-8"));
                            byte[] key = digest.digest();
                            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                            IvParameterSpec ivSpec = new IvParameterSpec("79c83220d9974edf".getBytes());
                            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                            bytes = cipher.doFinal(json.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Base64.DEFAULT adds line breaks, and they are stripped so the value
                        // travels as a single-line parameter.
                        String encoded = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
                        HttpRequest request = HttpRequest.create();
                        request.url = "https://m.sdkapi.example/captcha/jigsaw-check.html";
                        request.params = HttpRequest.appendParam(request.params, "refer", "sdk");
                        request.params = HttpRequest.appendParam(request.params, "captchaId", provider.captcha.captchaId);
                        request.params = HttpRequest.appendParam(request.params, "v", encoded);
                        BlockCheckCallback callback = new BlockCheckCallback(provider);
                        request.prepare();
                        HttpClient.instance.enqueue(new HttpTasks.TypedTask<>(request, CaptchaResult.class, callback));
                    }
                }
                // Drag state is cleared on every release, including one where no drag started.
                dragging = false;
                state = 0;
                performClick();
                break;
        }
        // Every action is reported as consumed while touchable, so move and up events keep
        // arriving.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onDetachedFromWindow() {
        // Finalize the animation playing.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int h = getHeight() / 2;

        canvas.save();
        // Track drawing starts at x 0 after this shift; touch handling adds margin back.
        canvas.translate(margin, 0);

        paint.setColor(state == 2 ? failColor : activeColor);

        // left
        canvas.drawCircle(thumbOffset, h, thumbRadius, paint);
        // The stroke width is 2 * thumbRadius, so the filled line is as thick as the end circle's
        // diameter.
        canvas.drawLine(thumbOffset, h, thumbOffset + progressX, h, paint);

        // right
        paint.setColor(trackColor);
        // The gray remainder runs from the thumb to the right end circle.
        canvas.drawLine(thumbOffset + progressX, h, trackEnd - thumbOffset, h, paint);
        canvas.drawCircle(trackEnd - thumbOffset, h, thumbRadius, paint);

        // text
        paint.setColor(textColor);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Centers the text vertically: top is negative and bottom positive. Example: height 80,
        // top -30 and bottom 8 give 40 + 15 - 4 = 51.
        int baseLineY = (int) ((getHeight() >> 1) - top / 2 - bottom / 2);

        // With CENTER alignment, drawing at trackEnd / 2 centers the tip on the track.
        canvas.drawText(tip, trackEnd >> 1, baseLineY, paint);

        // thumb
        Bitmap thumb = stopBitmap;
        if (state == 1) {
            thumb = startBitmap;
        } else if (state == 2) {
            thumb = failBitmap;
        }
        // The shadow is drawn first so the thumb covers it at the same position.
        canvas.drawBitmap(shadowBitmap, progressX, h - thumbOffset, shadowPaint);
        canvas.drawBitmap(thumb, progressX, h - thumbOffset, null);
        canvas.restore();
    }

    public void setMax(int max) {
        // Example: max 550, trackEnd 588 and layoutHeight 80 give a scale of 550 / 508 ≈ 1.083.
        // setProgress depends on this value, so setMax has to run first.
        scale = (float) max / (trackEnd - layoutHeight);
    }

    public void setProgress(int progress) {
        // Converts piece units back to thumb pixels and truncates: 30 / 1.083 gives 27.
        progressX = (int) (progress / scale);
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    public interface SeekListener {
    }
}

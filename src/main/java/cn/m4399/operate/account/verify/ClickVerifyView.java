/*
 * Records up to four taps on the captcha image and draws each as a numbered green marker. On the
 * fourth tap it scales the points to the 544×306 captcha bitmap, builds JSON of the form
 * {"w":544,"h":306,"c":[...]} and posts it unencrypted with the provider's captcha id to the
 * click-check endpoint. Taps after the fourth are consumed and ignored. Nothing in this class
 * clears points or nextIndex.
 */
package cn.m4399.operate.account.verify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import model.CaptchaResult;
import network.HttpClient;
import network.HttpRequest;
import network.HttpTasks;

import java.util.ArrayList;
import java.util.List;

public class ClickVerifyView extends ImageView {
    /**
     * Taps in the order they were made, in view pixels, with at most four kept.
     */
    public final List<ClickPoint> points = new ArrayList<>();
    public ClickVerifyView.ClickCompleteListener listener;
    public final Paint paint = new Paint();
    public final float density;
    /**
     * The label for the next tap, starting at 1, so the markers read 1 to 4.
     */
    public int nextIndex = 1;
    public ClickVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());

        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, getResources().getDisplayMetrics());
        paint.setTextSize(14 * sp);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ClickPoint point : points) {
            int x = point.pointX;
            int y = point.pointY;
            int index = point.index;
            paint.setColor(Color.WHITE);
            // A 10 dp white circle under an 8.5 dp green one leaves a 1.5 dp white ring.
            canvas.drawCircle(x, y, 10 * density, paint);
            paint.setColor(Color.parseColor("#54ba3d"));
            canvas.drawCircle(x, y, 8.5f * density, paint);
            paint.setColor(Color.WHITE);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centers the number on the marker: ascent is negative and descent positive. Example:
            // ascent -26 and descent 7 put the baseline at y + 9.5.
            float baseline = y - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
            canvas.drawText(String.valueOf(index), x, baseline, paint);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // After four points, further presses return true without adding anything.
            if (points.size() >= 4) {
                return true;
            }

            System.out.println(event.getX() + "," + (int) event.getY());
            int x = (int) event.getX();
            int y = (int) event.getY();

            points.add(new ClickPoint(x, y, nextIndex++));

            invalidate();

            // The request is sent only when the fourth point is added.
            if (points.size() == 4 && listener != null) {
                List<Pair<Integer, Integer>> positions = new ArrayList<>();

                // The integer math truncates. Example: a 360×203 view and a tap at (180, 100) give
                // (272, 150).
                for (ClickPoint point : points) {
                    // captcha bitmap: w=544, h=306.
                    int scaledX = point.pointX * 544 / getWidth();
                    int scaledY = point.pointY * 306 / getHeight();
                    positions.add(new Pair<>(scaledX, scaledY));
                }
                // The chain of casts expects a ClickVerifyLayout holding a ClickVerifyController;
                // any other type throws a ClassCastException.
                ClickVerifyLayout.ClickListener clickListener = ((ClickVerifyLayout) listener).listener;
                if (clickListener != null) {
                    ClickVerifyController controller = (ClickVerifyController) clickListener;
                    controller.layout.startRefresh();
                    ClickCaptchaProvider provider = controller.provider;
                    HttpRequest request = HttpRequest.create();
                    request.url = "https://m.sdkapi.example/captcha/click-check.html";
                    request.params = HttpRequest.appendParam(request.params, "refer", "sdk");
                    request.params = HttpRequest.appendParam(request.params, "captchaId", provider.captchaId);
                    // Example of the full value: {"w":544,"h":306,"c":[{"x":272,"y":150},...]}
                    // with four entries.
                    StringBuilder builder = new StringBuilder("{\"w\":544,\"h\":306,\"c\":[");
                    for (Pair<Integer, Integer> position : positions) {
                        builder.append("{\"x\":");
                        builder.append(position.first);
                        builder.append(",\"y\":");
                        builder.append(position.second);
                        builder.append("},");
                    }
                    // Drop the trailing comma
                    int lastComma = builder.lastIndexOf(",");
                    // There are always four entries here, so a trailing comma always exists to
                    // remove.
                    builder.replace(lastComma, lastComma + 1, "");
                    String value = builder.append("]}").toString();
                    request.params = HttpRequest.appendParam(request.params, "v", value);
                    ClickCheckCallback callback = new ClickCheckCallback(provider);
                    request.prepare();
                    HttpClient.instance.enqueue(new HttpTasks.TypedTask<>(request, CaptchaResult.class, callback));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // performClick runs on release to keep the accessibility click path.
            performClick();
        }
        // Every action is consumed, so ACTION_UP follows each ACTION_DOWN.
        return true;
    }

    public void setListener(ClickCompleteListener listener) {
        this.listener = listener;
    }

    public interface ClickCompleteListener {
    }

    /**
     * A tap's position in view pixels and the number drawn on its marker.
     */
    public static class ClickPoint {
        public int pointX;
        public int pointY;
        public int index;

        public ClickPoint(int x, int y, int index) {
            this.pointX = x;
            this.pointY = y;
            this.index = index;
        }
    }
}

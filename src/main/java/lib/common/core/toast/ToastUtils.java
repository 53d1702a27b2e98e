package lib.common.core.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.qqlib.base.ApplicationUtils;
import com.sy77.app.home.R;

/**
 * The app's toasts, shown on the main thread from any thread. A duration of 0 is short, any
 * other long.
 */
public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ToastUtils getInstance() {
        return instance;
    }

    public void show(String text, int duration) {
        show(text, 0, duration);
    }

    public void showWarning(String text, int duration) {
        show(text, R.drawable.toast_warn, duration);
    }

    /**
     * A toast with an icon above the text; drawableRes 0 shows the text alone.
     */
    public void show(final String text, final int drawableRes, final int duration) {
        // Toasts are made on the main looper; other threads repost the same call and return at
        // once, so the toast shows later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> show(text, drawableRes, duration));
            return;
        }
        Context context = ApplicationUtils.getApplication();
        // Any nonzero duration, Toast.LENGTH_LONG's 1 or any other value, gives the long length.
        int length = duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        if (drawableRes == 0) {
            Toast.makeText(context, text, length).show();
            return;
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        // 16 dp in pixels: at density 2.0 the padding is 32 px and the corner radius 16 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC, about 80% opaque, behind the white text.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        textView.setBackground(background);
        // A toast with its own view, so the icon sits above the centred text.
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

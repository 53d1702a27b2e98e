package com.zenmelix.box.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.sy77.app.home.R;
import com.zenmelix.box.data.bean.WelcomeData;
import com.zenmelix.box.util.WelcomePageUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;
import app.image.loader.task.ImageLoaderConfig;
import app.util.JsonUtils;
import corelib.common.base.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewWelcomeTest {

    private static byte[] png(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void showsTheCachedPictureInsideItsWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.init(new ImageLoaderConfig.ConfigBuilder(app).setCacheEnabled(false).build());
        // Port 0 lets the OS pick a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only paths containing "old" give a 7 px wide picture, so the shown width tells which
            // entry was picked.
            byte[] body = png(exchange.getRequestURI().getPath().contains("old") ? 7 : 20, 10);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Begin and end times are in whole seconds. The old entry ended 10 s ago; the new one
        // started 10 s ago and runs 100 s more.
        long now = System.currentTimeMillis() / 1000;
        String json = "{\"welcome_list\":["
                + "{\"img\":\"" + base + "/old.png\",\"begin_time\":" + (now - 100) + ",\"end_time\":" + (now - 10) + ",\"stay\":3,\"go_url\":\"https://example.invalid/old\"},"
                + "{\"img\":\"" + base + "/new.png\",\"begin_time\":" + (now - 10) + ",\"end_time\":" + (now + 100) + ",\"stay\":3,\"go_url\":\"https://example.invalid/new\"}]}";
        List<WelcomeData.WelcomeConfig> list = JsonUtils.fromJson(json, WelcomeData.class).welcome_list;
        WelcomePageUtil.saveWelcomeConfig(json, list);
        // Waits until both pictures are cached, at most about 1000 passes.
        for (int i = 0; i < 1000 && !(ImageLoader.isCached(list.get(0).img) && ImageLoader.isCached(list.get(1).img)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The server is stopped before show, so the picture must come from the cache and not from
        // the network.
        server.stop(0);

        ViewWelcome welcome = new ViewWelcome(app, null);
        List<String> clicked = new ArrayList<>();
        welcome.setClickListener(clicked::add);
        welcome.show();
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) welcome.findViewById(R.id.lottieView)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(2, AppPreferences.getInstance().getInt("welcome_pic_index", 0));
        assertTrue(WelcomePageUtil.getRemainingTime() > 0);

        welcome.findViewById(R.id.lottieView).performClick();
        welcome.findViewById(R.id.lottieView).performClick();
        // Two clicks, one recorded URL: the listener is called only once.
        assertEquals(List.of("https://example.invalid/new"), clicked);
    }

    @Test
    public void noEntryInsideItsWindowShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.init(new ImageLoaderConfig.ConfigBuilder(app).setCacheEnabled(false).build());
        // The key is written directly, with the spelling the code under test reads. The only entry
        // begins 100 s from now.
        AppPreferences.getInstance().putString("WelcomeCofig", "{\"welcome_list\":[{\"img\":\"http://127.0.0.1:9/late.png\",\"begin_time\":"
                + (System.currentTimeMillis() / 1000 + 100) + ",\"end_time\":" + (System.currentTimeMillis() / 1000 + 200) + ",\"stay\":3}]}");
        ViewWelcome welcome = new ViewWelcome(app, null);
        welcome.show();
        assertNull(((android.widget.ImageView) welcome.findViewById(R.id.lottieView)).getDrawable());
        // 0 is also the default, so the index was either never written or written as 0.
        assertEquals(0, AppPreferences.getInstance().getInt("welcome_pic_index", 0));
    }

    @Test
    public void circularImageViewClipsToRadiusOrOval() {
        Application app = RuntimeEnvironment.getApplication();
        CircularImageView rounded = new CircularImageView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "10px").build());
        CircularImageView oval = new CircularImageView(app);
        for (CircularImageView v : new CircularImageView[]{rounded, oval}) {
            v.setImageDrawable(new ColorDrawable(Color.RED));
            v.layout(0, 0, 100, 100);
        }
        Bitmap a = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        rounded.draw(new Canvas(a));
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        oval.draw(new Canvas(b));
        assertEquals(0, Color.alpha(a.getPixel(0, 0)));
        // (12, 2) lies past the 10 px corner arc, on the straight top edge.
        assertEquals(Color.RED, a.getPixel(12, 2));
        // The oval's centre is (50, 50) and its radius 50. (12, 2) is 38 and 48 away: 38² + 48² =
        // 3748 > 2500, so it is outside.
        assertEquals(0, Color.alpha(b.getPixel(12, 2)));
        assertEquals(Color.RED, b.getPixel(50, 50));
        // laid out again at twice the size: the oval fills the new size
        oval.layout(0, 0, 200, 200);
        Bitmap c = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        oval.draw(new Canvas(c));
        // New centre (100, 100), radius 100. (150, 100) is inside, and (20, 20) gives 80² + 80² =
        // 12800 > 10000, so it is outside.
        assertEquals(Color.RED, c.getPixel(150, 100));
        assertEquals(0, Color.alpha(c.getPixel(20, 20)));
    }

    /** The host has no native GIF decoder: a decoded movie here is 20 x 10 px. */
    @Implements(Movie.class)
    public static class MovieOf20x10 {
        @Implementation
        protected static Movie decodeByteArray(byte[] data, int offset, int length) {
            // Movie has no public constructor; reflection passes its long handle directly.
            return ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected int width() {
            return 20;
        }

        @Implementation
        protected int height() {
            return 10;
        }
    }

    @Test
    @Config(shadows = MovieOf20x10.class)
    public void gifViewTakesTheSizeOfTheMovieItIsGiven() {
        GifView view = new GifView(RuntimeEnvironment.getApplication());
        view.setMovie(Movie.decodeByteArray(new byte[0], 0, 0));
        // A height spec of 0 is UNSPECIFIED with size 0, so the height comes from the movie alone.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        // narrower than half the width, the GIF is drawn 50 px wide: 10 px tall becomes 25
        assertEquals(25, view.getMeasuredHeight());
    }
}

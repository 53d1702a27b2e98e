package app.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
    @Test
    public void postedMessagesReachEachListenerOnce() {
        List<String> seen = new ArrayList<>();
        MessageListener listener = (what, arg1, arg2, obj) -> seen.add(what + "," + arg1 + "," + arg2 + "," + obj);
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.addListener(listener);
        // The listener is added twice, yet one entry per post is expected, so a duplicate must not
        // register twice.
        dispatcher.addListener(listener);

        dispatcher.post(1, 2, 3, "albums");
        // post() delivers on the main looper, so nothing arrives until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.removeListener(listener);
        // Posted after removal, so the listener must not see it.
        dispatcher.post(4, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1,2,3,albums"), seen);

        // a listener that removes itself while another is registered
        MessageListener once = new MessageListener() {
            @Override
            public void onMessage(int what, int arg1, int arg2, Object obj) {
                // Removing itself during dispatch must not skip the other listener or throw.
                dispatcher.removeListener(this);
            }
        };
        dispatcher.addListener(once);
        dispatcher.addListener(listener);
        dispatcher.post(5, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.removeListener(listener);
        // Index 1, because entry 0 comes from the earlier post.
        assertEquals("5,0,0,null", seen.get(1));
    }
}

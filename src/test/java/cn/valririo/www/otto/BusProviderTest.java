/*
 * Registers the test itself on the shared Otto bus, posts a LoadingEvent and unregisters. It then
 * checks that the very same object reached the @Subscribe handler. The assertion runs right after
 * post and unregister, so it relies on delivery finishing inside post.
 */
package cn.valririo.www.otto;

import static org.junit.Assert.assertSame;

import com.squareup.otto.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusProviderTest {
    private LoadingEvent received;

    @Subscribe
    public void onLoading(LoadingEvent event) {
        received = event;
    }

    @Test
    public void eventPostedOnTheSharedBusReachesItsSubscriber() {
        BusProvider.getInstance().register(this);
        LoadingEvent event = new LoadingEvent();
        BusProvider.getInstance().post(event);
        BusProvider.getInstance().unregister(this);
        assertSame(event, received);
    }
}

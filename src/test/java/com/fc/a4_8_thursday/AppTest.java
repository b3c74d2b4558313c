package com.fc.a4_8_thursday;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Base of the job tests: a MockWebServer on this machine, reached by the app's own HTTP clients
 * through the JVM's proxy properties; replies are set per endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MockWebServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    /** Requests that an await for another endpoint passed over, oldest first. */
    private final List<RecordedRequest> passed = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Held latches are checked first, so a held endpoint delays even its reply. Matching is by
        // substring of the whole URL. Requests with no reply get a 404 with code "404".
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                for (Map.Entry<String, CountDownLatch> hold : held.entrySet()) {
                    if (target(request).contains(hold.getKey())) {
                        // Gives up after 5 s, so a missing release only slows a test down.
                        hold.getValue().await(5, TimeUnit.SECONDS);
                    }
                }
                // Iteration order is unspecified, so two endpoints contained in the same URL may
                // match either way.
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    if (target(request).contains(reply.getKey())) {
                        return new MockResponse().setBody(reply.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404).setBody("{\"code\":\"404\"}");
            }
        });
        server.start();
        // Set after start, when the port is known. Through these properties the app's clients send
        // every plain HTTP request to the server, whatever the host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Answers every request whose path contains endpoint with body. */
    protected void reply(String endpoint, String body) {
        replies.put(endpoint, body);
    }

    /** Keeps back the replies to endpoint until release(endpoint), or for 5 s. */
    protected void hold(String endpoint) {
        held.put(endpoint, new CountDownLatch(1));
    }

    protected void release(String endpoint) {
        // Throws NullPointerException if endpoint is not held.
        held.remove(endpoint).countDown();
    }

    /**
     * The next request to endpoint, though it came before a request awaited earlier; fails when
     * none comes within 5 s.
     */
    protected RecordedRequest await(String endpoint) throws InterruptedException {
        // Check requests passed over by earlier awaits before taking new ones.
        for (RecordedRequest request : passed) {
            if (target(request).contains(endpoint)) {
                passed.remove(request);
                return request;
            }
        }
        long end = System.currentTimeMillis() + 5000;
        RecordedRequest request;
        // Math.max keeps the timeout at least 1 ms. takeRequest returns null on timeout, which
        // ends the loop.
        while ((request = server.takeRequest(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null
                && !target(request).contains(endpoint)) {
            passed.add(request);
        }
        assertNotNull("no request to " + endpoint, request);
        return request;
    }

    /** Runs the main looper until condition holds; fails after 5 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs the tasks posted to the main thread, so callbacks handed back from HTTP threads
            // land before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets background threads progress between checks.
            Thread.sleep(20);
        }
    }

    /** The intent of the next activity that activity started, waiting for it. */
    protected Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The request's target as the app's client sent it to the proxy: the whole URL. */
    protected static String target(RecordedRequest request) {
        return request.getRequestLine().split(" ")[1];
    }

    /** Lays the screen out as a 480 x 1600 display would, so lists create their rows. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Repeated so that views sized from an earlier pass settle.
        for (int pass = 0; pass < 3; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
        }
    }

    /** Pulls the list down, as a user's swipe does: SwipeRefreshLayout calls its listener. */
    protected static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // Reads the private field mListener, since the swipe is not simulated; renaming that field
        // breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static String started(Intent intent) {
        // Implicit intents have no component, so their action is returned instead, e.g.
        // ACTION_VIEW.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }
}

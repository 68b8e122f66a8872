package ixsaza.moobi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The API server as the tests control it: one answer per action, every request kept. */
public final class Api {
    /**
     * One server for the whole run, started by the first reset. Later resets only clear answers,
     * requests and delay.
     */
    private static MockWebServer server;
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    public static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** How long each reply waits before it is sent. */
    public static volatile long delayMillis;

    /** Call first in each test: forgets earlier answers and requests; points the app at the server. */
    public static void reset() throws Exception {
        answers.clear();
        requests.clear();
        delayMillis = 0;
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    // String.valueOf turns a missing action into "null", which no test answers.
                    String body = answers.get(String.valueOf(request.getRequestUrl().queryParameter("action")));
                    // An action with no answer gets 404.
                    MockResponse reply = body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
                    // Delaying the headers holds back the app's callback, so a test can leave a
                    // screen while the reply is pending.
                    return reply.setHeadersDelay(delayMillis, TimeUnit.MILLISECONDS);
                }
            });
            // Port 0 lets the system pick a free port.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // The base ends in "?", so the app can append "action=..." directly.
            System.setProperty("moobi.url_ws", "http://127.0.0.1:" + server.getPort() + "/API_USUARIOS.php?");
        }
    }

    public static void answer(String action, String json) {
        answers.put(action, json);
    }

    /** The last request of that action, waiting for it to arrive. */
    public static RecordedRequest request(final String action) throws Exception {
        // Requests arrive on the server's thread, so this polls until one is recorded.
        waitFor(() -> find(action) != null);
        return find(action);
    }

    private static RecordedRequest find(String action) {
        RecordedRequest found = null;
        // Keeps the last match, so a repeated action returns its newest request.
        for (RecordedRequest r : requests) {
            if (action.equals(r.getRequestUrl().queryParameter("action"))) {
                found = r;
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep lets the server and OkHttp threads work. Idling the main looper runs
            // callbacks they posted, such as runOnUiThread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

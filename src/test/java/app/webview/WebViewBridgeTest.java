/*
 * Tests the Android side of the webview bridge against an in-memory DartMessenger. It covers
 * instance creation replies, client callbacks sent to Dart, error replies, and cleanup of
 * collected instances. dart installs a handler that records each message on a channel and answers
 * with a fixed reply. add runs a dispatcher's handleCall to create an instance under an identifier
 * and returns what the InstanceManager holds strongly for it. cleanup enqueues the weak reference
 * for identifier 7 and runs the main looper for one cleanup interval.
 */
package app.webview;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.*;
import java.lang.reflect.Proxy;
import java.security.*;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.*;
import kotlin.Unit;
import messenger.DartMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {
    /**
     * P is the channel prefix, and U begins a connection-error message. A full message is U, then
     * the channel suffix, then a quote and a period, as in U + RL + "'.".
     */
    static final String P = "dev.flutter.pigeon.webview_flutter_android.", U = "Unable to establish connection on channel: '" + P,
            RL = "WebViewClient.requestLoading", RS = "PigeonInternalInstanceManager.removeStrongReference";
    final DartMessenger m = new DartMessenger();
    final WebViewClientApi api = new WebViewClientApi(new ApiRegistrar(m));
    final InstanceManager im = api.registrar.instanceManager;
    final List<Object> got = new ArrayList<>(), replies = new ArrayList<>();
    final List<Throwable> errs = new ArrayList<>();
    /**
     * Collects every Throwable a PendingCall reports, returning Unit as the Kotlin callback type
     * requires.
     */
    final PendingCall pc = new PendingCall(e -> { errs.add(e); return Unit.INSTANCE; });
    final WebView v = new WebView(RuntimeEnvironment.getApplication());
    /**
     * A proxy whose equals is identity and whose other methods return null. It is only passed
     * along and compared inside lists.
     */
    final WebResourceRequest wr = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
            new Class<?>[] {WebResourceRequest.class}, (p, x, a) -> x.getName().equals("equals") ? p == a[0] : null);

    void dart(String c, Object answer) { m.setMessageHandler(P + c, (msg, h) -> { got.add(msg); h.reply(answer); }); }

    /**
     * Runs the kind's handleCall with the identifier as the only argument and collects the reply.
     * It then returns the strong instance now stored under that identifier.
     */
    Object add(int kind, WebViewClientApi a, long id) {
        new WebCallbackDispatcher(kind, a).handleCall(asList(id), replies::add);
        return im.strongInstances.get(id);
    }

    void cleanup() {
        im.weakInstances.get(7L).enqueue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(im.cleanupInterval));
    }

    @Test
    public void handleCall() {
        // Kind 2 creates a WebStorage, and kind 0 creates a WebViewClientImpl bound to this api.
        assertTrue(add(2, api, 1) instanceof WebStorage);
        assertSame(api, ((WebViewClientImpl) add(0, api, 2)).api);
        // Each success reply is a one-element list holding null.
        assertEquals(asList(singletonList(null), singletonList(null)), replies);
    }

    @Test // error path: an identifier in use is replied as [class, text, "Cause: ..., Stacktrace: ..."]
    public void handleCallFailure() {
        add(0, api, 1);
        // Reusing identifier 1 fails. The reply is a list of the simple class name, the
        // exception's toString, and text with the cause and stack trace.
        add(0, api, 1);
        List<?> e = (List<?>) replies.get(1);
        assertEquals("IllegalArgumentException", e.get(0));
        assertEquals("java.lang.IllegalArgumentException: Identifier must be >= 0 and not in use: 1", e.get(1));
        assertTrue(e.get(2).toString().startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"));
    }

    @Test // with codec identifiers and ChannelReply's error and short lists
    public void clientCallbacks() {
        ClientCertRequest cr = new ClientCertRequest() {
            public String[] getKeyTypes() { return null; } public Principal[] getPrincipals() { return null; }
            public String getHost() { return null; } public int getPort() { return 0; }
            public void proceed(PrivateKey k, X509Certificate[] c) {} public void ignore() {} public void cancel() {}
        };
        Object c = add(0, api, 5);
        // The certificate channel answers with a three-element list, which is read as an error
        // with code c. requestLoading answers [null], which is a success.
        dart("WebViewClient.onReceivedClientCertRequest", asList("c", "m", "d"));
        dart(RL, singletonList(null));
        new CallbackTask(c, v, cr, 0).run();
        new CallbackTask(c, v, wr, 1).run();
        // Each call reaches Dart as identifier, view and request, with 5 being the identifier the
        // client was created under.
        assertEquals(asList(asList(5L, v, cr), asList(5L, v, wr)), got);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WebViewClient");
        // Only the error reply is logged under WebViewClient; the [null] reply logs nothing.
        assertEquals(1, logs.size());
        assertEquals("c", ((PigeonError) logs.get(0).throwable).code);
    }

    @Test // branches: an unregistered client sends nothing; a non-list reply is a connection error
    public void unregisteredClientAndNonListReply() {
        dart(RL, null);
        // This client was never added to the manager, so it has no identifier and no message is
        // sent.
        new CallbackTask(new WebViewClientImpl(api), v, wr, 1).run();
        assertTrue(got.isEmpty());
        // Kind 1 also creates a client. A null reply is not a list and is logged as a connection
        // error naming the channel.
        new CallbackTask(add(1, api, 5), v, wr, 1).run();
        assertEquals(1, got.size());
        assertEquals(U + RL + "'.", ShadowLog.getLogsForTag("WebViewClient").get(0).throwable.getMessage());
    }

    @Test
    public void cleanupOfCollectedInstance() {
        add(0, api, 7);
        dart(RS, singletonList(null));
        // Removing the strong reference leaves only the weak one, so the cleanup pass treats
        // identifier 7 as collected.
        im.strongInstances.remove(7L);
        cleanup();
        // Dart is asked to remove identifier 7 with a one-element list.
        assertEquals(singletonList(singletonList(7L)), got);
        assertTrue(im.weakInstances.isEmpty() && im.weakReferencesToIdentifiers.isEmpty());
        // The cleanup runnable is posted again for the next interval.
        assertTrue(im.handler.hasCallbacks(im.cleanupRunnable));
    }

    @Test // branch: once the finalization listener has stopped, nothing
    public void cleanupAfterListenerStopped() {
        add(0, api, 7);
        dart(RS, null);
        // With the listener marked stopped, the pass sends nothing, keeps the weak entry and does
        // not post itself again.
        im.hasFinalizationListenerStopped = true;
        cleanup();
        assertTrue(got.isEmpty() && im.weakInstances.size() == 1);
        assertFalse(im.handler.hasCallbacks(im.cleanupRunnable));
    }

    @Test
    public void newInstanceErrorReply() {
        // A three-element reply becomes a PigeonError with code, message and details in that
        // order.
        new WebCallbackDispatcher(4, pc).handleNewInstance(asList("c", "m", "d"));
        PigeonError e = (PigeonError) errs.get(0);
        assertEquals(asList("c", "m", "d"), asList(e.code, e.message, e.details));
    }

    @Test // branches: non-list reply: connection error naming the kind's channel; []: nothing
    public void newInstanceNonListAndEmptyReply() {
        // Channel names for kinds 0 to 6; kinds 2 and 5 both use X509Certificate.
        String x = "X509Certificate", n[] = {"WebSettings", "WebStorage", x, "WebView", "WebViewClient", x, "WebViewPoint"};
        // An empty reply reports nothing, which the final count of 7 errors confirms.
        new WebCallbackDispatcher(0, pc).handleNewInstance(emptyList());
        for (int k = 0; k < 7; k++) {
            new WebCallbackDispatcher(k, pc).handleNewInstance(null);
            // A null reply is a connection error that names kind k's pigeon_newInstance channel.
            assertEquals(U + n[k] + ".pigeon_newInstance'.", errs.get(k).getMessage());
        }
        assertEquals(7, errs.size());
    }
}

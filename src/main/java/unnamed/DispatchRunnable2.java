package unnamed;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Behaviour is chosen by kind, and target and argument are cast to whatever that kind expects, so
 * pairing a kind with the wrong objects fails with ClassCastException only when run.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable2(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Same three fields as the other constructor with argument first; both take plain Objects, so
     * callers must keep the parameter order straight.
     */
    public DispatchRunnable2(Object argument, Object target, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                OverflowMenu overflowMenu = (OverflowMenu) target;
                MenuBuilder menuBuilder = overflowMenu.menu;
                if (menuBuilder != null) {
                    MenuCallback menuCallback = menuBuilder.callback;
                    if (menuCallback != null) {
                        menuCallback.onMenuChanged(menuBuilder);
                    }
                }

                View view = (View) overflowMenu.anchorView;

                if (view != null) {
                    // Nothing is shown unless the anchor view is attached to a window.
                    if (view.getWindowToken() != null) {
                        PopupHelper _popupHelper = (PopupHelper) argument;
                        if (!_popupHelper.isShowing()) {
                            // A popup with no anchor is neither shown nor made the active popup.
                            if (_popupHelper.anchor != null) {
                                _popupHelper.show(0, 0, false, false);
                                overflowMenu.activePopup = _popupHelper;
                            }
                        } else {
                            overflowMenu.activePopup = _popupHelper;
                        }
                    }
                }

                // Cleared whether or not a popup was shown.
                overflowMenu.pendingPopup = null;
            }
            case 1 -> ((Runnable) argument).run();
            case 2 -> {
                // pending is cleared in finally, so it resets on success, cancellation, failure
                // and any other exception.
                try {
                    ChainedFuture chainedFuture = (ChainedFuture) target;
                    Object obj = ViewDragCallback.awaitResult(
                            (ListenableFutureX) argument);
                    Completer completer = ((ForwardingListenableFuture) chainedFuture).completer;
                    if (completer != null) {
                        completer.set(obj);
                    }
                } catch (CancellationException e) {
                    ((ChainedFuture) target).cancel(false);
                } catch (ExecutionException e) {
                    ChainedFuture chainedFuture = (ChainedFuture) target;
                    // Only the cause is forwarded, so the completer sees the original failure
                    // rather than the ExecutionException wrapper.
                    Throwable cause = e.getCause();
                    Completer completer = ((ForwardingListenableFuture) chainedFuture).completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((ChainedFuture) target).pending = null;
                }
            }
            case 3 -> {
                Object result;
                try {
                    // Exactly one of fail or succeed is called; the early returns keep succeed
                    // from running after a failure.
                    result = ViewDragCallback.awaitFuture((Future<?>) argument);
                } catch (ExecutionException e) {
                    Throwable throwable = e.getCause();
                    // A cause-less ExecutionException is reported itself, so fail never receives
                    // null.
                    if (throwable == null) {
                        ((ResultSink) target).fail(e);
                    } else {
                        ((ResultSink) target).fail(throwable);
                    }
                    return;
                } catch (RuntimeException | Error e) {
                    ((ResultSink) target).fail(e);
                    return;
                }
                ((ResultSink) target).succeed(result);
            }
            case 4 -> ((LifecycleCallback) argument).owner = target;
            case 5 -> ((Application) argument).unregisterActivityLifecycleCallbacks(
                    (LifecycleCallback) target);
            case 6 -> {
                try {
                    // Uses the three-argument stop method with a reason string when present,
                    // otherwise the two-argument fallback.
                    Method method = ActivityRecreator.performStopMethod;
                    Object activity = target;
                    Object activityThread = argument;
                    if (method != null) {
                        method.invoke(activityThread, activity, false, "AppCompat recreation");
                    } else {
                        ActivityRecreator.performStopFallback.invoke(activityThread,
                                activity, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; other runtime exceptions are dropped silently, and any other
                    // throwable is only logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null &&
                            e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
            }
            // 4 is View.INVISIBLE, so the views are hidden but keep their layout space.
            case 7 -> ViewUtils.setAllVisibility((ArrayList) argument, 4);
            case 8 -> ((ManagedTask) argument).execute();
            case 9 -> ((Releasable) argument).release();
            case 10 -> {
                // Every outcome null-checks the callback target and then throws.
                try {
                    MidiReader.awaitFuture((Future<?>) argument);
                } catch (ExecutionException e) {
                    e.getCause();
                    ((ErrorTarget) ((ContentInfoWrapper) target).target).getClass();
                    throw null;
                } catch (RuntimeException | Error e) {
                    ((ErrorTarget) ((ContentInfoWrapper) target).target).getClass();
                    throw null;
                }
                ((ErrorTarget) ((ContentInfoWrapper) target).target).getClass();
                throw null;
            }
            default -> {
                Socket socket = (Socket) argument;
                try {
                    // The 5000 ms timeout stops a silent client from holding this thread; a
                    // timeout is logged and the socket closed.
                    socket.setSoTimeout(5000);
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                         OutputStream out = socket.getOutputStream()) {
                        String requestLine = in.readLine();
                        // A connection closed before a request line arrives gets no response.
                        if (requestLine != null) {
                            String line;
                            // Skips header lines up to the blank line or end of stream; nothing is
                            // inspected, so every request gets the same page.
                            do {
                                line = in.readLine();
                            } while (line != null && !line.isEmpty());

                            String html = buildRemoteHtml();
                            byte[] body = html.getBytes(StandardCharsets.UTF_8);
                            // Content-Length is the UTF-8 byte count, not the character count; "é"
                            // is one char but two bytes.
                            String headers = "HTTP/1.1 200 OK\r\n"
                                    + "Content-Type: text/html; charset=UTF-8\r\n"
                                    + "Cache-Control: no-store\r\n"
                                    + "Content-Length: " + body.length + "\r\n"
                                    + "Connection: close\r\n"
                                    + "\r\n";
                            out.write(headers.getBytes(StandardCharsets.UTF_8));
                            out.write(body);
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                    Log.e("MivoTroServer", "Request handling error", e);
                } finally {
                    try {
                        // Also closes the socket when setSoTimeout or opening a stream throws
                        // before the resources exist.
                        socket.close();
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 3:
                return DispatchRunnable2.class.getSimpleName() + "," + ((ResultSink) this.target);
            case 10:
                NamedValueList namedValueList = new NamedValueList(
                        DispatchRunnable2.class.getSimpleName());
                Object obj = this.target;
                LineCache lineCache = new LineCache();
                namedValueList.tail.next = lineCache;
                namedValueList.tail = lineCache;
                lineCache.owner = (ContentInfoWrapper) obj;
                return namedValueList.toString();
            default:
                return super.toString();
        }
    }

    /** Build the remote HTML with the current port. */
    public String buildRemoteHtml() {
        // target must be a Context here.
        Context ctx = (Context) target;
        try (InputStream is = ctx.getAssets().open("webremote/remote.html");
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append("\n");
            String html = sb.toString();
            int port = AppUtils.getRemotePort(ctx);
            // Only the quoted literal is replaced; with port 9000, "\":48080\"" becomes
            // "\":9000\"", and other occurrences of 48080 stay.
            return html.replace("\":48080\"", "\":" + port + "\"");
        } catch (Exception e) {
            // Any failure yields an error page instead of an exception, so the caller still sends
            // a 200 response.
            return "<html><body><h1>MivoTro Remote Error</h1><p>" + e.getMessage() + "</p></body></html>";
        }
    }
}

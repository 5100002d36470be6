/*
 * Runs one of several small deferred actions, chosen by an integer kind fixed at construction, on
 * a target and an argument whose expected types depend on that kind. The kinds cover opening an
 * overflow menu, completing a chained future from another future, passing a finished future's
 * outcome to a FutureCallback, setting or unregistering a lifecycle callback, stopping an activity
 * by reflection, hiding views, and running or releasing objects. Any other kind answers one HTTP
 * request on a socket with a page built from an app asset. toString names the callback target for
 * kinds 3 and 10.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.base.MoreObjects;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;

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

public final class DispatchRunnable2 implements Runnable {
    /**
     * Values 0 to 10 pick a case in run; every other value reaches the socket branch, which then
     * needs a Socket argument and a Context target.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * This constructor and the next differ only in parameter order; both store the same three
     * fields.
     */
    public DispatchRunnable2(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public DispatchRunnable2(Object argument, Object target, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                // Opens the overflow menu through the menu view's public call, which posts
                // appcompat's own open-overflow step (anchor attached, popup shown and kept).
                ((ActionMenuView) target).showOverflowMenu();
            }
            // Only the argument is used here; the target is ignored.
            case 1 -> ((Runnable) argument).run();
            case 2 -> {
                // resultFuture is cleared in finally, so it resets on success, cancellation, failure
                // and any other exception.
                try {
                    ChainedFuture chainedFuture = (ChainedFuture) target;
                    // Blocks until the argument future finishes; an interrupt does not end the
                    // wait, and Guava sets the thread's interrupt flag again once it returns.
                    Object obj = Uninterruptibles.getUninterruptibly(
                            (ListenableFuture) argument);
                    CallbackToFutureAdapter.Completer completer = ((ForwardingListenableFuture) chainedFuture).completer;
                    // With no completer the value is dropped and the chained future is not
                    // completed.
                    if (completer != null) {
                        completer.set(obj);
                    }
                } catch (CancellationException e) {
                    ((ChainedFuture) target).cancel(false);
                } catch (ExecutionException e) {
                    // The wrapped cause, not the ExecutionException itself, is handed to the
                    // completer.
                    ChainedFuture chainedFuture = (ChainedFuture) target;
                    Throwable cause = e.getCause();
                    CallbackToFutureAdapter.Completer completer = ((ForwardingListenableFuture) chainedFuture).completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((ChainedFuture) target).resultFuture = null;
                }
            }
            case 3 -> {
                // getDone needs the argument to be finished already; if it is not, its
                // IllegalStateException is caught below as a RuntimeException and goes to
                // onFailure.
                Object result;
                try {
                    // Exactly one of onFailure or onSuccess is called; the early returns keep onSuccess
                    // from running after a failure.
                    result = Futures.getDone((Future<?>) argument);
                } catch (ExecutionException e) {
                    Throwable throwable = e.getCause();
                    // A cause-less ExecutionException is reported itself, so onFailure never receives
                    // null.
                    if (throwable == null) {
                        ((FutureCallback) target).onFailure(e);
                    } else {
                        ((FutureCallback) target).onFailure(throwable);
                    }
                    return;
                } catch (RuntimeException | Error e) {
                    ((FutureCallback) target).onFailure(e);
                    return;
                }
                ((FutureCallback) target).onSuccess(result);
            }
            // Records the target as the owner of the lifecycle callback passed as argument.
            case 4 -> ((LifecycleCallback) argument).owner = target;
            // Removes the target callback from the Application passed as argument.
            case 5 -> ((Application) argument).unregisterActivityLifecycleCallbacks(
                    (LifecycleCallback) target);
            case 6 -> {
                try {
                    // The three-argument stop method with a reason string is tried first; the
                    // two-argument fallback is used only when that method is null.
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
                    // rethrown; RuntimeException subclasses are swallowed without logging.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null &&
                            e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    // Any other Throwable, including those that invoke wraps, is logged and not
                    // rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
            }
            case 7 -> {
                // 4 is View.INVISIBLE, so each view keeps its layout space while hidden.
                for (Object view : (ArrayList) argument) ((View) view).setVisibility(4);
            }
            // Kinds 8 and 9 use only the argument, calling execute or release on it.
            case 8 -> ((ManagedTask) argument).execute();
            case 9 -> ((Releasable) argument).release();
            case 10 -> {
                // Every outcome null-checks the callback target and then throws.
                try {
                    Futures.getDone((Future<?>) argument);
                } catch (ExecutionException e) {
                    e.getCause();
                    ((FutureCallback) target).getClass();
                    throw null;
                } catch (RuntimeException | Error e) {
                    ((FutureCallback) target).getClass();
                    throw null;
                }
                ((FutureCallback) target).getClass();
                throw null;
            }
            default -> {
                Socket socket = (Socket) argument;
                try {
                    // A read that waits more than five seconds throws, is logged below, and the
                    // socket is then closed.
                    socket.setSoTimeout(5000);
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                         OutputStream out = socket.getOutputStream()) {
                        // A null first line means the client closed without sending a request, so
                        // nothing is written.
                        String requestLine = in.readLine();
                        if (requestLine != null) {
                            String line;
                            // Header lines are read up to the first blank line or end of stream
                            // and discarded, so every path and method gets the same page.
                            do {
                                line = in.readLine();
                            } while (line != null && !line.isEmpty());

                            String html = buildRemoteHtml();
                            // Content-Length counts encoded bytes, not characters: "é" is one char
                            // but two UTF-8 bytes.
                            byte[] body = html.getBytes(StandardCharsets.UTF_8);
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
                    // The socket is closed in every outcome; a failure while closing is ignored.
                    try {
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
                return DispatchRunnable2.class.getSimpleName() + "," + ((FutureCallback) this.target);
            case 10:
                return MoreObjects.toStringHelper(DispatchRunnable2.class.getSimpleName())
                        .addValue(this.target).toString();
            default:
                // Kinds other than 3 and 10 use Object's default text.
                return super.toString();
        }
    }

    /** Build the remote HTML with the current port. */
    public String buildRemoteHtml() {
        // The target must be a Context for the asset lookup and the port lookup.
        Context ctx = (Context) target;
        try (InputStream is = ctx.getAssets().open("webremote/remote.html");
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append("\n");
            String html = sb.toString();
            int port = AppUtils.getRemotePort(ctx);
            // Every quoted ":48080" in the page becomes the configured port, e.g. port 9000 gives
            // "\":9000\"".
            return html.replace("\":48080\"", "\":" + port + "\"");
        } catch (Exception e) {
            // Any failure, such as a missing asset, yields an error page with the exception
            // message, which the socket branch still sends with status 200.
            return "<html><body><h1>MivoTro Remote Error</h1><p>" + e.getMessage() + "</p></body></html>";
        }
    }
}

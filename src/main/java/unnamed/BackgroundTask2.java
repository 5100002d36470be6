/*
 * Runs one of several jobs chosen by the integer type code, taking the object it works on from
 * payload and casting it to the class that case expects. Most codes are one-shot UI or playback
 * steps. Codes 10, 11 and 13 are long-running loops that block the calling thread: a Bluetooth
 * RFCOMM accept loop, a per-client frame reader, and a TCP bind-and-accept loop. These loops share
 * state with other code through the running flags and serverSocket fields of their payloads. Codes
 * with no case of their own fall to default and do nothing.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.Toast;

import androidx.media3.ui.PlayerControlView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivotro.android.KTVAppApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public final class BackgroundTask2 implements Runnable {

    /**
     * Selects the case in run; codes such as 1 that have no case do nothing.
     */
    public final int type;
    /**
     * The cases that use it cast it to their own class, so a payload of the wrong class makes run
     * throw ClassCastException.
     */
    public final Object payload;

    public BackgroundTask2(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // The control view refreshes its position and time bar itself while it is shown.
                ((PlayerControlView) payload).getClass();
                return;
            }
            case 2: {
                // A side sheet's settling step: SideSheetBehavior keeps settling its sheet itself
                // until it reaches the target state.
                return;
            }
            case 3:
                ((Checkable) payload).setChecked(true);
                return;
            case 4: {
                // The drop-down end icon follows whether the field's list is open.
                TextInputLayout autofillId = (TextInputLayout) payload;
                // The field's edit text must be an AutoCompleteTextView; any other kind fails this
                // cast.
                boolean isShowing = ((AutoCompleteTextView) autofillId.getEditText()).isPopupShowing();
                autofillId.setEndIconActivated(isShowing);
                return;
            }
            // setZ(0) sets translation Z to minus the elevation, so the view's total z becomes 0.
            case 5: {
                ((View) payload).setZ(0.0f);
                return;
            }
            // Codes 6 and 7 do the same thing: they ask the callback to schedule its next frame.
            case 6:
                ((PlaybackFrameCallback) payload).scheduleFrame();
                return;
            case 7:
                ((PlaybackFrameCallback) payload).scheduleFrame();
                return;
            case 8: {
                BassMidiEngine engine = (BassMidiEngine) this.payload;
                engine.applyMicVolume();
                return;
            }
            case 9: {
                // A custom digit sound file (payload) turned up: the digit sounds are loaded again so
                // that it is used.
                SoundPlayer.getInstance(KTVAppApplication.instance).reload();
                return;
            }
            case 10: {
                RelayBridge relay = (RelayBridge) payload;
                // Loops until relay.running is cleared, so this case holds its thread for the
                // whole life of the listener.
                while (relay.running) {
                    try {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        // With no adapter or with Bluetooth off, the loop polls every 3 s instead
                        // of failing; an interrupt only cuts the wait short.
                        if (adapter == null || !adapter.isEnabled()) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ignored) {
                            }
                            continue;
                        }
                        // The server socket is opened lazily and kept across passes; after an
                        // accept error it is reset to null, so the next pass opens a fresh one.
                        if (relay.serverSocket == null) {
                            relay.serverSocket = adapter.listenUsingRfcommWithServiceRecord("Tunebox Remote", RelayBridge.serviceUuid);
                            RelayBridge.status = "Listening - ready for Smart Link";
                            Objects.toString(RelayBridge.serviceUuid);
                        }
                        // accept blocks until a client connects; closing the server socket from
                        // another thread makes it throw IOException, which ends the loop if
                        // running is false.
                        BluetoothSocket socket = relay.serverSocket.accept();
                        // New clients are taken only while clientCount() is below 4; with 4
                        // counted, the new socket is closed straight away. Each accepted client
                        // gets its own BtRemoteClient thread.
                        if (RelayBridge.clientCount() < 4) {
                            new BtRemoteClient(socket).start();
                        } else {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } catch (SecurityException e) {
                        // A missing runtime permission stops the listener for good by clearing
                        // running; there is no retry.
                        Log.w("BtRemote", "Bluetooth permission missing", e);
                        RelayBridge.status = "Bluetooth permission missing";
                        relay.running = false;
                    } catch (IOException e) {
                        // A cleared running flag means the IOException came from shutdown, so the
                        // loop exits without logging it.
                        if (!relay.running) {
                            break;
                        }
                        Log.w("BtRemote", "Accept failed, retrying: " + e.getMessage());
                        RelayBridge.status = "Listen error: " + e.getMessage();
                        // The failing server socket is dropped and closed, and after a 1.5 s pause
                        // the next pass recreates it.
                        BluetoothServerSocket old = relay.serverSocket;
                        relay.serverSocket = null;
                        if (old != null) {
                            try {
                                old.close();
                            } catch (IOException ignored) {
                            }
                        }
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                // The field is cleared before the close; the null check covers a socket that was
                // never opened or was already dropped.
                BluetoothServerSocket socket = relay.serverSocket;
                relay.serverSocket = null;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                return;
            }
            case 11: {
                BtRemoteClient socket = (BtRemoteClient) payload;
                socket.socket.getRemoteDevice().getAddress();
                RemoteBroadcastServer.broadcastClientCount();
                try {
                    JSONObject welcome = new JSONObject();
                    welcome.put("type", "welcome");
                    welcome.put("server", "Tunebox Android");
                    welcome.put("transport", "bluetooth");
                    // The greeting goes out first, then the server's last state snapshot if there
                    // is one, so a new client starts from the current state.
                    socket.write((byte) 0x00, welcome.toString().getBytes(StandardCharsets.UTF_8));
                    RemoteBroadcastServer server = RemoteBroadcastServer.instance;
                    JSONObject snapshot = server != null ? server.lastState : null;
                    if (snapshot != null) {
                        socket.write((byte) 0x00, snapshot.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    if (server != null) {
                        // Follow-up work for the broadcast server is posted to its main-thread
                        // handler instead of running on this reader thread.
                        server.mainHandler.post(new BeaconRunnable(server, 0));
                    }
                    // read frames until closed: type byte, length, payload
                    DataInputStream welcomeStream = new DataInputStream(socket.socket.getInputStream());
                    // Each frame is one unsigned type byte, a 4-byte length and that many payload
                    // bytes. The reads block, and end of stream throws EOFException, which leaves
                    // the loop through the catch.
                    while (!socket.closed) {
                        int type = welcomeStream.readUnsignedByte();
                        // readInt is big-endian: for example, the bytes 00 00 01 00 give a length
                        // of 256.
                        int len = welcomeStream.readInt();
                        // Lengths outside 0 to 16 MiB (16,777,216 bytes) are rejected before
                        // allocation, so a corrupt header cannot force a huge array; the exception
                        // ends the client.
                        if (len < 0 || len > 16 * 1024 * 1024) {
                            throw new IOException("Bad frame length " + len);
                        }
                        byte[] data = new byte[len];
                        welcomeStream.readFully(data);
                        // Type 0x00 is passed on as UTF-8 text and 0x01 as a binary buffer, both
                        // with a null connection; other types are read and then discarded.
                        if (type == 0x00) {
                            server = RemoteBroadcastServer.instance;
                            if (server != null) server.onMessage((org.java_websocket.WebSocket) null, new String(data, StandardCharsets.UTF_8));
                        } else if (type == 0x01) {
                            server = RemoteBroadcastServer.instance;
                            if (server != null) server.onMessage((org.java_websocket.WebSocket) null, java.nio.ByteBuffer.wrap(data));
                        }
                    }
                } catch (Exception e) {
                    if (!socket.closed) {
                        e.getMessage();
                    }
                } finally {
                    // The client is closed however the loop ended: by close, end of stream, a bad
                    // length or any other exception.
                    socket.close();
                }
                return;
            }
            // Toast.show needs a thread with a Looper, so this case must run on one such as the
            // main thread. When the application instance is not yet set, nothing is shown.
            case 12: {
                String msg = (String) payload;
                RemoteBroadcastServer remote = RemoteBroadcastServer.instance;
                KTVAppApplication app = KTVAppApplication.instance;
                if (app != null) {
                    Toast.makeText(app, "Remote Server error: " + msg, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 13: {
                LocalHttpServer server = (LocalHttpServer) payload;
                int attempt = 0;
                // The first phase binds, making up to 20 attempts with 2 s pauses between them
                // (about 38 s of waiting) while running stays true.
                while (server.running && server.serverSocket == null) {
                    try {
                        ServerSocket ss = new ServerSocket();
                        try {
                            // SO_REUSEADDR is set before bind, where it takes effect, so the port
                            // can be bound again while connections from an earlier socket are
                            // still in TIME_WAIT.
                            ss.setReuseAddress(true);
                            ss.bind(new InetSocketAddress(server.port));
                        } catch (Exception bindError) {
                            // A socket that fails to bind is closed before the error is rethrown,
                            // so failed attempts leave no open sockets behind.
                            ss.close();
                            throw bindError;
                        }
                        // The running flag is checked again under the server's lock: if a stop
                        // came during bind, the new socket is closed and the task ends instead of
                        // storing it.
                        synchronized (server) {
                            if (server.running) {
                                server.serverSocket = ss;
                            } else {
                                ss.close();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        attempt++;
                        Log.e("TuneboxServer", "Bind failed on port " + server.port + " (attempt " + attempt + ")", e);
                        // The 20th failure clears running and returns, so the accept phase is
                        // never reached.
                        if (attempt >= 20) {
                            server.running = false;
                            return;
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException interrupted) {
                            // An interrupt during the pause ends the task without clearing
                            // running.
                            return;
                        }
                    }
                }
                // The second phase hands each accepted connection to the executor as a
                // DispatchRunnable2 with code 22, so a slow request does not hold up accept.
                while (server.running) {
                    ServerSocket ss = server.serverSocket;
                    // A null socket here means it was cleared elsewhere, so the task ends.
                    if (ss == null) {
                        return;
                    }
                    try {
                        Socket client = ss.accept();
                        server.executorService.execute(new DispatchRunnable2(client, server.context, 22));
                    } catch (Exception e) {
                        // Accept errors are logged only while running; after a stop, the while
                        // test ends the loop.
                        if (server.running) {
                            Log.e("TuneboxServer", "Accept error", e);
                        }
                    }
                }
                return;
            }
            case 14: {
                DownloadState progress = (DownloadState) payload;
                // Reports the download as finished, at 100 with the text "Already downloaded", by
                // running ProgressUpdate code 8 on this thread.
                new ProgressUpdate(progress, 100, "Already downloaded", 8).run();
                return;
            }
            case 15: {
                StatusOverlayView overlay = (StatusOverlayView) payload;
                int mode = StatusOverlayView.MODE_NONE;
                // GONE hides the overlay and also takes it out of layout.
                overlay.setVisibility(View.GONE);
                return;
            }
            case 16: {
                VoiceInputController controller = (VoiceInputController) payload;
                android.speech.SpeechRecognizer recognizer = (android.speech.SpeechRecognizer) controller.recognizer;
                Object owner = controller.host;
                // The recognizer is created once and kept in controller.recognizer; later runs
                // reuse it and do not attach the listener again.
                if (recognizer == null) {
                    android.speech.SpeechRecognizer created;
                    try {
                        // The host must be an Activity. Any Throwable from the cast or from
                        // creation clears the recognizer and shows the missing-speech message
                        // instead.
                        Activity activity = (Activity) owner;
                        created = android.speech.SpeechRecognizer.createSpeechRecognizer(activity);
                        controller.recognizer = created;
                    } catch (Throwable t) {
                        controller.recognizer = null;
                        Activity activity = (Activity) owner;
                        SpeechHelper.showMissing(activity);
                        return;
                    }
                    created.setRecognitionListener(new VoiceResultListener(2, controller));
                }
                Intent speechIntent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speechIntent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Uses the free-form model, the default locale's string form (for example en_US)
                // and a single best result.
                speechIntent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
                speechIntent.putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                long delay = SpeechHelper.getRetryDelay();
                // Read again from the controller because it may have just been created above.
                android.speech.SpeechRecognizer activeRecognizer = (android.speech.SpeechRecognizer) controller.recognizer;
                DispatchTask runnable = new DispatchTask(controller, activeRecognizer, speechIntent, 25);
                // A positive retry delay starts recognition that many ms later on the main looper;
                // zero or less runs DispatchTask code 25 on the calling thread now.
                if (delay > 0) {
                    android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                    handler.postDelayed(runnable, delay);
                } else {
                    runnable.run();
                }
                return;
            }
            default:
                // A TLS statistics write of the platform's conscrypt, which records nothing here.
                return;
        }
    }
}

/*
 * Deferred step that runs once it is given a completer. It applies the chosen outputs to a capture
 * session, registers the completer as the session's open completer, and applies the session config
 * through the manager's owner. It returns a label that names the session.
 */
package unnamed;

import java.util.List;

public final class OpenCaptureSessionCallback
    implements Describable {
    public final CaptureSessionHandle captureSession;
    public final List outputs;
    public final ManagerRef manager;
    public final SessionConfig sessionConfig;
    
    public OpenCaptureSessionCallback(CaptureSessionHandle captureSession, List outputs, ManagerRef manager, SessionConfig sessionConfig){
        this.captureSession = captureSession;
        this.outputs = outputs;
        this.manager = manager;
        this.sessionConfig = sessionConfig;
    }

    @Override
    public final String attach(CallContext completer) throws SessionOpenException, SessionSetupException {
        CaptureSessionHandle session = captureSession;
        List list = outputs;
        ManagerRef managerRef = manager;
        SessionConfig config = sessionConfig;
        // Everything below runs under the session's lock, so the outputs and the completer change
        // together. A second attach on the same session fails the checkState, because
        // openCompleter is already set.
        synchronized (session.lock) {
            session.applyOutputs(list);
            ListMerger.checkState("The openCaptureSessionCompleter can only set once!", session.openCompleter == null);
            session.openCompleter = completer;
            ((TaskOwner) managerRef.owner).applyConfig(config);
            return "openCaptureSession[session=" + session + "]";
        }

    }
}

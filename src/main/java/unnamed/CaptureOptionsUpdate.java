/*
 * Resolves a completer by queuing a TaskRunner on the owner's executor, and returns a task name
 * for the chosen operation.
 */
package unnamed;

public final class CaptureOptionsUpdate implements TaskResolver {
    public final int mode;
    public final CameraControl owner;

    public CaptureOptionsUpdate(CameraControl owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final String getTaskName(Completer completer) {
        int mode = this.mode;

        CameraControl owner;
        // Mode 0 queues TaskRunner kind 1 and reports clearCaptureRequestOptions, while every
        // other mode queues kind 0 and reports addCaptureRequestOptions. The name is returned
        // right after queuing, so the task may not have run yet.
        switch (mode) {
            case 0:
                owner = this.owner;
                owner.executor.execute(new TaskRunner(owner, completer, 1));
                return "clearCaptureRequestOptions";
            default:
                owner = this.owner;
                owner.executor.execute(new TaskRunner(owner, completer, 0));
                return "addCaptureRequestOptions";
        }
    }
}

/*
 * When executed, rebuilds a camera use case's session for the camera id held in tag, with kind
 * choosing how the use case is handled. Each branch casts target, and in the first two also
 * params, to the concrete type its kind expects. The rebuild and reset happen only when the use
 * case still has a camera whose id equals tag; otherwise kind 0 releases its pipeline, kind 1 does
 * nothing and other kinds only clear theirs.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class GuardedAction implements DeferredAction
{
    public final BaseUseCase target;
    public final String tag;
    public final UseCaseSettings params;
    public final StreamSettings callback;
    /**
     * 0 expects a TrackedUseCase, 1 a PreviewUseCase, any other value a SharedUseCase; a target of
     * the wrong type fails with ClassCastException.
     */
    public final int kind;

    @Override
    public final void execute()
    {
        switch (kind)
        {
            case 0:

                {
                    final TrackedUseCase target = (TrackedUseCase)this.target;
                    final TrackedUseCaseSettings params = (TrackedUseCaseSettings)this.params;
                    final String tag = this.tag;
                    final StreamSettings callback = this.callback;
                    boolean attached = false;
                    // A detached use case, or one now bound to a different camera id, counts as
                    // not attached.
                    if (target.getCamera() != null)
                    {
                        attached = Objects.equals(tag, target.getCameraId());
                    }
                    if (attached)
                    {
                        final ResetGuard guard = target.resetGuard;
                        // inReset is set only after the main-thread check and stays true across
                        // release, rebuild and notifyReset; it is cleared before onResetFinished
                        // runs.
                        FileSaveCallback.checkMainThread();
                        guard.inReset = true;
                        target.releasePipeline(true);
                        // The new builder is stored in pipelineBuilder before its built result
                        // becomes the session config.
                        target.updateSessionConfig((target.pipelineBuilder = target.createPipeline(tag, params, callback)).build());
                        target.notifyReset();
                        final ResetGuard sameGuard = target.resetGuard;
                        FileSaveCallback.checkMainThread();
                        sameGuard.inReset = false;
                        sameGuard.onResetFinished();
                    }
                    else
                    {
                        // Without a matching camera the pipeline is still released, passing false
                        // instead of true.
                        target.releasePipeline(false);
                    }
                } break;

            case 1:
                    final PreviewUseCase target2 = (PreviewUseCase)this.target;
                    final UseCaseGroupBuilder params2 = (UseCaseGroupBuilder)this.params;
                    final String tag2 = this.tag;
                    final StreamSettings callback2 = this.callback;
                    final PreviewDefaults defaults = PreviewUseCase.DEFAULTS;
                    // Unlike kind 0, nothing is released first and nothing happens when the camera
                    // does not match.
                    if (target2.getCamera() != null && Objects.equals(tag2, target2.getCameraId())) {
                        target2.updateSessionConfig(target2.buildPreviewPipeline(tag2, params2, callback2).build());
                        target2.notifyReset();
                    }
                    break;

            default:

                {
                    final SharedUseCase target3 = (SharedUseCase)this.target;
                    // Cleared even when the camera no longer matches.
                    target3.clearPipeline();
                    if (target3.getCamera() != null && Objects.equals(this.tag, target3.getCameraId())) {
                        target3.updateSessionConfig(target3.buildSessionConfig(this.tag, this.params, this.callback));
                        target3.notifyReset();
                        final ChildGroup n = target3.childGroup;
                        // After the group's own reset, each member of the child group is reset in
                        // turn.
                        FileSaveCallback.checkMainThread();
                        final Iterator<BaseUseCase> iterator = ((Set<BaseUseCase>)n.members).iterator();
                        while (iterator.hasNext()) {
                            n.resetMember(iterator.next());
                        }
                    }
                    break;
                }
        }
    }

    public GuardedAction(final BaseUseCase target, final String tag, final UseCaseSettings params, final StreamSettings callback, final int kind) {
        this.kind = kind;
        this.target = target;
        this.tag = tag;
        this.params = params;
        this.callback = callback;
    }
}

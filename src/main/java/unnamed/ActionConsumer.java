/*
 * Hands a value to a TaskOwner in a way chosen by the kind fixed at construction. Each branch
 * null-checks its inputs with MiscUtils and calls ListMerger.j, then ends with throw null, so b
 * never returns normally.
 */
package unnamed;

public final class ActionConsumer implements xr {
    public final int kind;
    public final TaskOwner target;

    public ActionConsumer(TaskOwner task, int kind) {
        this.kind = kind;
        this.target = task;
    }

    @Override
    public final void b(Object value) {
        int caseKind = this.kind;
        TaskOwner task = this.target;
        switch (caseKind) {
            case 0: {
                // Kind 0 treats the value as a gi0 and calls c().c() on it between two checks of
                // the task's M field.
                gi0 carServiceState = (gi0) value;
                task.getClass();
                ListMerger.j();
                MiscUtils.checkIsNull(task.M);
                ListMerger.l(null, false);
                carServiceState.c().c();
                MiscUtils.checkIsNull(task.M);
                throw null;
            }
            // Every kind other than 0 takes this branch.
            default: {
                MiscUtils.checkIsNull(value);
                task.getClass();
                ListMerger.j();
                throw null;
            }
        }
    }
}

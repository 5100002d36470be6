/*
 * Runnable that passes its task to owner.process when run; the mode-0 branch and the default
 * branch make the same call, so mode does not change what runs.
 */
package unnamed;

public final class TaskRunner implements Runnable
{
    public final Completer task;
    public final CompleterProcessor owner;
    public final int mode;

    public TaskRunner(CompleterProcessor owner, Completer task, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                    owner.process(task);
                    return;

            default:
                    owner.process(task);
                    return;
        }
    }
}

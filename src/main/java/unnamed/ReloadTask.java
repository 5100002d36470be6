package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Hands a finished result list to its panel unless a newer request has been started since. */
public final class ReloadTask implements Runnable
{
    public final KeypadPanel owner;

    /** The sequence number this task was created with. */
    public final int generation;

    public final List items;

    public final String status;

    public final boolean playable;


    public ReloadTask(final KeypadPanel owner, final int generation, final ArrayList items, final String status,
            final boolean playable)
    {
        this.owner = owner;
        this.generation = generation;
        this.items = items;
        this.status = status;
        this.playable = playable;
    }

    @Override
    public final void run()
    {
        final KeypadPanel owner = this.owner;

        // searchSequence moves when a newer request starts, so results from any older generation
        // are dropped instead of replacing the newer ones.
        if (generation != owner.searchSequence.get()) return; // a newer request started -- skip
        owner.setResults(items, status, playable);
    }
}

/*
 * Base for processors that share a result callback, a count starting at zero and a new Buffer2 of
 * their own.
 */
package unnamed;

public abstract class ProcessorBase
{
    public final ResultCallback owner;
    public int count;
    public final Buffer2 buffer;

    public ProcessorBase(ResultCallback owner)
    {
        this.count = 0;
        this.buffer = new Buffer2();
        this.owner = owner;
    }
}

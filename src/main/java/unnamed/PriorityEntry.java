/*
 * Span with a fixed priority; sets inherited expectedEnd from layoutIndex and next from lineIndex.
 */
package unnamed;

public final class PriorityEntry extends BaseSpan {
    public final int priority;

    public PriorityEntry(SourceItem lineIndex, SourceItem layoutIndex, int priority) {
        this.priority = priority;
        this.expectedEnd = layoutIndex;
        this.next = lineIndex;
    }
}

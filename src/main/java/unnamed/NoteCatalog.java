package unnamed;

import java.util.ArrayList;

/**
 * Scoring rules as MivoTroUtil reads and writes them, or the outcome of a rules-file sync. Kind 5
 * is a rule set: value is the list of NoteItem difficulties (easiest first) and extra the
 * VerdictThresholds. Kind 6 is a sync result: value is the file name that was found (null when
 * none) and extra the list of error messages. applied marks custom rules that are in use, or a
 * sync that was applied.
 */
public final class NoteCatalog {
    public final int kind;
    public Object value;
    public Object extra;
    public boolean applied;

    public NoteCatalog(int kind) {
        this.kind = kind;
        if (kind == 5) {
            this.value = new ArrayList();
            this.extra = new VerdictThresholds();
        } else {
            this.extra = new ArrayList();
        }
    }
}

package unnamed;

/**
 * Texts stored in a ScoreRecord.
 */
public final class RecordFields {
    public static final String[] GROUPS = {"EASY", "MEDIUM", "HARD"};

    private RecordFields() {
    }

    /** The singer's name, "Guest" when none is set. */
    public static String nameOf(String name) {
        return name == null || name.trim().isEmpty() ? "Guest" : name.trim();
    }

    /** The name of a difficulty (1..3). */
    public static String idOf(int difficulty) {
        return GROUPS[Math.max(1, Math.min(3, difficulty)) - 1];
    }
}

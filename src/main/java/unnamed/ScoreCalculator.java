package unnamed;

import java.util.Random;

/**
 * The score shown when a song ends. This build has no pitch tracking, so the score is drawn at
 * random within a band set by the difficulty (1 easy 80-100, 2 medium 70-100, 3 hard 60-100).
 */
public final class ScoreCalculator {
    public static final Random random = new Random();

    private ScoreCalculator() {
    }

    /** Microphone mode; without pitch data it draws like the random mode. */
    public static int score(int difficulty) {
        return scoreAlt(difficulty);
    }

    /** Random mode. */
    public static int scoreAlt(int difficulty) {
        int low = 90 - 10 * Math.max(1, Math.min(3, difficulty));
        return low + random.nextInt(101 - low);
    }
}

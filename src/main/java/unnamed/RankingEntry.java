package unnamed;

/**
 * One stored result of the rankings (rankings.json): the song, who sang it, the difficulty group
 * of the scoring, the score shown in the list and the points given when sharing.
 */
public final class RankingEntry {
    public String songNumber;
    public String songTitle;
    public String artist;
    public String playerName;
    public String group;
    public int score;
    public int points;
}

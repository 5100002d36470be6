package unnamed;

/**
 * One result for the rankings: the song, its score, who sang it, the difficulty group and when.
 */
public final class ScoreRecord {
    public final String songNumber;
    public final String songTitle;
    public final String artist;
    public final int score;
    public final String playerName;
    public final String group;
    public final String date;

    public ScoreRecord(String songNumber, String songTitle, String artist, int score, String playerName, String group, String date) {
        this.songNumber = songNumber;
        this.songTitle = songTitle;
        this.artist = artist;
        this.score = score;
        this.playerName = playerName;
        this.group = group;
        this.date = date;
    }
}

package unnamed;

/**
 * Source filter of the song lists. The filter button steps through the values in declaration
 * order and shows name().
 */
public enum SongFilter {
    ALL,
    MIDI,
    USER
}

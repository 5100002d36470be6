package unnamed;

/**
 * Field the song lists sort by when the order is A-Z or Z-A; the code orders ignore it. The sort
 * button shows the name with only its first letter in upper case.
 */
public enum SortField {
    TITLE,
    ARTIST
}

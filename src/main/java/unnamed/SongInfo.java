package unnamed;

/**
 * One song of the library, read from an index file (IdxParser) or from user_content.json
 * (UserContentManager). code is the song number and the key songs are told apart by.
 */
public final class SongInfo {
    public int code;
    public String title;
    public boolean isMp3;
    public boolean isVideo;

    // Index fields: label key of the category, index into the language strings, index into the
    // singer data blocks.
    public int titleId;
    public int encodingIndex;
    public int romIndex;
    public boolean hasExtra;

    // MIDI data in the containers, and the MP3 in the volume files, in 2048-byte blocks.
    public int offsetBlocks;
    public int lengthBlocks;
    public int volumeIndex;
    public int volumeOffsetBlocks;
    public int volumeLengthBlocks;
}

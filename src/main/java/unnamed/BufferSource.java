package unnamed;

/** Where a SongBuffer's items come from. */
public interface BufferSource {
}

/*
 * An exception that carries, next to its cause or message, the TrackFormat of the track it
 * concerns.
 */
package unnamed;

public final class TaggedException extends Exception {
    public final TrackFormat info;

    public TaggedException(UnsupportedFormatException cause, TrackFormat i) { super(cause); info = i; }
    public TaggedException(String m, TrackFormat i) { super(m); info = i; }
}

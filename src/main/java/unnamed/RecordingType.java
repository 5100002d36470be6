/*
 * Three recording kinds; their declaration order fixes the ordinals VIDEO 0, AUDIO 1 and RECORDING
 * 2.
 */
package unnamed;

public enum RecordingType {
    VIDEO,
    AUDIO,
    RECORDING;

}

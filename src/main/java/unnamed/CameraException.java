/*
 * Wraps camera failures in one checked exception that carries an integer reason. The reason comes
 * either from a CameraAccessException or from one of two custom codes, 10001 and 10002, that sit
 * above the platform's codes. The two custom codes mark a runtime failure and a failure to create
 * camera characteristics. RECOVERABLE_CODES lists five platform access codes, so a reason can be
 * tested against it.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Exception for a failed camera operation.
 */
public final class CameraException extends Exception {
    /**
     * This is one above CUSTOM_ERROR_CODE_START, so the two custom reasons stay distinct.
     */
    private static final int CAMERA_CHARACTERISTICS_CREATION_EXCEPTION = 10002;

    private static final String CAMERA_CHARACTERISTICS_CREATION_ERROR_MESSAGE =
        "CAMERA_CHARACTERISTICS_CREATION_ERROR";
        
    private static final int CUSTOM_ERROR_CODE_START = 10001;

    /**
     * Holds only the five CameraAccessException reason codes and neither custom code; being
     * unmodifiable, any add throws UnsupportedOperationException.
     */
    public static final Set<Integer> RECOVERABLE_CODES;

    /**
     * Each constructor assigns this exactly once.
     */
    public final int reason;

    static {
        RECOVERABLE_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            Integer.valueOf(CameraAccessException.CAMERA_IN_USE),
            Integer.valueOf(CameraAccessException.MAX_CAMERAS_IN_USE),
            Integer.valueOf(CameraAccessException.CAMERA_DISABLED),
            Integer.valueOf(CameraAccessException.CAMERA_DISCONNECTED),
            Integer.valueOf(CameraAccessException.CAMERA_ERROR))));

        Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            Integer.valueOf (CUSTOM_ERROR_CODE_START),
            Integer.valueOf (CAMERA_CHARACTERISTICS_CREATION_EXCEPTION))));   }

    public static CameraException wrap(CameraAccessException cameraAccessException)
    {
        return new CameraException(cameraAccessException);
    }

    // On API 28, accessing the camera may fail in "Do Not Disturb" mode.
    public CameraException(final RuntimeException runtimeException)
    {
        super (
            "Some API 28 devices cannot access the camera when the device is in" +
            " \"Do Not Disturb\" mode. The camera will not be accessible until" +
            " \"Do Not Disturb\" mode is disabled.",
            runtimeException);

        // Code 10001 marks the Do Not Disturb failure.
        reason = CUSTOM_ERROR_CODE_START;
        if (RECOVERABLE_CODES.contains (reason)) {
            new CameraAccessException (reason, null, runtimeException);
            } }

    public CameraException(CameraAccessException cameraAccessException)
    {
        // Message and cause are taken from the access exception, so the wrapped exception itself
        // does not appear in the cause chain.
        super(cameraAccessException.getMessage(), cameraAccessException.getCause());
        this.reason = cameraAccessException.getReason();
    }

    public CameraException(final String errMsg, final AssertionError assertionError)
    {
        // With errMsg "x" the message becomes "CAMERA_CHARACTERISTICS_CREATION_ERROR (10002): x".
        super (String.format("%s (%d): %s",
            CAMERA_CHARACTERISTICS_CREATION_ERROR_MESSAGE,
            CAMERA_CHARACTERISTICS_CREATION_EXCEPTION,
            errMsg),
            assertionError);
        reason = CAMERA_CHARACTERISTICS_CREATION_EXCEPTION;
        if (RECOVERABLE_CODES.contains (reason)) {
            new CameraAccessException (reason, errMsg, assertionError);
            }
        }
}

package unnamed;

/** Applies a dynamic range and camera configuration through its delegate (ImageCaptureTask kind 4). */
public final class CameraController {
    public final Delegate delegate;

    public CameraController(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void configure(Object dynamicRange, Object cameraConfig);
    }
}

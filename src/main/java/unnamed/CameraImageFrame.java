package unnamed;

import android.graphics.Matrix;
import android.media.Image;

public final class CameraImageFrame implements gi0 {

    public final Image image;
    public final x9[] planes;
    public final uc frameInfo;

    public CameraImageFrame(Image image) {
        this.image = image;
        Image.Plane[] imagePlanes = image.getPlanes();
        // A null plane array becomes an empty array, so planes is never null.
        if (imagePlanes != null) {
            planes = new x9[imagePlanes.length];
            for (int i = 0; i < imagePlanes.length; i++) {
                planes[i] = new x9(imagePlanes[i]);
            }
        } else {
            planes = new x9[0];
        }

        // Built once from the image timestamp and an identity matrix; c() returns this same object
        // on every call.
        frameInfo = new uc(fr1.b, image.getTimestamp(), 0, new Matrix());
    }

    @Override
    public final int getFormat() {
        return image.getFormat();
    }

    @Override
    public final int a() {
        return image.getWidth();
    }

    @Override
    public final int b() {
        return image.getHeight();
    }

    @Override
    public final zh0 c() {
        return frameInfo;
    }

    @Override
    public final void close() {
        image.close();
    }
}

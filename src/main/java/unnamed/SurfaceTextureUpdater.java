/*
 * Latches new frames of a SurfaceTexture into its GL texture. When a frame arrives, the listener
 * posts this object to the handler, and run then calls updateTexImage on the handler's thread.
 * updateTexImage must run on the thread where the texture's GL context is current. The EGL fields
 * keep that context and surface.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;

public final class SurfaceTextureUpdater implements SurfaceTexture.OnFrameAvailableListener, Runnable {

    // attrs: ES2 renderable, RGBA8888, no depth buffer, no config caveat, window surface
    public static final int[] CONFIG_ATTRIBS = {
            12352, 4,
            12324, 8, 12323, 8, 12322, 8, 12321, 8,
            12325, 0,
            12327, 12344,
            12339, 4,
            12344
    };

    public final int[] textureIdBuffer;
    public final Handler handler;
    /**
     * May be null; run does nothing until it is set.
     */
    public SurfaceTexture surfaceTexture;
    public EGLDisplay eglDisplay;
    public EGLSurface eglSurface;
    public EGLContext eglContext;

    public SurfaceTextureUpdater(Handler handler) {
        this.handler = handler;
        textureIdBuffer = new int[1];
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The callback can arrive on any thread, so the update is handed over to the handler's
        // thread.
        handler.post(this);
    }

    @Override
    public final void run() {
        SurfaceTexture texture = this.surfaceTexture;
        if (texture != null) {
            try {
                // A RuntimeException from the update is dropped, so one failed frame does not end
                // the handler's thread.
                texture.updateTexImage();
            } catch (RuntimeException e) {
                // intentional no-op
            }
        }
    }
}

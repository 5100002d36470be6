/*
 * Guava Supplier whose kind, fixed at construction, decides what get returns. Kind 0 returns a new
 * DefaultComponent. Kind 1 returns a random token: 12 bytes from SessionManager.random,
 * Base64-encoded with the URL-safe and no-wrap flags (2 and 8). Kind 2 returns a video frame
 * processor factory built by reflection. Any other kind throws IllegalStateException.
 */
package unnamed;

import android.util.Base64;

import com.google.common.base.Supplier;

public final class ValueSupplier implements Supplier {
    public final int kind;

    public ValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return new DefaultComponent();
            case 1: {
                // Twelve bytes encode to exactly 16 Base64 characters, so the token never needs
                // padding.
                byte[] bArr = new byte[12];
                SessionManager.random.nextBytes(bArr);
                return Base64.encodeToString(bArr, 10);
            }
            case 2: {
                int sdkInt = PlatformUtil.sdkInt;
                try {
                    // The builder class is resolved by name at run time. A missing class or a
                    // failing constructor or build call surfaces as an IllegalStateException that
                    // wraps the cause.
                    Class<?> cls = Class.forName("androidx.media3.effect.DefaultVideoFrameProcessor$Factory$Builder");
                    Object newFactoryBuilder = cls.getConstructor().newInstance();
                    Object factory = cls.getMethod("build").invoke(newFactoryBuilder);
                    factory.getClass();
                    return (VideoFrameProcessorFactory) factory;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            default:
                throw new IllegalStateException();
        }
    }
}

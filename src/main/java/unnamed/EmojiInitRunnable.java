/*
 * Inside a trace section that is closed in finally, even if the call throws, calls k40.a().c()
 * only when the static k40.j is non-null.
 */
package unnamed;

public final class EmojiInitRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            TraceUtils.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (k40.j != null) {
                k40.a().c();
            }
        } finally {
            TraceUtils.endSection();
        }
    }
}

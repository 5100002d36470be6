package unnamed;

import androidx.emoji2.text.EmojiCompat;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Passes the end of an emoji font load on to the callback, then shuts down the executor the font
 * was loaded on, whether the load worked or not.
 */
public final class InitListener extends EmojiCompat.InitCallback {
    public final EmojiCompat.InitCallback callback;
    public final ThreadPoolExecutor executor;

    public InitListener(EmojiCompat.InitCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onInitialized() {
        try {
            callback.onInitialized();
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            callback.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}

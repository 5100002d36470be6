/*
 * Adds emoji processing to an EditText. The constructor attaches an EmojiTextWatcher and installs
 * a process-wide editable factory that is created once, on first use. The overridden methods wrap
 * key listeners and input connections in emoji-aware versions. setEnabled toggles the watcher: it
 * detaches the watcher's spanifier from EmojiCompat's init callbacks and reprocesses the text when
 * the watcher is enabled.
 */
package unnamed;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EditTextEmojiHelper extends BaseSettings {

    public final EditText editText;
    public final EmojiTextWatcher textWatcher;

    public EditTextEmojiHelper(EditText editText) {
        super(1, null);
        this.editText = editText;
        this.textWatcher = new EmojiTextWatcher(editText);
        editText.addTextChangedListener(this.textWatcher);
        ChangeWatcherFactory factory = ChangeWatcherFactory.instance;
        // The unlocked read skips the lock once the factory exists, and the second read inside the
        // lock stops two threads from each creating one.
        if (factory == null) {
            synchronized (ChangeWatcherFactory.lock) {
                factory = ChangeWatcherFactory.instance;
                if (factory == null) {
                    factory = new ChangeWatcherFactory();
                    try {
                        // Passing false loads the class without running its static initializers.
                        // If the lookup throws, the factory is still created and published, and
                        // changeWatcherClass keeps its previous value.
                        ChangeWatcherFactory.changeWatcherClass = Class.forName(
                                "android.text.DynamicLayout$ChangeWatcher", false,
                                ChangeWatcherFactory.class.getClassLoader());
                    } catch (Throwable th) {
                        // Best-effort lookup; failures are ignored.
                    }
                    ChangeWatcherFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(ChangeWatcherFactory.instance);
    }

    @Override
    public final KeyListener wrapKeyListener(KeyListener keyListener) {
        // A listener that is already wrapped is returned unchanged so it is never wrapped twice.
        // Null and NumberKeyListener instances also pass through unwrapped.
        if (keyListener instanceof EmojiKeyListener) {
            return keyListener;
        }
        if (keyListener == null) {
            return null;
        }
        if (keyListener instanceof NumberKeyListener) {
            return keyListener;
        }
        return new EmojiKeyListener(keyListener);
    }

    @Override
    public final InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        // A connection that is already an EmojiInputConnection is returned as is, which prevents
        // nested wrappers when this method is called repeatedly.
        if (inputConnection instanceof EmojiInputConnection) {
            return inputConnection;
        }
        return new EmojiInputConnection(editText, inputConnection, editorInfo);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        EmojiTextWatcher emojiTextWatcher = this.textWatcher;
        // Calling with the current state does nothing, so repeated calls don't remove the callback
        // or reprocess the text again.
        if (emojiTextWatcher.enabled != enabled) {
            if (emojiTextWatcher.spanifier != null) {
                EmojiCompat emojiCompat = EmojiCompat.getInstance();
                SpannableSpanifier spannableSpanifier =
                        emojiTextWatcher.spanifier;
                Platform.checkNotNull(spannableSpanifier, "initCallback cannot be null");
                // initCallbacks is changed only while EmojiCompat's write lock is held, and the
                // unlock in finally releases the lock even if the removal throws.
                ReentrantReadWriteLock lock = emojiCompat.lock;
                lock.writeLock().lock();
                try {
                    emojiCompat.initCallbacks.remove(spannableSpanifier);
                } finally {
                    lock.writeLock().unlock();
                }
            }
            emojiTextWatcher.enabled = enabled;
            if (enabled) {
                // On enable, the existing text is processed again using EmojiCompat's current load
                // state.
                int state = EmojiCompat.getInstance().getLoadState();
                EmojiTextWatcher.processEditText(emojiTextWatcher.editText, state);
            }
        }
    }
}

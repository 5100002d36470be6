/*
 * Creates threads with a fixed name. Mode 0 also sets priority 10, which is Thread.MAX_PRIORITY,
 * and any other mode leaves the default priority.
 */
package unnamed;

import androidx.media3.common.util.Util;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	public final int mode;
	public final String name;

	public NamedThreadFactory(String str, int i) {
		this.mode = i;
		this.name = str;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		switch (this.mode) {
			case 0:
				Thread thread = new Thread(runnable, this.name);
				thread.setPriority(10);
				return thread;
			default:
				int i = Util.SDK_INT;
				return new Thread(runnable, this.name);
		}
	}
}

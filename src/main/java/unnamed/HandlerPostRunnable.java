package unnamed;

import android.os.Handler;

public final class HandlerPostRunnable implements Runnable {
	public final int action;
	public final ContentInfoWrapper wrapper;
	public final LoadErrorHandler errorHandler;

	public HandlerPostRunnable(ContentInfoWrapper contentInfoWrapper, LoadErrorHandler loadErrorHandler, int i) {
		this.action = i;
		this.wrapper = contentInfoWrapper;
		this.errorHandler = loadErrorHandler;
	}

	@Override
	public final void run() {
		// Both actions do the same thing: post a RequestCallbackRunnable to the request's handler.
		// The target must be a PlayerState, or the cast throws.
		switch (this.action) {
			case 0:
				ContentInfoWrapper contentInfoWrapper = this.wrapper;
				RequestHolder requestHolder = ((PlayerState) contentInfoWrapper.target).requestHolder;
				LoadErrorHandler loadErrorHandler = this.errorHandler;
				Handler handler = (Handler) requestHolder.handler;
				// With no handler set, nothing is posted.
				if (handler != null) {
					handler.post(new RequestCallbackRunnable(requestHolder, loadErrorHandler, 0));
					return;
				}
				return;
			default:
				ContentInfoWrapper contentInfoWrapper2 = this.wrapper;
				RequestHolder requestHolder2 = ((PlayerState) contentInfoWrapper2.target).requestHolder;
				LoadErrorHandler loadErrorHandler2 = this.errorHandler;
				Handler handler2 = (Handler) requestHolder2.handler;
				if (handler2 != null) {
					handler2.post(new RequestCallbackRunnable(requestHolder2, loadErrorHandler2, 0));
					return;
				}
				return;
		}
	}
}

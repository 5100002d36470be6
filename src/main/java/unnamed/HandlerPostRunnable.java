package unnamed;

import androidx.media3.exoplayer.audio.AudioSink;

public final class HandlerPostRunnable implements Runnable {
	public final int action;
	public final AudioSink.Listener listener;
	public final AudioSink.AudioTrackConfig config;

	public HandlerPostRunnable(AudioSink.Listener listener, AudioSink.AudioTrackConfig config, int i) {
		this.action = i;
		this.listener = listener;
		this.config = config;
	}

	@Override
	public final void run() {
		// Both actions do the same thing: tell the sink's listener that the audio track is
		// released (media3 DefaultAudioSink's release job); the listener passes it on to its
		// renderer's event handler.
		switch (this.action) {
			case 0:
				this.listener.onAudioTrackReleased(this.config);
				return;
			default:
				this.listener.onAudioTrackReleased(this.config);
				return;
		}
	}
}

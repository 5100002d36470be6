/*
 * Listens for the audio-becoming-noisy broadcast and hands the reaction to a Handler, which then
 * updates the player's play state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public final class NoisyAudioReceiver extends BroadcastReceiver implements Runnable
{
	public final NoisyAudioManager owner;
	public final Handler handler;
	public final SessionHolder controller;

	public NoisyAudioReceiver(NoisyAudioManager owner, Handler handler, SessionHolder controller)
	{
		this.owner = owner;
		this.handler = handler;
		this.controller = controller;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Other actions are ignored. The work is posted rather than done inline so that it runs on
		// the handler's thread.
		if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
			handler.post(this);
	}

	public final void run()
	{
		// Registration is checked when the task runs, so a post queued before the owner stopped
		// being registered has no effect.
		if (owner.registered)
			controller.player.updatePlayState(-1, 3, false);
	}
}

/*
 * Runnable that sends a timed statistics event, identified by an id and spanning a start and end
 * time, over a ServiceChannel. The kind decides how the target, channel and token are found.
 */
package unnamed;

public final class TaskRunnable2 implements Runnable
{
	public final Object target; // TaskOwner or ChannelClient
	public final long startTime;
	public final int kind;
	public final int id;
	public final long endTime;

	public TaskRunnable2(Object target, int id, long startTime, long endTime, int kind)
	{
		this.kind = kind;
		this.target = target;
		this.id = id;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public final void run()
	{
		switch (kind)
		{
		case 0:
		{
			// Kind 0 expects a TaskOwner whose session player holds the channel.
			SessionHolder session = (SessionHolder) ((TaskOwner) target).session;
			final int eventId = id;
			final long start = startTime;
			final long end = endTime;
			int level = DeviceInfo.level;
			ServiceChannel serviceChannel = (ServiceChannel) session.player.channel;
			ChannelToken token = serviceChannel.currentToken();
			// Final constructor argument 0 marks the TaskOwner path, and event code 1011 is sent
			// with the channel's current token.
			StatsAccumulator accumulator = new StatsAccumulator(token, eventId, start, end, 0);
			serviceChannel.dispatch(token, 1011, accumulator);
			break;
		}
		default:
		{
			// Any other kind expects the target to be a ChannelClient.
			ChannelClient client = (ChannelClient) target;
			final int eventId = id;
			final long start = startTime;
			final long end = endTime;
			ServiceChannel channel = (ServiceChannel) client.channel;
			TokenTracker tracker = channel.tracker;
			// Uses the token for the most recently tracked entry, or the token for null when
			// nothing is tracked.
			ChannelToken token = channel.tokenFor(tracker.entries.isEmpty() ? null : (TrackedItem) AppUtils.last(tracker.entries));
			StatsAccumulator accumulator = new StatsAccumulator(token, eventId, start, end, 1);
			// Final constructor argument 1 marks this path, which sends event code 1006.
			channel.dispatch(token, 1006, accumulator);
			break;
		}
		}
	}
}

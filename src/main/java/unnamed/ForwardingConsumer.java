/*
 * Consumer that ignores its argument and sends a stored source to a downstream ImageConsumer.
 */
package unnamed;

public final class ForwardingConsumer implements ImageConsumer
{
	public final ImageConsumer downstream;
	public final ImageSource source;
	public final int kind;

	public ForwardingConsumer(ImageSource source, ImageConsumer downstream, int kind)
	{
		this.kind = kind;
		this.source = source;
		this.downstream = downstream;
	}

	@Override
	public final void consume(ImageSource ignored)
	{
		// Kind 0 casts the stored source to ImageStage, and any other kind casts it to TaskOwner;
		// a source of the wrong type throws ClassCastException.
		switch(kind)
		{
		case 0:
			ImageStage stage = (ImageStage) source;
			downstream.consume(stage);
			break;
		default:
			TaskOwner taskOwner = (TaskOwner) source;
			downstream.consume(taskOwner);
		}
	}
}

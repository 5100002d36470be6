/*
 * RunDependency subclass that adds nothing and builds its base from a LayoutRun.
 */
package unnamed;

public final class WidgetRunWrapper extends RunDependency
{
	public WidgetRunWrapper(LayoutRun run)
	{
		super(run);
	}
}

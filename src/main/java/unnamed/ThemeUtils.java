/*
 * Static helper that calls Resources.Theme.rebase on a given theme.
 */
package unnamed;

import android.content.res.Resources;

public abstract class ThemeUtils
{
	public static void rebaseTheme(Resources.Theme theme)
	{
		theme.rebase();
	}
}

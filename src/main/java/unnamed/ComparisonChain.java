/*
 * Defines a comparison chain in which each compare step returns a chain and result() yields the
 * final int. ACTIVE, LESS and GREATER are shared instances, and LESS and GREATER carry -1 and 1.
 */
package unnamed;

import java.util.Comparator;

public abstract class ComparisonChain {
	public static final ActiveComparisonChain ACTIVE = new ActiveComparisonChain();
	public static final InactiveComparisonChain LESS = new InactiveComparisonChain(-1);

	public static final InactiveComparisonChain GREATER = new InactiveComparisonChain(1);

	public abstract ComparisonChain compare(int i, int i2);

	public abstract ComparisonChain compare(Object obj, Object obj2, Comparator comparator);

	public abstract ComparisonChain c(boolean z, boolean z2);

	public abstract ComparisonChain d(boolean z, boolean z2);

	public abstract int result();
}

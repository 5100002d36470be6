/*
 * Collects non-null elements into a growable Object array whose starting capacity is four.
 * ensureCapacity either grows the array or, when sharedArray is set, clones it first, so writes
 * always land in a private copy. addAll bulk-copies from an ImmutableListView and adds other lists
 * one element at a time.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableCollectionBuilder extends ActivityLauncherBase {
	public boolean sharedArray;
	public Object[] elements;
	public int size;

	public ImmutableCollectionBuilder() {
		super();
		Checks.checkPositive(4, "initialCapacity");
		elements = new Object[4];
		size = 0;
	}

	public void add(Object element) {
		addUnchecked(element);
	}

	public final ImmutableCollectionBuilder addAll(List list) {
		if (list instanceof Collection) {
			ensureCapacity(this.size + list.size());
			if (list instanceof ImmutableListView) {
				ImmutableListView listView = (ImmutableListView) list;
				// Capacity for size plus the list's size was ensured above, and copyInto returns
				// the new size.
				this.size = listView.copyInto(this.size, this.elements);
				return this;
			}
		}
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			addElement(iterator.next());
		}
		return this;
	}

	public void appendAll(ImmutableArray array) {
		addAll(array);
	}

	public final void addUnchecked(Object object) {
		// A null element fails here, before capacity or size change.
		Objects.requireNonNull(object);
		ensureCapacity(this.size + 1);
		this.elements[this.size++] = object;
	}

	public final void ensureCapacity(int n) {
		if (this.elements.length < n) {
			// expandCapacity picks the new length from the current length and the required n; the
			// fresh copy is private, so sharedArray clears.
			this.elements = Arrays.copyOf(this.elements, ActivityLauncherBase.expandCapacity(this.elements.length, n));
			this.sharedArray = false;
		} else if (this.sharedArray) {
			this.elements = this.elements.clone();
			this.sharedArray = false;
		}
	}
}

/*
 * Margin layout parameters for a view's children, adding an int gravity and an int flags field.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Only the width/height constructor sets gravity to -1 and layoutFlags to 0; the other
 * constructors leave both at 0.
 */
public final class ChildLayoutParams extends ViewGroup.MarginLayoutParams{public int gravity;public int layoutFlags;public ChildLayoutParams(Context c,AttributeSet a){super(c,a);}public ChildLayoutParams(ViewGroup.LayoutParams p){super(p);}public ChildLayoutParams(int w,int h){super(w,h);gravity=-1;layoutFlags=0;}public ChildLayoutParams(ViewGroup.MarginLayoutParams p){super(p);}
}

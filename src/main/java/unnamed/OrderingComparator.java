package unnamed;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class OrderingComparator implements Comparator {

    public final int kind;
    public final Object extra;

    public OrderingComparator(int kind, Object extra) {
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final int compare(Object p1, Object p2) {
        switch (kind) {
            case 0:
                CardRenderHelper helper1 = (CardRenderHelper) p1;
                CardRenderHelper helper2 = (CardRenderHelper) p2;
                return helper1.order - helper2.order;

            case 1:
                int[] pair1 = (int[]) p1;
                int[] pair2 = (int[]) p2;
                return pair1[0] - pair2[0];

            default:
                // Boolean order puts false before true, so unchecked buttons come first: a checked
                // button compared with an unchecked one gives 1 and sorts later. Ties fall to
                // pressed state, then to the button's child index in the group.
                MaterialButton button1 = (MaterialButton) p1;
                MaterialButton button2 = (MaterialButton) p2;
                int compare = Boolean.valueOf(button1.isChecked()).compareTo(Boolean.valueOf(button2.isChecked()));
                if (compare == 0) {
                    compare = Boolean.valueOf(button1.isPressed()).compareTo(Boolean.valueOf(button2.isPressed()));
                    if (compare == 0) {
                        ViewGroup group = (MaterialButtonToggleGroup) extra;
                        int idx1 = group.indexOfChild(button1);
                        int idx2 = group.indexOfChild(button2);
                        compare = Integer.valueOf(idx1).compareTo(Integer.valueOf(idx2));
                    }
                }
                return compare;
        }
    }
}

/*
 * Holds a title, an item list and two scale values, all mutable.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemHolder {
    public String title = null;
    public final ArrayList items = new ArrayList();
    public float scaleX = 0.0F;
    public float scaleY = 0.0F;
}

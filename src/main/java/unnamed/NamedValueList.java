/*
 * Renders a chain of LicenseManager nodes as name{key=value, ...}. The head node is a sentinel,
 * and tail starts out at it. A node with a null key prints only its value.
 */
package unnamed;

import java.util.Arrays;

public final class NamedValueList {
    public final String name;
    public final LicenseManager head;
    public LicenseManager tail;

    public NamedValueList(String name) {
        this.head = new LicenseManager();
        this.tail = head;
        this.name = name;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(32);

        builder.append(name);
        builder.append('{');

        // Starts after the sentinel, so a list with no nodes prints as name{}.
        LicenseManager node = (LicenseManager) head.next;
        String separator = "";

        while (node != null) {
            Object value = node.value;
            builder.append(separator);
            String key = (String) node.key;

            if (key != null) {
                builder.append(key);
                builder.append('=');
            }

            if (value == null || !value.getClass().isArray()) {
                builder.append(value);
            } else {
                // Drop the brackets added by wrapping the array in an Object[]
                String arrayString = Arrays.deepToString(new Object[] { value });
                // For an int[] {1, 2}, deepToString of the wrapper gives "[[1, 2]]" and this slice
                // keeps "[1, 2]". Nested arrays are expanded as well.
                builder.append(arrayString, 1, arrayString.length() - 1);
            }

            node = (LicenseManager) node.next;
            separator = ", ";
        }

        builder.append('}');
        return builder.toString();
    }
}

/*
 * Function whose result depends on mode: mode 0 ignores the input and returns source; any other
 * mode treats source as a HelpTopic and returns the Double its value map holds for the input.
 */
package unnamed;

import java.util.function.Function;

public final class ValueMapper implements Function {
    public final int mode;
    public final Object source;

    public ValueMapper(int mode, Object source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        Object obj2 = this.source;
        switch (i) {
            case 0:
                return obj2;
            default:
                return (Double) ((HelpTopic) obj2).getValueMap().get(obj);
        }
    }
}

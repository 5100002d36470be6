/*
 * Abstract base that makes its subclasses both ValueContract and Serializable, with only a
 * no-argument constructor.
 */
package unnamed;

import java.io.Serializable;

public abstract class SerializableBase implements ValueContract, Serializable {
    public SerializableBase() {
    }
}

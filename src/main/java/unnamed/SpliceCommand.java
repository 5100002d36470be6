/*
 * Base for SCTE-35 splice commands that leaves the parcel and payload hooks empty: nothing is
 * written, no descriptor or payload is returned, and toString names the concrete subclass.
 */
package unnamed;

public abstract class SpliceCommand implements SpliceCommandBase {
    @Override
    public final void writeToBuffer(ParcelBuffer parcel) {
    }
    
    @Override
    public final Format getDescriptor() {
        return null;
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        return "SCTE-35 splice command: type=".concat(getClass().getSimpleName());
    }
    
    @Override
    public final byte[] getPayload() {
        return null;
    }
}

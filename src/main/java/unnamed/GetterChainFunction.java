/*
 * Maps any input, which it ignores, to the future returned by the owner service's load.
 */
package unnamed;

public final class GetterChainFunction implements ValueMapper {
    public final Source owner;

    public GetterChainFunction(Source source) {
        this.owner = source;
    }

    @Override
    public ListenableFutureX apply(Object obj) {
        return this.owner.service.load();
    }
}

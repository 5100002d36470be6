/*
 * Builds a SessionRequest whose header carries version 2 and whose params come from the
 * CornerTreatment provider.
 */
package unnamed;

import java.util.Map;

public final class SessionRequestBuilder extends ActivityContract {
    public final CornerTreatment provider;
    public final int version;

    public SessionRequestBuilder(CornerTreatment provider) {
        this.provider = provider;
        this.version = 2;
    }

    /** Only an empty parameter map is accepted. */
    public final SessionRequest buildRequest() {
        Map map = this.provider.getParameters();
        RequestHeader header = new RequestHeader(this.version);
        SessionRequest request = new SessionRequest();
        // A non-empty map from the provider throws IllegalArgumentException, so every built
        // request has no parameters.
        if (!map.isEmpty()) {
            throw new IllegalArgumentException();
        }
        request.params = map;
        request.header = header;
        return request;
    }
}

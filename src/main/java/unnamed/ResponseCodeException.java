/*
 * A dg0 for an HTTP response code that keeps the code and headers; wy0.y builds its message from
 * "Response code: " and the code, and the fixed value 2004 is passed on.
 */
package unnamed;

import java.util.Map;

public final class ResponseCodeException extends dg0 {
      public final int responseCode;
      public final Map headers;

      public ResponseCodeException(int responseCode, ju cronetException, Map headers) {
          super(wy0.y("Response code: ", responseCode), cronetException, 2004);
          this.responseCode = responseCode;
          this.headers = headers;
      }
}

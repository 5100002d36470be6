/*
 * Wraps a host string in an SNIHostName for TLS server name indication; init does nothing.
 */
package unnamed;

import javax.net.ssl.SNIHostName;

public abstract class SniUtils {
  public static SNIHostName createSniHostName(String host) {
    return new SNIHostName(host);
  }

  public static void init() {}
}

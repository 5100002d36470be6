/*
 * Supplies a session Identifier and filters lists; SHARED_SESSION is a single static constant.
 */
package unnamed;

import java.util.List;

public interface SessionProvider {
    Identifier getSession();

    List filter(List list);

    Identifier SHARED_SESSION = new Identifier(new Object());
}

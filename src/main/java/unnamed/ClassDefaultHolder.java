/*
 * Pairs a Class with a default provider; each instance uses the shared
 * DefaultProviderImpl.INSTANCE, so only type differs.
 */
package unnamed;

public final class ClassDefaultHolder {
   public final Class type;
   public final DefaultProvider defaultProvider;

   public ClassDefaultHolder(Class clazz) {
      DefaultProviderImpl defaultProviderImpl = DefaultProviderImpl.INSTANCE;
      this.type = clazz;
      this.defaultProvider = defaultProviderImpl;
   }
}

/*
 * Records once, at construction, whether a CapabilityProvider and the shared CapabilityRegistry
 * offer certain capabilities, with mode choosing which lookups run.
 */
package unnamed;

public final class FeatureFlags {
   /**
    * Not final, unlike the primary flag, so it can be changed after construction.
    */
   public boolean hasSecondaryCapability;
   public final boolean hasPrimaryCapability;

   public FeatureFlags(CapabilityProvider capabilityProvider, int mode) {
       switch (mode) {
           // Mode 1 stores the FallbackCapability lookup in the primary flag and never consults
           // the registry.
           case 1:
               this.hasSecondaryCapability = false;
               this.hasPrimaryCapability = capabilityProvider.find(FallbackCapability.class) != null;
               break;
           default:
               this.hasPrimaryCapability = capabilityProvider.hasCapability(PrimaryCapability.class);
               this.hasSecondaryCapability = CapabilityRegistry.instance.find(SecondaryCapability.class) != null;
               break;
       }
   }
}

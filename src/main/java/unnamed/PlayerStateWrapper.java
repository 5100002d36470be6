/*
 * Adapts a ConfigConverter to several option-reading interfaces; the source is the only state
 * held. Each accessor forwards to getValueFor, getOptionValue or a Utils, MiscUtils or
 * CameraConfigs helper, passing this wrapper. Typed getters cast the Object they get back, so a
 * value of another type throws ClassCastException. The int getters unbox, which throws
 * NullPointerException when the value is null.
 */
package unnamed;

import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PlayerStateWrapper implements ConfigBase, ei0, PlayerHost {
   public final ConfigConverter source;

   public PlayerStateWrapper(ConfigConverter source) {
      this.source = source;
   }

   @Override
   public Size getSurfaceSize() {
      // Optional lookups pass null as the fallback; getIndex, getRetryCount and getMaxCount pass
      // -1, 0 and 0 instead.
      return (Size) this.getValueFor(ei0.SURFACE_SIZE, null);
   }

   @Override
   public String getDisplayName() {
      // Reads NAME through getOptionValue with no fallback; getStringOption reads the same key
      // through getValueFor with the caller's fallback.
      return (String) this.getOptionValue(NamedConfig.NAME);
   }

   @Override
   public boolean isActive() {
      // Reports whether PRIORITY is present, the same key getPriority unboxes.
      return this.hasOption(ei0.PRIORITY);
   }

   @Override
   public OptionLevel getOption(ConfigOption option) {
      return Utils.getConfigOption(this, option);
   }

   @Override
   public String getStringOption(String fallback) {
      return (String) getValueFor(NamedConfig.NAME, fallback);
   }

   @Override
   public boolean isReady() {
      return Utils.isSecondaryFeatureEnabled(this);
   }

   @Override
   public Size getBufferSize() {
      return (Size) this.getValueFor(ei0.BUFFER_SIZE, null);
   }

   @Override
   public List getItems() {
      return (List) this.getValueFor(ei0.ITEMS, null);
   }

   @Override
   public int getPriority() {
      return (Integer)this.getOptionValue(ei0.PRIORITY);
   }

   @Override
   public gb1 getState() {
      // Same STATE key as getDefaultState, but read without a fallback; getDefaultState uses
      // getValueFor with null.
      return (gb1) this.getOptionValue(ei0.STATE);
   }

   @Override
   public OptionSource getSource() {
      return this.source;
   }

   @Override
   public Range getRange() {
      return (Range) this.getValueFor(ConfigBase.RANGE, null);
   }

   @Override
   public int getCount() {
      // Calls Utils.getOptionValue directly, the same helper that getOptionValue below forwards
      // to.
      return (Integer)Utils.getOptionValue(this, ConfigKeys.COUNT);
   }

   @Override
   public int getIndex() {
      return (Integer) this.getValueFor(ei0.INDEX, Integer.valueOf(-1));
   }

   @Override
   public Object getValueFor(ConfigOption option, Object fallback) {
      // Every getter here that passes a fallback goes through this method to Utils.putOptionValue.
      return Utils.putOptionValue(this, option, fallback);
   }

   @Override
   public vk getTrack() {
      return (vk) this.getValueFor(ConfigBase.TRACK, null);
   }

   @Override
   public int getRetryCount() {
      return (Integer) this.getValueFor(ei0.RETRY_COUNT, Integer.valueOf(0));
   }

   @Override
   public void setCallback(ConfigCallback callback) {
      Utils.removeCallback(this, callback);
   }

   @Override
   public boolean hasOption(ConfigOption option) {
      return Utils.hasMetadata(this, option);
   }

   @Override
   public int getFlags() {
      return Utils.getIntOption(this);
   }

   @Override
   public int getMaxCount() {
      return (Integer) this.getValueFor(ei0.MAX_COUNT, Integer.valueOf(0));
   }

   @Override
   public Size getMaxSize() {
      return (Size) this.getValueFor(ei0.MAX_SIZE, null);
   }

   @Override
   public my1 getConfigSnapshot() {
      return Utils.getExtraValue(this);
   }

   @Override
   public Set getKeys() {
      return Utils.getAllOptions(this);
   }

   @Override
   public boolean isEmpty() {
      return Utils.isFeatureEnabled(this);
   }

   @Override
   public Object getOptionValue(ConfigOption option) {
      return Utils.getOptionValue(this, option);
   }

   @Override
   public int getChannelCount() {
      return (Integer)this.getOptionValue(ConfigBase.CHANNEL_COUNT);
   }

   @Override
   public SessionWrapper getSession() {
      return (SessionWrapper) this.getValueFor(ConfigBase.SESSION, null);
   }

   @Override
   public void flush() {
      // Only hands the CALLBACK value, fetched with a null fallback, to MiscUtils.checkIsNull.
      MiscUtils.checkIsNull(this.getValueFor(EventConfig.CALLBACK, null));
   }

   @Override
   public SinkWrapper getSink() {
      return (SinkWrapper) this.getValueFor(ConfigBase.SINK, null);
   }

   @Override
   public Set getOptionKeys(ConfigOption option) {
      return Utils.getOptionSet(this, option);
   }

   @Override
   public ArrayList copyList() {
      return CameraConfigs.copyTargetList(this);
   }

   @Override
   public gb1 getDefaultState() {
      return (gb1) this.getValueFor(ei0.STATE, null);
   }

   @Override
   public Object setOption(ConfigOption option, OptionLevel level) {
      return Utils.getOptionWithDefault(this, option, level);
   }

   @Override
   public n30 snapshot() {
      return MiscUtils.getDecoded(this);
   }

   @Override
   public TimerWrapper getTimer() {
      return (TimerWrapper) this.getValueFor(ConfigBase.TIMER, null);
   }
}

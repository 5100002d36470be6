/*
 * Gathers helpers around option-based configuration objects. Many methods forward one lookup,
 * removal or priority query to a host's getConfig() or to a ConfigBase, then cast the result.
 * mergeOptions with mergeOption, and mergeProperties with mergeInto, combine two option sources in
 * a MutableOptions: the second argument seeds the builder, each option of the first overrides it,
 * and a selector or resolution strategy is merged field by field. writeProfile reads a baseline
 * profile from the app's assets, re-encodes it for the writer's desired version and copies it into
 * the package's profile file. It reports each outcome to a ProfileDiagnostics and uses a stamp
 * file to skip an unchanged install.
 */
package unnamed;

// Not compiled (outside the build). Methods taken from Utils, ConversionUtils, MiscUtils and MivoTroUtil:
// copies of CameraX Config internals (ReadableConfig/MutableOptionsBundle option lookups and
// ResolutionSelector/DynamicRange merging) and two list helpers of unknown origin
// (enqueueRequest, addBatch). Nothing in the build calls them and CameraX is not served.
final class UtilsLibraryCopies {

    // From Utils.java
    /**
     * Wraps seqId, item and ts in a new entry and adds it to queue.
     *
     * @param seqId   int value for the new entry
     * @param item    the object to wrap
     * @param ts      long value for the new entry
     * @param queue   the batch to add to
     */
    public static void enqueueRequest(int seqId, RequestPayload item, long ts, RequestBatch queue) {
        queue.add(new RequestEntry(seqId, item, ts));
    }

    /**
     * Returns true if the given key exists in the host's config.
     */
    public static boolean hasMetadata(PlayerHost host, ConfigOption key) {
        return host.getConfig().containsOption(key);
    }

    /**
     * Removes the given entry from the host's config.
     */
    public static void removeCallback(PlayerHost host, ConfigEntry entry) {
        host.getConfig().remove(entry);
    }

    /**
     * Returns the preview mode stored in the config.
     */
    public static PreviewMode getExtraValue(ConfigBase config) {
        // The stored value is cast to PreviewMode, so another type there throws
        // ClassCastException; the lookup is given no default.
        return (PreviewMode) config.retrieveOption(ConfigBase.PREVIEW_MODE_OPTION);
    }

    /**
     * Returns the priority of the given key in the host's config.
     */
    public static OptionPriority getConfigOption(PlayerHost host, ConfigOption key) {
        return host.getConfig().getOptionPriority(key);
    }

    /**
     * Returns the set of priorities of the given key in the host's config.
     */
    public static Set getOptionSet(PlayerHost host, ConfigOption key) {
        return host.getConfig().getPriorities(key);
    }

    /**
     * Returns an int config value, 0 when unset.
     */
    public static int getIntOption(ConfigBase config) {
        // The cast unboxes the lookup's result, so a null coming back from it throws
        // NullPointerException here.
        return (Integer) config.retrieveOptionOrDefault(ConfigBase.INT_OPTION, 0);
    }

    /**
     * An unset option means false; this and isSecondaryFeatureEnabled differ only in the option
     * key they read.
     */
    public static boolean isFeatureEnabled(ConfigBase config) {
        return (Boolean) config.retrieveOptionOrDefault(ConfigBase.FEATURE_OPTION, Boolean.FALSE);
    }

    public static boolean isSecondaryFeatureEnabled(ConfigBase config) {
        return (Boolean) config.retrieveOptionOrDefault(ConfigBase.SECONDARY_FEATURE_OPTION, Boolean.FALSE);
    }

    public static Set getAllOptions(PlayerHost host) {
        return host.getConfig().listOptions();
    }

    public static Object getOptionValue(PlayerHost host, ConfigOption key) {
        return host.getConfig().retrieveOption(key);
    }

    /**
     * Forwards to retrieveOptionOrDefault, with value given as the fallback for a missing key.
     */
    public static Object putOptionValue(PlayerHost host, ConfigOption key, Object value) {
        return host.getConfig().retrieveOptionOrDefault(key, value);
    }

    public static Object getOptionWithDefault(PlayerHost host, ConfigOption key, OptionPriority priority) {
        return host.getConfig().retrieveOptionWithPriority(key, priority);
    }

    /**
     * Adds child to parent and returns a fresh empty batch.
     *
     * @param parent the list to add to
     * @param child  the batch to add
     * @return a new, empty batch
     */
    public static RequestBatch addBatch(ArrayList parent, RequestBatch child) {
        // The child is added by reference, so further changes to it still show in parent; the
        // returned batch is a new, separate one.
        parent.add(child);
        return new RequestBatch();
    }

    // From ConversionUtils.java
    public static InputRange getCaptureOptions(UseCaseSettings settings) {
        // requireNonNull turns a null lookup result into a NullPointerException here rather than
        // handing null to callers.
        InputRange range = (InputRange) settings.retrieveOrDefault(InputSettings.RANGE_OPTION, InputRange.DEFAULT);
        Objects.requireNonNull(range);
        return range;
    }

    /**
     * Both null gives EMPTY. Mind the argument order of the mergeOption call: resource1 here
     * becomes mergeOption's resource2, the overriding side, and resource2 becomes its base, so for
     * a key in both, resource1's value and priority win.
     */
    public static UseCaseConverter mergeOptions(LoadedResource resource1, LoadedResource resource2) {
        if (resource1 == null && resource2 == null) {
            return UseCaseConverter.EMPTY;
        }
        MutableOptions builder;
        if (resource2 != null) {
            // Seeding from resource2 keeps the options that resource1 lacks, since the loop below
            // never visits them.
            builder = MutableOptions.from(resource2);
        } else {
            builder = MutableOptions.create();
        }
        if (resource1 != null) {
            for (OptionKey option : (Set<OptionKey>) resource1.listOptions()) {
                mergeOption(builder, resource2, resource1, option);
            }
        }
        return UseCaseConverter.of(builder);
    }

    public static void mergeOption(MutableOptions builder, LoadedResource resource1, LoadedResource resource2, OptionKey option) {
        // Only the selector option is merged by parts, and its priority comes from the overriding
        // resource2 even when the spec falls back to the base.
        if (Objects.equals(option, OutputSettings.SELECTOR_OPTION)) {
            SelectorSpec spec = (SelectorSpec) resource2.retrieveOrDefault(option, null);
            SelectorSpec baseSpec = (SelectorSpec) resource1.retrieveOrDefault(option, null);
            OptionPriority priority = resource2.getPriority(option);
            if (spec != null) {
                if (baseSpec != null) {
                    // Parts left unset fall back to the base selector
                    Strategy primary = spec.primary == null ? baseSpec.primary : spec.primary;
                    Strategy secondary = spec.secondary == null ? baseSpec.secondary : spec.secondary;
                    // A mode of 0 counts as unset: spec (null, S2, 0) over base (P1, S1, 3) gives
                    // (P1, S2, 3).
                    int mode = spec.mode == 0 ? baseSpec.mode : spec.mode;
                    spec = new SelectorSpec(primary, secondary, mode);
                }
            } else {
                spec = baseSpec;
            }
            builder.putWithPriority(option, priority, spec);
        } else {
            // Any other option takes resource2's value and priority, replacing what the builder
            // held for it.
            builder.putWithPriority(option, resource2.getPriority(option), resource2.retrieve(option));
        }
    }

    // From MiscUtils.java
    public static DynamicRange getDynamicRange(final ConfigBase configBase) {
        // The lookup is given DynamicRange.DEFAULT as its default, and a null result still fails
        // at requireNonNull.
        final DynamicRange dynamicRange = (DynamicRange)configBase.retrieveOption(ConfigKeys.DYNAMIC_RANGE, DynamicRange.DEFAULT);
        Objects.requireNonNull(dynamicRange);
        return dynamicRange;
    }

    /**
     * Works like mergeOptions: cameraRenderer2 seeds the builder, each option of cameraRenderer is
     * merged over it, and mergeInto receives the two swapped, so its cameraRenderer2 parameter is
     * the overriding side.
     */
    public static ConfigConverter mergeProperties(final CameraRenderer cameraRenderer, final CameraRenderer cameraRenderer2) {
        if (cameraRenderer == null && cameraRenderer2 == null) {
            return ConfigConverter.EMPTY;
        }
        MutableOptions mutableOptions;
        if (cameraRenderer2 != null) {
            mutableOptions = MutableOptions.from(cameraRenderer2);
        }
        else {
            mutableOptions = MutableOptions.create();
        }
        if (cameraRenderer != null) {
            for (final ConfigOption configOption : (Set<ConfigOption>)cameraRenderer.listOptions()) {
                mergeInto(mutableOptions, cameraRenderer2, cameraRenderer, configOption);
            }
        }
        return ConfigConverter.from(mutableOptions);
    }

    public static void mergeInto(final MutableOptions mutableOptions, final CameraRenderer cameraRenderer, final CameraRenderer cameraRenderer2, final ConfigOption configOption) {
        // Same rule as mergeOption, with fallback in place of secondary: a null primary or
        // fallback and a mode of 0 are taken from the base strategy, and the overriding side's
        // priority is kept.
        if (Objects.equals(configOption, OutputConfigKeys.RESOLUTION_STRATEGY)) {
            final ResolutionStrategy resolutionStrategy = (ResolutionStrategy)cameraRenderer2.retrieveOption(configOption, null);
            final ResolutionStrategy resolutionStrategy2 = (ResolutionStrategy)cameraRenderer.retrieveOption(configOption, null);
            final OptionPriority priority = cameraRenderer2.getOptionPriority(configOption);
            ResolutionStrategy resolutionStrategy3;
            if (resolutionStrategy != null) {
                if (resolutionStrategy2 != null) {
                    // unset parts of the first strategy are taken from the second
                    SelectionStrategy primary;
                    if ((primary = resolutionStrategy.primary) == null) {
                        primary = resolutionStrategy2.primary;
                    }
                    SelectionStrategy fallback;
                    if ((fallback = resolutionStrategy.fallback) == null) {
                        fallback = resolutionStrategy2.fallback;
                    }
                    int mode;
                    if ((mode = resolutionStrategy.mode) == 0) {
                        mode = resolutionStrategy2.mode;
                    }
                    resolutionStrategy3 = new ResolutionStrategy(primary, fallback, mode);
                }
                else {
                    resolutionStrategy3 = resolutionStrategy;
                }
            }
            else {
                resolutionStrategy3 = resolutionStrategy2;
            }
            mutableOptions.insertOption(configOption, priority, resolutionStrategy3);
        }
        else {
            mutableOptions.insertOption(configOption, cameraRenderer2.getOptionPriority(configOption), cameraRenderer2.getOptionValue(configOption));
        }
    }

    // From MivoTroUtil.java: a copy of androidx profileinstaller's internal profile writer; nothing calls it.
    // Copies the baseline profile from the APK assets to the current profile file.
    public static void writeProfile(Context context, TaskExecutor executor, ProfileDiagnostics diagnostics,
                                    boolean force) {
        // The application context supplies the package name and assets, and the APK file name
        // taken from sourceDir is handed to the ProfileWriter.
        Context appContext = context.getApplicationContext();
        String packageName = appContext.getPackageName();
        ApplicationInfo appInfo = appContext.getApplicationInfo();
        AssetManager assets = appContext.getAssets();
        String apkName = new File(appInfo.sourceDir).getName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // A package that cannot be found reports 7 with the error, records false through
            // ProfileVerification and stops before any file work.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException error) {
            diagnostics.onResult(7, error);
            ProfileVerification.write(context, false);
            return;
        }
        File filesDir = context.getFilesDir();
        // Unless forced, a stamp file holding a lastUpdateTime lets the method stop early,
        // reporting 2, when the installed package has the same lastUpdateTime.
        if (!force) {
            File stamp = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
            if (stamp.exists()) {
                boolean upToDate = false;
                try (DataInputStream in = new DataInputStream(new FileInputStream(stamp))) {
                    upToDate = in.readLong() == packageInfo.lastUpdateTime;
                } catch (IOException ignored) {
                    // an unreadable stamp means the profile is written again
                }
                if (upToDate) {
                    diagnostics.onResult(2, null);
                    ProfileVerification.write(context, false);
                    return;
                }
            }
        }
        // The target path is built from the package name under a fixed directory, ending in
        // <package>/primary.prof.
        File profileFile = new File(new File("/data/misc/profiles/cur/0", packageName), "primary.prof");
        ProfileWriter writer = new ProfileWriter(assets, executor, diagnostics, apkName, profileFile);
        byte[] desiredVersion = writer.desiredVersion;
        boolean written;
        // A null desiredVersion reports 3 with the SDK level, and an unwritable target reports 4;
        // either way nothing is read or copied.
        if (desiredVersion == null) {
            writer.result(3, Build.VERSION.SDK_INT);
            written = false;
        } else if (!profileFile.canWrite()) {
            writer.result(4, null);
            written = false;
        } else {
            // supportsAot must be true before the transcoding and copying steps below, which throw
            // otherwise.
            writer.supportsAot = true;
            byte[] profMagic = ProfileCodec.PROF_MAGIC;
            FileInputStream in;
            // Opening the asset can fail with 6 for a missing file or 7 for other I/O errors; in
            // then stays null and no profile is read.
            try {
                in = writer.openAsset(assets, "dexopt/baseline.prof");
            } catch (FileNotFoundException error) {
                diagnostics.onResult(6, error);
                in = null;
            } catch (IOException error) {
                diagnostics.onResult(7, error);
                in = null;
            }
            if (in != null) {
                DexProfile[] profile = null;
                try {
                    // The file starts with 4 magic bytes checked against PROF_MAGIC, then 4
                    // version bytes passed to readProfile. A mismatch throws and is reported as 8,
                    // and writer.profile is then set to null.
                    if (!Arrays.equals(profMagic, ProfileEncoding.readBytes(in, 4))) {
                        throw new IllegalStateException("Invalid magic");
                    }
                    profile = ProfileCodec.readProfile(in, ProfileEncoding.readBytes(in, 4), writer.apkName);
                } catch (IOException error) {
                    diagnostics.onResult(7, error);
                } catch (IllegalStateException error) {
                    diagnostics.onResult(8, error);
                } finally {
                    // The stream is closed whatever happens while reading, and a failure to close
                    // is reported rather than thrown.
                    try {
                        in.close();
                    } catch (IOException error) {
                        diagnostics.onResult(7, error);
                    }
                }
                writer.profile = profile;
            }
            DexProfile[] profile = writer.profile;
            int sdk = Build.VERSION.SDK_INT;
            // These releases also need the profile metadata.
            if (profile != null && (sdk == 24 || sdk == 25 || sdk == 31 || sdk == 32 || sdk == 33)) {
                // The metadata file is optional: a missing one reports 9 and keeps the profile
                // read from baseline.prof, while a bad magic reports 8 and clears the profile so
                // nothing is written.
                try (FileInputStream metaIn = writer.openAsset(assets, "dexopt/baseline.profm")) {
                    if (metaIn != null) {
                        if (!Arrays.equals(ProfileCodec.PROFM_MAGIC, ProfileEncoding.readBytes(metaIn, 4))) {
                            throw new IllegalStateException("Invalid magic");
                        }
                        writer.profile = ProfileCodec.readMeta(metaIn, ProfileEncoding.readBytes(metaIn, 4),
                                desiredVersion, profile);
                    }
                } catch (FileNotFoundException error) {
                    diagnostics.onResult(9, error);
                } catch (IOException error) {
                    diagnostics.onResult(7, error);
                } catch (IllegalStateException error) {
                    writer.profile = null;
                    diagnostics.onResult(8, error);
                }
            }
            ProfileDiagnostics writerDiagnostics = writer.diagnostics;
            DexProfile[] loaded = writer.profile;
            // Transcoding writes PROF_MAGIC, the desired version and the body into memory. If
            // writeBody returns false, 5 is reported and transcodedProfile stays null. The parsed
            // profile is cleared afterwards either way.
            if (loaded != null) {
                byte[] version = writer.desiredVersion;
                if (version != null) {
                    if (!writer.supportsAot) {
                        throw new IllegalStateException("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                    }
                    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        out.write(profMagic);
                        out.write(version);
                        if (!ProfileCodec.writeBody(out, version, loaded)) {
                            writerDiagnostics.onResult(5, null);
                        } else {
                            writer.transcodedProfile = out.toByteArray();
                        }
                    } catch (IOException error) {
                        writerDiagnostics.onResult(7, error);
                    } catch (IllegalStateException error) {
                        writerDiagnostics.onResult(8, error);
                    }
                    writer.profile = null;
                }
            }
            byte[] transcoded = writer.transcodedProfile;
            boolean success = false;
            if (transcoded != null) {
                if (!writer.supportsAot) {
                    throw new IllegalStateException("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                }
                try {
                    // Copies in 512-byte chunks until read returns no more data. Result 1 is
                    // reported before the streams close, but success is set only after both close,
                    // so a close failure reports 7 and leaves success false.
                    try (InputStream source = new ByteArrayInputStream(transcoded);
                         OutputStream target = new FileOutputStream(writer.profileFile)) {
                        byte[] buffer = new byte[512];
                        int read;
                        while ((read = source.read(buffer)) > 0) {
                            target.write(buffer, 0, read);
                        }
                        writer.result(1, null);
                    }
                    success = true;
                } catch (FileNotFoundException error) {
                    writer.result(6, error);
                } catch (IOException error) {
                    writer.result(7, error);
                } finally {
                    // Both buffers are released even when the copy fails.
                    writer.transcodedProfile = null;
                    writer.profile = null;
                }
            }
            // The stamp is written only after a successful copy, so a later unforced call can skip
            // the work.
            if (success) {
                writeProfileStamp(packageInfo, filesDir);
            }
            // The flag given to ProfileVerification is true only when the copy succeeded and force
            // was set.
            written = success && force;
        }
        ProfileVerification.write(context, written);
    }
}

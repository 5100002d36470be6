/*
 * Media source for a single URI. The constructor builds a vr0 media item from localConfig, a va0
 * format from its fields, an mu request for the URI and one af1 timeline. k stores the transfer
 * listener and publishes that timeline through l. a creates an ef1 period from the shared request,
 * format and factory, and m stops that period's loader. g returns the built item, and i and o do
 * nothing.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SingleUriMediaSource extends ke {
    public final hu dataSourceFactory;
    public final ca drmManager;
    public final vr0 mediaItem;
    public final boolean isLive;
    public final long durationUs;
    public final va0 format;
    public final mu dataSpec;
    public bs1 transferListener;
    public final af1 singlePeriodTimeline;

    public SingleUriMediaSource(
            String id,
            rr0 localConfig,
            hu dataSourceFactory,
            ca drmSessionManager,
            boolean isLive,
            f40 drmProvider) {
        this.dataSourceFactory = dataSourceFactory;
        // -9223372036854775807L is Long.MIN_VALUE + 1; the same value is passed unchanged to each
        // ef1, to the pr0 and to the timeline.
        this.durationUs = -9223372036854775807L;
        this.drmManager = drmSessionManager;
        this.isLive = isLive;
        ir0 playbackConfigBuilder = new ir0();
        lr0 drmBuilder = new lr0();
        List emptyList = Collections.emptyList();
        q71 of = q71.P;
        nr0 immutableList2 = new nr0();
        qr0 mediaItem = qr0.d;
        // uri is Uri.EMPTY, not null, so localConfig2 below is always built.
        Uri uri = Uri.EMPTY;
        String mediaId = localConfig.a.toString();
        // getClass throws NullPointerException if mediaId is null.
        mediaId.getClass();
        ni0 from = ni0.i(ni0.n(localConfig));
        Uri uri2 = drmBuilder.b;
        UUID uuid = drmBuilder.a;
        // The check passed to ao0.l holds when drmBuilder has no b or has an a; an mr0 is built
        // only when a is set.
        ao0.l(uri2 == null || uuid != null);
        pr0 localConfig2 = uri != null ? new pr0(uri, null, (uuid != null ? new mr0(drmBuilder) : null), emptyList, null, from, drmProvider, -9223372036854775807L) : null;
        or0 immutableList = new or0(immutableList2);
        vr0 item = new vr0(mediaId, new kr0(playbackConfigBuilder), localConfig2, immutableList, bs0.G, mediaItem);
        this.mediaItem = item;
        ua0 builder = new ua0();
        String str = localConfig.b;
        // A null mime type falls back to "text/x-unknown" before fv0.k is applied.
        builder.l = fv0.k(str == null ? "text/x-unknown" : str);
        builder.d = localConfig.c;
        builder.e = localConfig.d;
        builder.f = localConfig.e;
        builder.b = localConfig.f;
        String str2 = localConfig.g;
        // localConfig.g becomes the format's a field, and the id argument is used only when g is
        // null.
        builder.a = str2 == null ? id : str2;
        this.format = new va0(builder);
        Map emptyMap = Collections.emptyMap();
        Uri uri3 = localConfig.a;
        ao0.n(uri3, "The uri must be set.");
        // The request uses the URI checked just above and an empty header map.
        this.dataSpec = new mu(uri3, 0L, 1, null, emptyMap, 0L, -1L, null, 1, null);
        // The timeline is built once and reused by every call to k.
        this.singlePeriodTimeline = new af1(-9223372036854775807L, true, false, item);
    }

    @Override
    public final vr0 g() {
        return this.mediaItem;
    }

    @Override
    public final void i() {
    }

    @Override
    public final void k(bs1 transferListener) {
        // a reads transferListener, so periods created before k get null.
        this.transferListener = transferListener;
        l(this.singlePeriodTimeline);
    }

    @Override
    public final void o() {
    }

    @Override
    public final gs0 a(ns0 id, zu allocator, long startPositionUs) {
        // Each period gets the same dataSpec, format and durationUs, plus a new m70 over this.c.N
        // (cast to CopyOnWriteArrayList) and the period id; allocator and startPositionUs are not
        // used.
        return new ef1(this.dataSpec, this.dataSourceFactory, this.transferListener, this.format, this.durationUs, this.drmManager, new m70((CopyOnWriteArrayList) this.c.N, 0, id), this.isLive);
    }

    @Override
    public final void m(gs0 mediaPeriod) {
        // mediaPeriod must be an ef1; if its loader has a task b, that task gets a(true) before
        // loader.a is shut down.
        an0 loader = ((ef1) mediaPeriod).T;
        wm0 loadTask = loader.b;
        if (loadTask != null) {
            loadTask.a(true);
        }
        loader.a.shutdown();
    }
}

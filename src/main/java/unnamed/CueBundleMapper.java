/*
 * Converts cues to and from Bundles and reads single fields from media and timing objects, with
 * kind, fixed at construction, choosing the behavior. In apply, kind 7 writes a qt into a Bundle,
 * kind 6 rebuilds a qt from those keys, kinds 2 to 4 and the default read one field, and kind 1
 * maps a snapshot's groups through a new kind 2 instance. accept does the same thing for every
 * kind.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * A tagged adapter shared by two function interfaces.
 * <p>
 * The constructor's {@code kind} integer selects which mapping {@link #apply}
 * performs and which branch {@link #accept} takes.
 */
public final class CueBundleMapper implements im0, Consumer2 {

  // Identifies which function behavior this adapter instance dispatches to.
  public final int kind;

  /**
   * Only kind is stored; the three source arguments are not kept, so both constructors behave
   * alike for the same kind.
   */
  public CueBundleMapper(ColumnSource columnSource, TimeSource timeSource, ZoneSource zoneSource, int kind) {
    this.kind = kind;
  }

  public CueBundleMapper(int kind) {
    this.kind = kind;
  }

  /**
   * Each kind casts input to one fixed type, so passing another type throws ClassCastException;
   * kinds outside 0 to 7 fall to the default branch.
   */
  @Override
  // Dispatcher for all function calls. Branches on {@code kind} to decide
  // which concrete behavior to execute. Returned as Object; the caller
  // casts according to usage context.
  public Object apply(Object input) {
    switch (kind) {
      case 0:
        CueSource src = (CueSource) input;
        CueBuilder builder = new CueBuilder(src);
        return builder;

      case 1:
        // Maps each group of the current snapshot through kind 2 and copies
        // the result into an immutable list.
        ReadWrapper up = (ReadWrapper) input;
        ImmutableLists groups = up.current().groups;
        CueBundleMapper mr = new CueBundleMapper(2);
        // The wrapper class is picked by whether groups implements RandomAccess; either wrapper is
        // given the kind 2 mapper and groups before Adapters.copyOf.
        return Adapters.copyOf(groups instanceof RandomAccess
            ? new MappedRandomAccessList(mr, groups)
            : new MappedSequentialList(mr, groups));

      case 2:
        // Projection utility: extract the group of an entry.
        MediaInfo md = (MediaInfo) input;
        MediaKeys ms = MediaKeys.DEFAULT;
        return md.group;
      case 3:
        // Extract the start value.
        TimeState t0 = (TimeState) input;
        TimeKey tk0 = PlaybackConfig2.KEY;
        return t0.start;
      case 4:
        // Extract the end value.
        TimeState t1 = (TimeState) input;
        TimeKey tk1 = PlaybackConfig2.KEY;
        return t1.end;
      case 5:
        // Identity mapping.
        jr1 md2 = (jr1) input;
        return md2;

      case 6:
        // Kind 6 reads the keys that kind 7 writes, plus a parcelable bitmap under qt.v; every key
        // is optional and a missing one yields a fixed fallback.
        Bundle b = (Bundle) input;
        CharSequence text = b.getCharSequence(qt.r);
        // With no text under qt.r, spans are not read and the cue is built with null text.
        if (text != null) {
          ArrayList<Bundle> spans = b.getParcelableArrayList(qt.s);
          if (spans != null) {
            // Spans are set on the SpannableString, which replaces text so the returned cue
            // carries them.
            SpannableString spannedText = SpannableString.valueOf(text);
            text = spannedText;
            for (Bundle span : spans) {
              int start = span.getInt(SpanKeys.FIELD_START);
              int end = span.getInt(SpanKeys.FIELD_END);
              int flags = span.getInt(SpanKeys.FIELD_FLAGS);
              // A span without a type key reads as -1 and is skipped by the default branch.
              int type = span.getInt(SpanKeys.FIELD_TYPE, -1);
              BaseBundle spanData = span.getBundle(SpanKeys.FIELD_PARAMS);

              Object span1;
              switch (type) {
                case 1:
                  // getClass on a missing params bundle throws NullPointerException instead of
                  // building a span with absent fields.
                  spanData.getClass();
                  span1 = new LabeledIndex(
                      Objects.requireNonNull(spanData.getString(LabeledIndex.FIELD_LABEL)),
                      spanData.getInt(LabeledIndex.FIELD_INDEX));
                  break;
                case 2:
                  spanData.getClass();
                  span1 = new ColorSpan(
                      spanData.getInt(ColorSpan.FIELD_SHAPE),
                      spanData.getInt(ColorSpan.FIELD_FILL),
                      spanData.getInt(ColorSpan.FIELD_POSITION));
                  break;
                case 3:
                  // Type 3 carries no params, matching the null params bundle kind 7 writes for
                  // it.
                  span1 = new EmptyComponent();
                  break;
                default:
                  continue; // Unknown span type, skip
              }
              // Start, end and flags are applied as stored; setSpan rejects a range outside the
              // text by throwing.
              spannedText.setSpan(span1, start, end, flags);
            }
          }
        }

        Layout.Alignment textAlignment = (Layout.Alignment) b.getSerializable(qt.t);
        textAlignment = textAlignment != null ? textAlignment : null;
        Layout.Alignment multiRowAlignment = (Layout.Alignment) b.getSerializable(qt.u);
        multiRowAlignment = multiRowAlignment != null ? multiRowAlignment : null;

        // A parcelable bitmap under qt.v wins; otherwise encoded bytes under qt.w are decoded, and
        // undecodable bytes leave bitmap null.
        Bitmap bitmap = (Bitmap) b.getParcelable(qt.v);
        if (bitmap == null) {
          byte[] bitmapBytes = b.getByteArray(qt.w);
          if (bitmapBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
          }
        }

        // Both keys of a pair must be present, else both values stay unset.
        float size;
        int sizeType;
        if (b.containsKey(qt.x) && b.containsKey(qt.y)) {
          size = b.getFloat(qt.x);
          sizeType = b.getInt(qt.y);
        } else {
          size = -Float.MAX_VALUE;
          sizeType = Integer.MIN_VALUE;
        }

        int verticalType = b.containsKey(qt.z) ? b.getInt(qt.z) : Integer.MIN_VALUE;
        float line = b.containsKey(qt.A) ? b.getFloat(qt.A) : -Float.MAX_VALUE;
        int lineAnchor = b.containsKey(qt.B) ? b.getInt(qt.B) : Integer.MIN_VALUE;
        float position;
        int positionAnchor;
        // The position pair reads its float from qt.D and its int anchor from qt.C, the keys kind
        // 7 fills from cue.o and cue.n.
        if (b.containsKey(qt.D) && b.containsKey(qt.C)) {
          position = b.getFloat(qt.D);
          positionAnchor = b.getInt(qt.C);
        } else {
          position = -Float.MAX_VALUE;
          positionAnchor = Integer.MIN_VALUE;
        }
        float textSizeVertical = b.containsKey(qt.E) ? b.getFloat(qt.E) : -Float.MAX_VALUE;
        float size2 = b.containsKey(qt.F) ? b.getFloat(qt.F) : -Float.MAX_VALUE;
        int windowColor = b.containsKey(qt.G) ? b.getInt(qt.G) : Color.BLACK;
        // windowColorSet needs both a true flag under qt.H and a stored color; a true flag with no
        // qt.G gives false.
        boolean windowColorSet = b.getBoolean(qt.H, false) && b.containsKey(qt.G);
        int backgroundColor = b.containsKey(qt.I) ? b.getInt(qt.I) : Integer.MIN_VALUE;
        float strokeWidth = b.containsKey(qt.J) ? b.getFloat(qt.J) : 0f;

        return new qt(text, textAlignment, multiRowAlignment, bitmap, size, sizeType,
            verticalType, line, lineAnchor, positionAnchor, position, textSizeVertical, size2,
            windowColorSet, windowColor, backgroundColor, strokeWidth);
      case 7:
        // Cue to Bundle
        qt cue = (qt) input;
        // Kind 7 writes every field of the cue into a new Bundle that kind 6 can read back.
        Bundle bundle = new Bundle();

        CharSequence cueText = cue.a;
        if (cueText != null) {
          bundle.putCharSequence(qt.r, cueText);

          // Get the span data
          if (cueText instanceof Spanned) {
            Spanned cueSpanned = (Spanned) cueText;
            String type = SpanKeys.FIELD_START;
            ArrayList<Bundle> arrayList = new ArrayList<>();

            // Each of the three span classes is gathered over the whole text and tagged with the
            // type code, 1, 2 or 3, that kind 6 switches on.
            List<LabeledIndex> labeledindexSpans =
                Arrays.asList(
                    cueSpanned.getSpans(0, cueSpanned.length(), LabeledIndex.class));
            for (LabeledIndex rtl : labeledindexSpans) {
              Bundle rtlBundle = new Bundle();
              rtlBundle.putString(LabeledIndex.FIELD_LABEL, rtl.label);
              rtlBundle.putInt(LabeledIndex.FIELD_INDEX, rtl.index);

              arrayList.add(SpanKeys.bundleSpan(cueSpanned, rtl, 1, rtlBundle));
            }

            List<ColorSpan> colorSpans =
                Arrays.asList(cueSpanned.getSpans(0, cueSpanned.length(), ColorSpan.class));
            for (ColorSpan rbs : colorSpans) {
              Bundle rbsBundle = new Bundle();
              rbsBundle.putInt(ColorSpan.FIELD_SHAPE, rbs.shape);
              rbsBundle.putInt(ColorSpan.FIELD_FILL, rbs.fill);
              rbsBundle.putInt(ColorSpan.FIELD_POSITION, rbs.position);
              arrayList.add(SpanKeys.bundleSpan(cueSpanned, rbs, 2, rbsBundle));
            }

            EmptyComponent[] firstPrintableSpans =
                cueSpanned.getSpans(0, cueSpanned.length(), EmptyComponent.class);
            for (EmptyComponent tss : firstPrintableSpans) {
              arrayList.add(SpanKeys.bundleSpan(cueSpanned, tss, 3, null));
            }

            // qt.s is written only when at least one span was found, so kind 6 then leaves the
            // text unspanned.
            if (!arrayList.isEmpty()) {
              bundle.putParcelableArrayList(qt.s, arrayList);
            }
          }
        }

        // Scalar fields are written unconditionally, so fallback values such as Integer.MIN_VALUE
        // are stored as present keys and read back unchanged.
        bundle.putSerializable(qt.t, cue.b);
        bundle.putSerializable(qt.u, cue.c);
        bundle.putFloat(qt.x, cue.e);
        bundle.putInt(qt.y, cue.f);
        bundle.putInt(qt.z, cue.g);
        bundle.putFloat(qt.A, cue.h);
        bundle.putInt(qt.B, cue.i);
        bundle.putInt(qt.C, cue.n);
        bundle.putFloat(qt.D, cue.o);
        bundle.putFloat(qt.E, cue.j);
        bundle.putFloat(qt.F, cue.k);
        bundle.putBoolean(qt.H, cue.l);
        bundle.putInt(qt.G, cue.m);
        bundle.putInt(qt.I, cue.p);
        bundle.putFloat(qt.J, cue.q);

        Bitmap cueBitmap = cue.d;
        if (cueBitmap != null) {
          ByteArrayOutputStream bitmapBytes = new ByteArrayOutputStream();
          // PNG is lossless, so the quality argument 0 does not reduce the image; the boolean
          // result of compress is passed to ao0.l.
          ao0.l(cueBitmap.compress(Bitmap.CompressFormat.PNG, 0, bitmapBytes));
          bundle.putByteArray(qt.w, bitmapBytes.toByteArray());
        }

        return bundle;
      default:
        // Start value, with an unset value read as zero.
        TimeState frameTimeState = (TimeState) input;
        TimeBase frameTimeBase = Constants.BASE;
        long frameTime = frameTimeState.start;
        // Example: a start of 5000 returns 5000, while the sentinel -9223372036854775807 returns
        // 0L.
        return (frameTime == -9223372036854775807L) ? 0L : frameTime;
    }
  }

  /**
   * Every kind takes the same path: a non-Listener input throws ClassCastException and null throws
   * NullPointerException from getClass; nothing else happens.
   */
  @Override
  public void accept(Object input) {
    switch (kind) {
      case 0:
        Listener cl = (Listener) input;
        cl.getClass();
        break;
      case 1:
        Listener hp = (Listener) input;
        hp.getClass();

        break;
      default:
        Listener pl = (Listener) input;
        pl.getClass();
    }
  }
}

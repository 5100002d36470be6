/*
 * Groups static helpers that the app calls from Java and Kotlin: settings read from and written to
 * SharedPreferences, directional-focus geometry on rects, colour contrast, collection and index
 * checks, binary packing and lyric lead-in segments. Key mappings are stored as comma strings that
 * parseIntList reads and joinIntList writes, and both findControlForKeyCode and getKeyMapping go
 * through parseIntList. Colours flow from getContrastingPrimary through resolveColorAttrValue into
 * ensureContrast, which uses relativeLuminance and srgbToLinear. Search goes from matchWordKind
 * into indexOfWord, which compares text through stripAccent against a query in the form
 * normalizeForSearch produces. The one piece of shared mutable state is suppressLayoutAvailable,
 * which setSuppressLayout clears after its first failed call.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.opengl.Matrix
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.PathParser
import androidx.core.view.animation.PathInterpolatorCompat

import com.google.common.primitives.Ints
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

import com.mivotro.android.SettingsActivity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.AbstractCollection
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.SortedSet
import java.util.concurrent.Executor
import java.util.concurrent.Future

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow

object AppUtils {

    /**
     * Starts true and is set to false by setSuppressLayout the first time the suppressLayout call
     * throws NoSuchMethodError, so later calls on older platforms skip the attempt.
     */
    @JvmField
    var suppressLayoutAvailable = true

    /**
     * A single zero-length array that toObjectArray returns for every empty collection, so an
     * empty input allocates nothing.
     */
    @JvmField
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

    @JvmField
    val sharedFlags = BooleanArray(3)

    /**
     * Compares by size first and then containsAll, which is enough for two sets. A
     * NullPointerException or ClassCastException thrown by a set that rejects null or foreign
     * element types is treated as "not equal" and not passed on.
     */
    @JvmStatic
    fun setEquals(set: Set<*>, o: Any?): Boolean {
        return set === o || o is Set<*> && try {
            set.size == o.size && set.containsAll(o)
        } catch (e: NullPointerException) {
            false
        } catch (e: ClassCastException) {
            false
        }
    }

    /**
     * Returns the minimum map capacity that ensures that `expectedSize` elements can be
     * inserted without resizing the underlying hash table. Negative sizes are returned unchanged.
     */
    @JvmStatic
    fun newCapacity(expectedSize: Int): Int {
        if (expectedSize < 0) {
            return expectedSize
        }

        if (expectedSize < 3) {
            return expectedSize + 1
        }

        // Example: 12 gives (int)(12 / 0.75 + 1) = 17, and 2 gives 3 from the branch above. At
        // 2^30 or more the division could overflow an Int, so the result is capped at
        // Int.MAX_VALUE.
        return if (expectedSize < 0x40000000) {
            // 0.75 is the load factor.
            (expectedSize / 0.75f + 1.0f).toInt()
        } else Int.MAX_VALUE
    }

    /**
     * Measures how far apart the centres of two rects are on the axis across the direction of
     * travel. For FOCUS_DOWN, a source spanning x 0..100 and a dest spanning 40..60 have centres
     * 50 and 50, so the result is 0. Any other direction throws.
     */
    @JvmStatic
    fun getAlignedDistance(direction: Int, source: Rect, dest: Rect): Int {
        return when (direction) {
            FOCUS_DOWN, FOCUS_UP ->
                abs(
                    source.left + source.width() / 2 - (dest.left + dest.width() / 2)
                )
            FOCUS_LEFT, FOCUS_RIGHT ->
                abs(
                    source.top + source.height() / 2 - (dest.top + dest.height() / 2)
                )
            else -> throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Returns the first RemoteKeyAction, in enum order, whose stored mapping, or whose default
     * keyCodes when nothing is stored, contains keyCode. A stored mapping replaces the defaults
     * entirely and is not merged with them.
     */
    @JvmStatic
    fun findControlForKeyCode(context: Context, keyCode: Int): RemoteKeyAction? {
        // parseIntList leaves entries that fail to parse as 0, so a keyCode of 0 would otherwise
        // match those entries.
        if (keyCode == 0) return null
        val prefs = context.applicationContext.getSharedPreferences("controls_settings", Context.MODE_PRIVATE)
        for (action in RemoteKeyAction.values()) {
            val stored = prefs.getString("map_" + action.actionId, null)
            val codes = if (stored != null) parseIntList(stored) else action.keyCodes
            if (codes.any { it == keyCode }) return action
        }
        return null
    }

    @JvmStatic
    fun toArrayList(iterator: Iterator<*>): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        while (iterator.hasNext()) {
            list.add(iterator.next())
        }
        return list
    }

    // Parses comma-separated key codes; an entry that fails to parse stays 0.
    @JvmStatic
    fun parseIntList(stored: String): IntArray {
        if (stored.isEmpty()) return IntArray(0)
        // dropLastWhile removes only trailing empty parts: "19,20," gives ["19","20"], while
        // "19,,20" keeps the middle empty part, which later stays 0.
        val parts = stored.split(",").dropLastWhile { it.isEmpty() }
        val codes = IntArray(parts.size)
        var count = 0
        for (part in parts) {
            // The index advances before parsing, so a failed entry keeps its slot with the array's
            // initial 0 and is not skipped. Example: "19, x ,20" gives [19, 0, 20].
            val index = count++
            try {
                codes[index] = part.trim().toInt()
            } catch (e: NumberFormatException) {
            }
        }
        return if (count != parts.size) codes.copyOf(count) else codes
    }

    /**
     * Builds a phrase for a group of times that ends at the first line starting
     * at (or just before) the group's last time.
     */
    @JvmStatic
    fun findPeakWindow(allLineTimesInGroup: ArrayList<Double>, lines: ArrayList<LyricLine>): MidiTrack? {
        // The group's last time is the peak. The search takes the first line starting no earlier
        // than 1 ms before the peak and falls back to the last line. Example: times [1000, 2500]
        // with line starts [0, 3000] picks index 1 and gives MidiTrack(times, 3000.0, 1). An empty
        // lines list makes the fallback index -1, which buildSegments avoids by returning early.
        if (allLineTimesInGroup.isEmpty()) return null

        val peakTime = allLineTimesInGroup[allLineTimesInGroup.size - 1]
        var lineIndex = -1
        for (i in lines.indices) {
            if (lines[i].startMs >= peakTime - 1.0) {
                lineIndex = i
                break
            }
        }

        if (lineIndex == -1) {
            lineIndex = lines.size - 1
        }

        val lineEndTime = lines[lineIndex].startMs
        // When no line starts at or after the peak, the fallback last line starts before it, and
        // the group yields no segment.
        if (lineEndTime < peakTime) return null

        return MidiTrack(allLineTimesInGroup, lineEndTime, lineIndex)
    }

    /**
     * Lowercases the character first, then passes ASCII through unchanged. Only the listed Latin-1
     * accented letters are folded to their base letter, so 'É' becomes 'e', while 'ø' or 'ß' come
     * back only lowercased.
     */
    @JvmStatic
    fun stripAccent(ch: Char): Char {
        val lower = Character.toLowerCase(ch)
        if (lower < '\u0080') return lower
        return when (lower) {
            'à', 'á', 'â', 'ã', 'ä', 'å' -> 'a'
            'ç' -> 'c'
            'è', 'é', 'ê', 'ë' -> 'e'
            'ì', 'í', 'î', 'ï' -> 'i'
            'ñ' -> 'n'
            'ò', 'ó', 'ô', 'õ', 'ö' -> 'o'
            'ù', 'ú', 'û', 'ü' -> 'u'
            else -> lower
        }
    }

    /**
     * Builds a 15-byte little-endian record: the type byte 7, three 16-bit fields, a 32-bit int
     * and a 32-bit float.
     */
    @JvmStatic
    fun packParams7(p0: Int, p1: Int, p2: Int, p3: Int, o4: Float): ByteArray {
        // Type (1) + Params (2+2+2+4+4)
        val size = 1 + 2 * 3 + 4 + 4
        val buffer = ByteBuffer.allocate(size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(7.toByte())
        // Only the low 16 bits of each value survive. Example: 0x12345 is written as the bytes 45
        // 23.
        buffer.putShort((p0 and 0xFFFF).toShort())
        buffer.putShort((p1 and 0xFFFF).toShort())
        buffer.putShort((p2 and 0xFFFF).toShort())
        buffer.putInt(p3)
        buffer.putFloat(o4)
        return buffer.array()
    }

    /**
     * The caller's array is never changed. Either the same array comes back when state_checked is
     * already present, or a modified copy is returned. The first 0 found is replaced, so anything
     * after it stays as it was.
     */
    @JvmStatic
    fun addCheckedState(states: IntArray): IntArray {
        var count = 0
        while (count < states.size) {
            val state: Int = states[count]
            if (state == android.R.attr.state_checked) {
                // If the checked state is already present, return without modifying the array.
                return states
            }
            if (state == 0) {
                // If the empty state is present, replace with the checked state.
                return states.clone().apply { this[count] = android.R.attr.state_checked }
            }
            count++
        }
        // Add checked state to the end of the original array otherwise.
        return states.copyOf(states.size + 1).apply { set(states.size, android.R.attr.state_checked) }
    }

    /**
     * Builds a 19-byte little-endian record: type byte 10, four 16-bit values from p0, one 16-bit
     * p1, a 32-bit p2 and a 32-bit o3.
     */
    @JvmStatic
    fun packParams10(p0: IntArray, p1: Int, p2: Int, o3: Float): ByteArray {
        // Type (1) + Params (4*2 + 2 + 4 + 4)
        val size = 1 + 4 * 2 + 2 + 4 + 4
        val buffer = ByteBuffer.allocate(size)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(10.toByte())

        // Reads exactly p0[0..3]. A shorter array throws ArrayIndexOutOfBoundsException, and any
        // extra entries are ignored.
        for (i in 0 until 4) {
            buffer.putShort((p0[i] and 0xFFFF).toShort())
        }
        buffer.putShort((p1 and 0xFFFF).toShort())
        buffer.putInt(p2)
        buffer.putFloat(o3)
        return buffer.array()
    }

    /**
     * Sets the length of the whole set to the latest end time of any child, measured as startDelay
     * plus duration. Example: children (delay 100, duration 200) and (0, 250) give a 300 ms no-op
     * animator.
     */
    @JvmStatic
    fun playTogetherWithDuration(animatorSet: AnimatorSet, animators: ArrayList<Animator>) {
        var maxDuration: Long = 0
        for (i in 0 until animators.size) {
            val a = animators[i]
            maxDuration = kotlin.math.max(maxDuration, a.startDelay + a.duration)
        }

        // Use the max duration.
        val delayAnimator = ValueAnimator.ofInt(0, 0).apply { duration = maxDuration }
        // This inserts into the caller's list, so after the call the list holds one more element,
        // at index 0.
        animators.add(0, delayAnimator)
        animatorSet.playTogether(animators)
    }

    /**
     * translateM post-multiplies, so a point is first shifted by -0.5, then rotated about the z
     * axis, then shifted back. This rotates coordinates in the unit square about (0.5, 0.5) and
     * not about the origin.
     */
    @JvmStatic
    fun rotateAroundCenter(matrix: FloatArray, degree: Float) {
        Matrix.translateM(matrix, 0, .5f, .5f, 0f)
        Matrix.rotateM(matrix, 0, degree, 0f, 0f, 1f)
        Matrix.translateM(matrix, 0, -.5f, -.5f, 0f)
    }

    /**
     * Applied to a point, the steps give y → 0.5 - (y - 0.5) = 1 - y with x unchanged. Example: y
     * 0.2 becomes 0.8.
     */
    @JvmStatic
    fun flipVertically(matrix: FloatArray) {
        Matrix.translateM(matrix, 0, 0f, .5f, 0f)
        Matrix.scaleM(matrix, 0, 1f, -1f, 1f)
        Matrix.translateM(matrix, 0, -0f, -.5f, 0f)
    }

    /**
     * Prefers the android.R.id.content group under the view's root. Otherwise it uses the root
     * itself, but only when the root is a ViewGroup other than the view passed in. A null view
     * gives null.
     */
    @JvmStatic
    fun findContentRoot(view: View?): ViewGroup? {
        if (view == null) return null
        val rootView = view.rootView
        rootView.findViewById<ViewGroup>(android.R.id.content)?.let { return it }
        return if (rootView !== view && rootView is ViewGroup) rootView else null
    }

    @JvmStatic
    fun wrapRootGroup(view: View?): OverlayHolder? {
        return findContentRoot(view)?.let { OverlayHolder(it, 1) }
    }

    /**
     * Returns 0 when a match has no letter or digit before it in the whole text, and 1 when a
     * match follows a character that is neither alphanumeric nor an apostrophe. It returns 2 when
     * every match sits inside a word, and -1 for no match, a null text or an empty query. The
     * query must already be lowercase and without accents, as indexOfWord compares it directly.
     */
    @JvmStatic
    fun matchWordKind(text: String?, query: String): Int {
        if (text == null || query.isEmpty()) return -1
        var result = -1
        var searchFrom = 0
        while (true) {
            val end = indexOfWord(text, query, searchFrom, null)
            if (end < 0) break
            var startsWordBoundary = true
            // Checks every character before the match, not just the one before it. In "  ring",
            // only spaces precede the match, so it counts as the start of the text.
            for (i in 0 until end) {
                if (Character.isLetterOrDigit(text[i])) { startsWordBoundary = false; break }
            }
            if (startsWordBoundary) return 0
            // end is the match's start index. It is at least 1 here, because a match at index 0
            // leaves the loop above empty and returns 0. Example: "The Ring" with "ring" finds
            // index 4, text[3] is a space, and the result is 1.
            val prev = text[end - 1]
            if (!Character.isLetterOrDigit(prev) && prev != '\'' && prev != '’') return 1
            result = 2
            // After an in-word match such as "ring" inside "string", the search resumes one
            // character later, so a later word-start match can still raise the result.
            searchFrom = end + 1
        }
        return result
    }

    // Reads a big-endian u32 from arr[i..i+3].
    @JvmStatic
    fun readInt32(i: Int, arr: ByteArray) =
        arr[i].toLong().and(0xFFL) .shl(24) .or(
            arr[i + 1].toLong().and(0xFFL).shl(16)) .or(
            arr[i + 2].toLong().and(0xFFL).shl(8)) .or(
            arr[i + 3].toLong().and(0xFFL))

    // Variable-length quantity: 7 bits per byte, high bit set while more bytes follow.
    @JvmStatic
    fun readVarint(index: Int, data: ByteArray): VarLenValue {
        // Each byte adds 7 bits to the value, most significant first. The bytes 0x81 0x00 give (1
        // shl 7) or 0 = 128, with the returned position index + 2. The loop does not check bounds,
        // so input ending with the high bit set throws ArrayIndexOutOfBoundsException.
        var pos = index
        var value = 0L
        var b: Byte
        do {
            b = data[pos++]
            value = value shl 7 or (b.toLong() and 0x7F)
        } while (b.toInt() and 0x80 != 0)
        return VarLenValue(value, pos)
    }

    @JvmStatic
    fun getKeyMapping(context: Context, action: RemoteKeyAction): IntArray {
        val prefs = context.applicationContext
            .getSharedPreferences("controls_settings", Context.MODE_PRIVATE)
        // Unlike findControlForKeyCode, this returns a clone of the defaults, so a caller that
        // changes the result does not write into action.keyCodes. A stored empty string gives an
        // empty array, which describeKeyMapping shows as "Not set".
        val stored = prefs.getString("map_" + action.actionId, null)
            ?: return action.keyCodes.clone()
        return parseIntList(stored)
    }

    /**
     * Returns the text colour, made opaque, when its contrast ratio against the background,
     * (lighter + 0.05) / (darker + 0.05), is at least 4.5. Otherwise it blends the text towards
     * black or white in 5% steps and returns the first blend that reaches 4.5. Example: black on
     * white gives 1.05 / 0.05 = 21, so the text comes back unchanged.
     */
    @JvmStatic
    fun ensureContrast(textColor: Int, bgColor: Int): Int {
        // Sets the alpha byte to 0xFF, so the returned colour is always opaque. The background's
        // alpha is ignored because relativeLuminance reads only the RGB bytes.
        val text = textColor or -0x1000000
        val fg = relativeLuminance(text)
        val bg = relativeLuminance(bgColor)
        if ((maxOf(fg, bg) + 0.05) / (minOf(fg, bg) + 0.05) >= 4.5) return text
        // Light backgrounds, with luminance above 0.18, pull the text towards black, and dark ones
        // towards white. Example: white text on white has ratio 1, so the blend moves towards
        // black, and step 1 gives round(255 × 0.95) = 242 per channel.
        val mix = if (relativeLuminance(bgColor) > 0.18) Color.BLACK else Color.WHITE
        var step = 1
        while (step <= 20) {
            val ratio = step / 20.0
            val inv = 1.0 - ratio
            val r = Math.round((Color.red(text) * inv) + (Color.red(mix) * ratio)).toInt()
            val g = Math.round((Color.green(text) * inv) + (Color.green(mix) * ratio)).toInt()
            val b = Math.round((Color.blue(text) * inv) + (Color.blue(mix) * ratio)).toInt()
            // Keeps the opaque alpha set above and rebuilds RGB from the blended channels. At step
            // 20 the weight is 1.0, so the candidate is the pure mix colour.
            val candidate = (text and -0x1000000) or (r shl 16) or (g shl 8) or b
            val candFg = relativeLuminance(candidate)
            val candBg = relativeLuminance(bgColor)
            if ((maxOf(candFg, candBg) + 0.05) / (minOf(candFg, candBg) + 0.05) >= 4.5) return candidate
            step++
        }
        return mix or -0x1000000
    }

    /**
     * Resolves an attribute as a color. Supports both literal colors and color state lists
     * (e.g. `?attr/colorControlActivated` defined as a `<selector>` in the target theme).
     */
    @JvmStatic
    fun resolveColorAttrValue(context: Context, attr: Int): Int? {
        // An attr of 0 comes back as null at once. getContrastingPrimary depends on this, because
        // getIdentifier returns 0 for an attribute the app does not define. Any Throwable during
        // resolution also gives null, so callers only need to handle the null case.
        if (attr == 0) return null
        return try {
            val typedValue = TypedValue()
            if (!context.theme.resolveAttribute(attr, typedValue, true)) return null
            // Literal color (not a reference): data holds the color itself.
            if (typedValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                return typedValue.data
            }
            // Resource reference: may point to a real color or a ColorStateList; obtainStyledAttributes
            // handles both, and getColor() resolves the default (enabled) state.
            val a = context.obtainStyledAttributes(intArrayOf(attr))
            try {
                if (a.hasValue(0)) a.getColor(0, Color.WHITE) else null
            } finally {
                a.recycle()
            }
        } catch (_: Throwable) {
            null
        }
    }

    @JvmStatic
    fun getPadLabel(context: Context, index: Int): String {
        val prefs = context.applicationContext
            .getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
        return prefs.getString("pad_label_$index", "") ?: ""
    }

    /**
     * Writes the soundboard state, 13 pads with indices 0 to 12, into JSON. A JSONException stops
     * filling but is swallowed, so the caller may receive a partly filled object.
     */
    @JvmStatic
    fun buildSoundboardJson(context: Context): JSONObject {
        val json = JSONObject()
        try {
            json.put("type", "soundboard")
            json.put("volume", getVolume(context)) // 0–100
            json.put("noOverlap", isNoOverlap(context))
            val padArr = JSONArray()
            for (i in 0 until 13) {
                val padObj = JSONObject()
                var label = getPadLabel(context, i)
                val has = hasPadSound(context, i)
                // A pad with no saved label shows "PAD n", counting from 1, when its sound file
                // exists, and "-" when it does not.
                if (label.isEmpty()) label = if (has) "PAD ${i + 1}" else "-"
                padObj.put("label", label)
                padObj.put("has", has)
                padArr.put(padObj)
            }
            json.put("pads", padArr)
        } catch (_: JSONException) {
        }
        return json
    }

    /**
     * Lists use last(). Other collections are walked to their final element. An empty collection
     * throws NoSuchElementException on either path.
     */
    @JvmStatic
    fun AbstractCollection<*>.lastOf(): Any? =
        if (this is List<*>) this.last()
        else iterator().let { var l = it.next(); while (it.hasNext()) l = it.next(); l }

    /** Reads an integer attribute, returning [defaultValue] if absent or not a decimal integer. */
    @JvmStatic
    fun getIntAttrOrDefault(context: Context, attr: Int, defaultValue: Int): Int {
        // Only decimal integers count. A hex integer such as 0x10 in the theme has type
        // TYPE_INT_HEX and yields defaultValue, as does an unresolved attribute.
        val tv = TypedValue().takeIf { context.theme.resolveAttribute(attr, it, true) } ?: return defaultValue
        return if (tv.type == TypedValue.TYPE_INT_DEC) tv.data else defaultValue
    }

    /**
     * toFloat throws NumberFormatException for text that is not a number. Surrounding spaces, as
     * in " 0.2", are accepted because parsing trims them. Values outside 0..1 throw
     * IllegalArgumentException.
     */
    @JvmStatic
    fun parseControlPoint(inputs: Array<String>, index: Int): Float {
        val point = inputs[index].toFloat()
        require(!(point < 0f || point > 1f)) {
            "Motion easing control point value must be between 0 and 1; instead got: $point"
        }
        return point
    }

    // Resolves motion easing from a theme attribute. Supports:
    //  - cubic-bezier(x1, y1, x2, y2) strings.
    //  - path(data) strings.
    //  - @interpolator resources.
    @JvmStatic
    fun resolveMotionEasing(context: Context, attr: Int, fallback: Interpolator): TimeInterpolator {
        // An unresolved attribute returns the fallback. A resolved one must be a string: either a
        // cubic-bezier(...) or path(...) spec, or an @interpolator reference, which also resolves
        // to a string and carries its resourceId for the last branch.
        val easingValue = TypedValue()
        if (!context.theme.resolveAttribute(attr, easingValue, true)
        ) {
            return fallback
        }
        require(easingValue.type == TypedValue.TYPE_STRING) {
            "Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes."
        }
        val easing = "${easingValue.string}"
        return when {
            isFunctionCall(easing, "cubic-bezier") -> {
                // 13 is the length of "cubic-bezier(", and the closing ")" is dropped. Example:
                // "cubic-bezier(0.4, 0, 0.2, 1)" yields four control points, x1 0.4, y1 0, x2 0.2,
                // y2 1.
                val cpString = easing.substring(13, easing.length - 1).split(",")
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                require(cpString.size == 4) {
                    "Motion easing theme attribute must have 4 control points if using bezier curve format;" +
                            " instead got: ${cpString.size}"
                }
                PathInterpolatorCompat.create(
                    parseControlPoint(cpString, 0),
                    parseControlPoint(cpString, 1),
                    parseControlPoint(cpString, 2),
                    parseControlPoint(cpString, 3)
                )
            }
            isFunctionCall(easing, "path") -> {
                // 5 is the length of "path(". The remaining text is SVG-style path data, which
                // PathParser turns into the curve the interpolator follows.
                val path = PathParser.createPathFromPathData(easing.substring(5, easing.length - 1))
                PathInterpolatorCompat.create(path)
            }
            else -> {
                // Any other string is taken as a reference, so a plain string with no resource
                // behind it fails inside loadInterpolator.
                AnimationUtils.loadInterpolator(context, easingValue.resourceId)
            }
        }
    }

    /**
     * Turns an older boolean "mic_enabled" setting into the int "mic_mode": true becomes 1 and
     * false becomes 0. The converted value is saved once, so later calls read mic_mode directly.
     * Without either key the mode is 0.
     */
    @JvmStatic
    fun getMicMode(context: Context): Int {
        if (!context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).contains("mic_mode") &&
            context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).contains("mic_enabled")) {
            val migrated = if (context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getBoolean("mic_enabled", false)) 1 else 0
            context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).edit().putInt("mic_mode", migrated).apply()
            return migrated
        }
        return context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("mic_mode", 0)
    }

    /**
     * Clamps rather than wraps. Example: 3,000,000,000 gives Int.MAX_VALUE, where toInt() alone
     * would give a negative number.
     */
    @JvmStatic
    fun saturatedToInt(value: Long): Int {
        if (value > Int.MAX_VALUE) return Int.MAX_VALUE
        if (value < Int.MIN_VALUE) return Int.MIN_VALUE
        return value.toInt()
    }

    /**
     * Stores the file's absolute path, which getPadPath and hasPadSound read back. A null
     * displayName falls back to the file's own name.
     */
    @JvmStatic
    fun savePadSound(context: SettingsActivity, index: Int, file: File, displayName: String?) {
        context.applicationContext.getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
            .edit()
            .putString("pad_path_$index", file.absolutePath)
            .putString("pad_name_$index", displayName ?: file.name)
            .apply()
    }

    /**
     * Resolution order: the saved path, if that file still exists; then the first file in this
     * folder's "sound" subfolder; then the first file from listUniqueSoundFiles. Whichever
     * fallback succeeds is saved, so the next call returns it from preferences. Returns null when
     * nothing is found.
     */
    @JvmStatic
    fun resolveDefaultSf2Path(context: Context, folder: AssetDirectory): String? {
        val saved =
            context.getSharedPreferences("mivotro_settings", Context.MODE_PRIVATE)
                .getString("selected_sf2_path", null)
        if (saved != null && File(saved).exists()) return saved

        // 1. Prefer the 'sound' subfolder of the given folder
        listSoundFilesIn(folder).firstOrNull()?.absolutePath?.let { path ->
            saveSf2Path(context, path)
            return path
        }

        // 2. Fallback: first unique file across all song folders
        listUniqueSoundFiles(context).firstOrNull()?.absolutePath?.let { path ->
            saveSf2Path(context, path)
            return path
        }

        return null
    }

    @JvmStatic
    fun setPadLabel(index: Int, context: Context, label: String?) {
        // Limit to 20 characters
        val trimmed = (label ?: "").trim()
        val max = 20
        // Counts and cuts by code points, so a character made of a surrogate pair, such as an
        // emoji, counts once and is never split in half. Whitespace is trimmed before counting,
        // and a null label is stored as "".
        val safe = if (trimmed.codePointCount(0, trimmed.length) > max) {
            val endIndex = trimmed.offsetByCodePoints(0, max)
            trimmed.substring(0, endIndex)
        } else trimmed
        context.applicationContext.getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
            .edit()
            .putString("pad_label_$index", safe)
            .apply()
    }

    /**
     * Null means no sound was ever assigned. A non-null path may still point to a file that is
     * gone, which hasPadSound checks.
     */
    @JvmStatic
    fun getPadPath(context: Context, index: Int): String? {
        val prefs = context.applicationContext
            .getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
        return prefs.getString("pad_path_$index", null)
    }

    @JvmStatic
    fun setNoOverlap(context: Context, value: Boolean) {
        context.applicationContext
            .getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
            .edit().putBoolean("no_overlap", value).apply()
    }

    /**
     * Falls back to port 48080 when nothing is stored.
     */
    @JvmStatic
    fun getRemotePort(context: Context): Int =
        context.getSharedPreferences("remote_settings", Context.MODE_PRIVATE)
            .getInt("remote_port", 48080)

    /**
     * From API 30, any path is set. On API 29, setConvexPath is tried and an
     * IllegalArgumentException for a path it rejects is swallowed, leaving the outline unchanged.
     * Below that, only convex paths are set, and a concave path is silently skipped.
     */
    @JvmStatic
    fun setOutlinePath(outline: Outline, path: Path) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> outline.setPath(path)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> try {
                outline.setConvexPath(path)
            } catch (ignored: IllegalArgumentException) {
            }
            path.isConvex -> outline.setConvexPath(path)
        }
    }

    /**
     * Finds the Toolbar's direct TextView children whose text equals [text].
     */
    @JvmStatic
    fun findTextViewsWithText(
        toolbar: Toolbar, text: CharSequence
    ): ArrayList<TextView> {
        val views = ArrayList<TextView>()
        val searchViewCount: Int = toolbar.childCount
        for (i in 0 until searchViewCount) {
            val child = toolbar.getChildAt(i)
            if (child is TextView && TextUtils.equals(child.text, text)
            ) {
                views.add(child)
            }
        }
        return views
    }

    /**
     * Retries get() after every interrupt instead of giving up. When it returns or throws, the
     * thread's interrupt flag is set again if any interrupt was caught. ExecutionException and
     * CancellationException pass through to the caller.
     */
    @JvmStatic
    fun getUninterruptibly(future: Future<*>): Any? {
        var interrupted = false
        try {
            while (true) {
                try {
                    @Suppress("BlockingMethodInNonBlockingContext")
                    return future.get()
                } catch (_: java.lang.InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }

    @JvmStatic
    fun saveSf2Path(context: Context, path: String) {
        context.getSharedPreferences("mivotro_settings", Context.MODE_PRIVATE)
            .edit().putString("selected_sf2_path", path).apply()
    }

    @JvmStatic
    fun getContrastingPrimary(context: Context): Int {
        // getIdentifier looks up app-defined attributes by name and returns 0 when they are
        // missing, which makes resolveColorAttrValue return null. The primary colour then falls
        // back to the platform accent and then to a fixed opaque colour; the background falls back
        // to colorBackground and then white.
        val primaryId = context.resources
            .getIdentifier("colorPrimary", "attr", context.packageName)
        val primary = resolveColorAttrValue(context, primaryId)
            ?: resolveColorAttrValue(context, android.R.attr.colorAccent)
            ?: 0xFF2196F3.toInt()
        val bgId = context.resources
            .getIdentifier("colorSurface", "attr", context.packageName)
        val bg = resolveColorAttrValue(context, bgId)
            ?: resolveColorAttrValue(context, android.R.attr.colorBackground)
            ?: Color.WHITE
        return ensureContrast(primary, bg)
    }

    /**
     * Clamps on read as well as on write, so a stored 150 is reported as 100. A missing value
     * reads as 100.
     */
    @JvmStatic
    fun getVolume(context: Context): Int = context.applicationContext
        .getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
        .getInt("volume", 100).coerceIn(0, 100)

    @JvmStatic
    fun setVolume(context: Context, value: Int) {
        context.applicationContext
            .getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
            .edit().putInt("volume", value.coerceIn(0, 100)).apply()
    }

    /**
     * Requires a saved path that is still a regular file. A deleted file, or a directory at that
     * path, gives false.
     */
    @JvmStatic
    fun hasPadSound(context: Context, index: Int): Boolean {
        val path = getPadPath(context, index)
        return path != null && File(path).isFile
    }

    /**
     * Sums element hashes, with null counting as 0, so the result does not depend on iteration
     * order and matches the java.util.Set hashCode rule. The sum wraps on overflow.
     */
    @JvmStatic
    fun hashCodeOfSet(set: Set<*>): Int {
        var result = 0
        for (element in set) {
            result += element?.hashCode() ?: 0
        }
        return result
    }

    /**
     * Null hashes as 0, and mixHash(0) is 0.
     */
    @JvmStatic
    fun hashOf(x: Any?): Int = mixHash(x?.hashCode() ?: 0)

    /**
     * Multiplies, rotates left by 15 bits and multiplies again, so values that differ only in
     * their high bits also differ in their low bits.
     */
    @JvmStatic
    fun mixHash(valueHash: Int): Int {
        return (Integer.rotateLeft(valueHash * 0xcc9e2d51.toInt(), 15) * 0x1b873593).toInt()
    }

    /**
     * Builds the message only after a check has already failed. It reports a negative index first,
     * throws for a negative size, and otherwise treats the index as too large without comparing it
     * again.
     */
    @JvmStatic
    fun checkIndexMessage(index: Int, size: Int, value: String): String {
        return when {
            index < 0 -> Messages.format("%s (%s) must not be negative", value, index)
            size < 0 -> throw IllegalArgumentException("negative size: $size")
            else -> Messages.format(
                "%s (%s) must not be greater than size (%s)", value, index, size
            )
        }
    }

    /**
     * Returns a future that is already complete. A null value is allowed and is what get()
     * returns.
     */
    @JvmStatic
    fun wrapNullable(x: Any?): ListenableFuture<Any?> {
        return Futures.immediateFuture(x)
    }

    /**
     * From API 29, suppressLayout is called directly. Earlier versions try the same call only
     * while suppressLayoutAvailable is true.
     */
    @JvmStatic
    fun setSuppressLayout(viewGroup: ViewGroup, suppress: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewGroup.suppressLayout(suppress)
        } else if (suppressLayoutAvailable) {
            try {
                viewGroup.suppressLayout(suppress)
            } catch (e: NoSuchMethodError) {
                // After the first NoSuchMethodError, every later call on this device does nothing,
                // so the failure is paid for once.
                suppressLayoutAvailable = false
            }
        }
    }

    /**
     * Returns true only when rect1 lies in the source's direction band and rect2 does not. Every
     * other combination, including both in the band, returns false.
     */
    @JvmStatic
    fun isBetterCandidate(
        direction: Int, source: Rect, rect1: Rect, rect2: Rect,
    ): Boolean {
        val inBand1 = isInDirectionBand(direction, source, rect1)
        val inBand2 = isInDirectionBand(direction, source, rect2)

        // Only a candidate in the direction search band can beat one outside it
        if (!inBand2 && inBand1) {
            // If rect2 does not lie fully in the direction, the in-band rect1 wins.
            val notInDirection = when (direction) {
                FOCUS_LEFT -> source.left < rect2.right
                FOCUS_UP -> source.top < rect2.bottom
                FOCUS_RIGHT -> source.right > rect2.left
                FOCUS_DOWN -> source.bottom > rect2.top
                else -> throw IllegalArgumentException(
                    "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
                )
            }
            if (notInDirection) {
                return true
            }

            if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) {
                return true
            }

            // Compare rect1's gap with the distance to rect2's far edge.
            val gap1 = getGapInDirection(direction, source, rect1)
            val farEdge = when (direction) {
                FOCUS_LEFT -> source.left - rect2.left
                FOCUS_UP -> source.top - rect2.top
                FOCUS_RIGHT -> rect2.right - source.right
                FOCUS_DOWN -> rect2.bottom - source.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // Only FOCUS_UP and FOCUS_DOWN reach here. Example for FOCUS_DOWN: source bottom 100,
            // rect1 top 120 (gap 20), rect2 bottom 200 (far edge 100) gives 20 < 100, so rect1
            // wins. max(1, ...) makes a far edge of 0 compare as 1.
            return gap1 < max(1, farEdge)
        }
        return false
    }

    /**
     * Measures the empty space between the source's leading edge and dest's near edge in the
     * direction of travel. Overlapping rects give 0, not a negative number. Example: FOCUS_RIGHT
     * with source right 100 and dest left 130 gives 30.
     */
    @JvmStatic
    fun getGapInDirection(direction: Int, source: Rect, dest: Rect): Int {
        val gap = when (direction) {
            FOCUS_LEFT -> source.left - dest.right
            FOCUS_UP -> source.top - dest.bottom
            FOCUS_RIGHT -> dest.left - source.right
            FOCUS_DOWN -> dest.top - source.bottom
            else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
        return max(0, gap)
    }

    /**
     * Returns the start index of the first match at or after start, or -1. Characters in text that
     * are not letters or digits are skipped between matched characters, so "Rock-n-Roll" matches
     * "rocknroll". When out is given, out[0] receives the index just after the last matched
     * character, which is 11 in that example.
     */
    @JvmStatic
    fun indexOfWord(
        text: String?,
        word: String?,
        start: Int,
        out: IntArray?,
    ): Int {
        if (text == null || word == null) return -1
        val wordLength: Int = word.length
        val textLength: Int = text.length
        if (wordLength == 0) return -1

        val first = word[0]
        for (i in max(0, start) until textLength) {
            val c = text[i]
            // Text characters are folded with stripAccent but word characters are not, so word
            // must already be in folded form, as normalizeForSearch produces. A match must also
            // start on a letter or digit.
            if (!Character.isLetterOrDigit(c) || stripAccent(c) != first) continue

            var count = 1
            var j = i + 1
            while (count < wordLength) {
                // Skips separators only before each later character, so trailing punctuation after
                // the last matched character is not counted in out[0].
                while (j < textLength && !Character.isLetterOrDigit(text[j])) j += 1
                if (j >= textLength || stripAccent(text[j]) != word[count]) break
                count += 1
                j += 1
            }

            if (count == wordLength) {
                if (out != null) out[0] = j
                return i
            }
        }
        return -1
    }

    /**
     * The collection must hold Numbers, each truncated by intValue(); other elements make the cast
     * throw.
     */
    @JvmStatic
    fun toIntArray(collection: AbstractCollection<*>): IntArray {
        @Suppress("UNCHECKED_CAST")
        return Ints.toArray(collection as Collection<Number>)
    }

    /**
     * These have the same values as the View.FOCUS_* direction constants. Each direction method
     * throws IllegalArgumentException for anything else.
     */
    private const val FOCUS_LEFT = 17
    private const val FOCUS_UP = 33
    private const val FOCUS_RIGHT = 66
    private const val FOCUS_DOWN = 130

    /**
     * For horizontal moves, the rect must overlap the source's vertical span. For vertical moves,
     * it must overlap the horizontal span. The checks are inclusive, so rects that only touch at
     * an edge count as in the band.
     */
    @JvmStatic
    fun isInDirectionBand(direction: Int, source: Rect, rect: Rect): Boolean {
        return when (direction) {
            FOCUS_RIGHT, FOCUS_LEFT ->
                rect.bottom >= source.top &&
                        rect.top <= source.bottom

            FOCUS_UP, FOCUS_DOWN ->
                rect.right >= source.left &&
                        rect.left <= source.right

            else -> throw IllegalArgumentException("direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * True when every bit of flag is set in value. A flag of 0 is therefore always true.
     */
    @JvmStatic
    fun hasFlag(value: Int, flag: Int): Boolean {
        return flag and value == flag
    }

    /**
     * Unboxes each element into a new primitive array of the same length.
     */
    @JvmStatic
    fun toIntArrayList(list: ArrayList<Int>): IntArray {
        val size = list.size
        val ret = IntArray(size)
        for (i in 0 until size) {
            ret[i] = list[i]
        }
        return ret
    }

    /**
     * Checks the extension without regard to case. Locale.ROOT keeps the lowercasing the same on
     * every device locale.
     */
    @JvmStatic
    fun isAudioFile(name: String?): Boolean {
        if (name == null) return false
        val lower = name.lowercase(Locale.ROOT)
        return lower.endsWith(".mp3") || lower.endsWith(".ogg") || lower.endsWith(".wav")
    }

    /**
     * Copies whatever the iterator yields, even if the collection changes size during the copy.
     * Extra elements grow the array, and missing ones make it shorter. An empty result returns the
     * shared EMPTY_OBJECTS.
     */
    @JvmStatic
    fun Collection<*>.toObjectArray(): Array<Any?> {
        val size = size
        if (size == 0) {
            return EMPTY_OBJECTS
        }
        val i = iterator()
        if (!i.hasNext()) {
            return EMPTY_OBJECTS
        }
        var result = arrayOfNulls<Any>(size)
        var i1 = 0
        while (true) {
            result[i1++] = i.next()
            if (i1 >= result.size) {
                if (!i.hasNext()) return result
                // Grows by about half. Example: a full array of 4 with more elements to come grows
                // to (4 × 3 + 1) ushr 1 = 6. The size is capped at 2147483645, and
                // OutOfMemoryError is thrown past that.
                var newSize = (i1 * 3 + 1) ushr 1
                if (newSize <= i1) {
                    if (i1 >= 2147483645) throw OutOfMemoryError()
                    newSize = 2147483645
                }
                result = result.copyOf(newSize)
            } else {
                // Fewer elements than size() reported: the array is trimmed to the count actually
                // read.
                if (!i.hasNext()) return result.copyOf(i1)
            }
        }
    }

    /**
     * First groups syllable times into segments via findPeakWindow. Then it adds a four-beat
     * lead-in for each line no group covered that starts late: more than 3000 ms in for the first
     * line, or more than 8000 ms after the previous line's end for any other. All segments are
     * then sorted together.
     */
    @JvmStatic
    fun buildSegments(
        syllables: ArrayList<TimedText>?,
        lines: ArrayList<LyricLine>,
        tempoMap: List<TempoSegment>,
        ppq: Int,
    ): ArrayList<MidiTrack> {
        val segments = ArrayList<MidiTrack>()
        if (lines.isEmpty()) return segments

        val coveredLineIndices = HashSet<Int>()

        if (syllables != null && !syllables.isEmpty()) {
            var currentGroup = ArrayList<Double>()
            var lastAnchorTime = Double.NEGATIVE_INFINITY

            for (canon in syllables) {
                val isFirst: Boolean = currentGroup.isEmpty()
                // A gap of more than 4000 ms from the previous syllable closes the current group.
                // Example: times 1000, 2000 and 7000 form the groups [1000, 2000] and [7000].
                // Times are expected in ascending order, because a backwards step never counts as
                // a gap.
                val isIncomplete: Boolean = canon.time - lastAnchorTime > 4000.0
                if (!isFirst && isIncomplete) {
                    // Process previous group into a single row segment
                    val segment: MidiTrack? = findPeakWindow(currentGroup, lines)
                    if (segment != null) {
                        segments.add(segment)
                        coveredLineIndices.add(segment.lineIndex)
                    }
                    currentGroup = ArrayList<Double>()
                }
                currentGroup.add(canon.time)
                lastAnchorTime = canon.time
            }
            // The loop only closes a group when the next one begins, so the last group is handled
            // here.
            if (!currentGroup.isEmpty()) {
                val segment: MidiTrack? = findPeakWindow(currentGroup, lines)
                if (segment != null) {
                    segments.add(segment)
                    coveredLineIndices.add(segment.lineIndex)
                }
            }
        }

        for (i in 0 until lines.size) {
            if (coveredLineIndices.contains(i)) continue

            val line = lines[i]
            // The first line is measured from 0 and later lines from the previous line's endMs.
            // Example: a previous end of 2000 and a start of 10500 give a gap of 8500, so the line
            // gets a lead-in.
            val needsLaunch = if (i == 0) line.startMs > 3000.0 else (line.startMs - lines[i - 1].endMs) > 8000.0

            if (needsLaunch) {
                val lyricTicks = TempoSegment.ticksAt(tempoMap, line.startMs, ppq)
                val singleBeatTicksF = ppq.toDouble()
                val singleBeatDuration = if (singleBeatTicksF <= 0.0) {
                    0.0
                } else {
                    val seg = TempoSegment.at(lyricTicks.toLong(), tempoMap)
                    val mpqn = seg?.microsPerBeat ?: 500_000L
                    // This reduces to microsPerBeat / 1000, because ppq cancels out; the 500000
                    // default gives a beat length of 500. A ppq of 0 or less gives 0, so all four
                    // times equal line.startMs.
                    singleBeatTicksF * mpqn / (singleBeatTicksF * 1e3)
                }

                val windowTimes = ArrayList<Double>()
                for (aheadBeat in 4 downTo 1) {
                    // Adds times 4, 3, 2 and 1 beats before the line, earliest first. Example: a
                    // start of 10000 with 500 ms beats gives [8000, 8500, 9000, 9500].
                    windowTimes.add(line.startMs - aheadBeat * singleBeatDuration)
                }

                segments.add(MidiTrack(windowTimes, line.startMs, i))
            }
        }

        Collections.sort<MidiTrack>(segments, KeyComparator(4))
        return segments
    }

    /**
     * Treats a font scale of 1.3 or more as large, so the default 1.0 and a 1.15 setting both
     * return false.
     */
    @JvmStatic
    fun isLargeFontScale(context: Context): Boolean {
        return context.resources.configuration.fontScale >= 1.3f
    }

    /**
     * For FOCUS_LEFT, true when dest's left edge is further left than the source's, and the source
     * either reaches past dest's right edge or starts at or after it. The other three directions
     * mirror this rule on their own axis.
     */
    @JvmStatic
    fun isPartialOverlapInDirection(
        direction: Int, source: Rect, dest: Rect,
    ): Boolean {
        return when (direction) {
            FOCUS_LEFT ->
                (source.right > dest.right || source.left >= dest.right)
                        && source.left > dest.left

            FOCUS_UP ->
                (source.bottom > dest.bottom || source.top >= dest.bottom)
                        && source.top > dest.top

            FOCUS_RIGHT ->
                (source.left < dest.left || source.right <= dest.left)
                        && source.right < dest.right

            FOCUS_DOWN ->
                (source.top < dest.top || source.bottom <= dest.top)
                        && source.bottom < dest.bottom

            else -> throw IllegalArgumentException(
                "direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}."
            )
        }
    }

    /**
     * Follows the Collection.toArray(T[]) rule. The caller's array is filled when it is large
     * enough, and a null is written just after the last element when room is left. Otherwise a new
     * array with the same component type is made. Changes in size during iteration are handled as
     * in toObjectArray.
     */
    @JvmStatic
    fun Collection<*>.toTypedArray(bArray: Array<Any?>): Array<Any?> {
        var a = bArray
        val size = size
        if (size == 0) {
            // An empty collection still marks the caller's array: slot 0 becomes null, so the
            // caller can see that there are no elements.
            if (a.isNotEmpty()) {
                a[0] = null
            }
            return a
        }
        val i = iterator()
        if (!i.hasNext()) {
            if (a.isNotEmpty()) {
                a[0] = null
            }
            return a
        }
        if (size <= a.size) {
            // Reuse the array passed by the caller
        } else {
            // Uses reflection so the new array keeps the runtime element type of the one passed
            // in, such as String[], and not plain Object[].
            @Suppress("UNCHECKED_CAST")
            a = java.lang.reflect.Array.newInstance(a.javaClass.componentType, size) as Array<Any?>
        }
        var idx = 0
        while (true) {
            a[idx++] = i.next()
            if (idx >= a.size) {
                if (!i.hasNext()) return a
                var newSize = (idx * 3 + 1) ushr 1
                if (newSize <= idx) {
                    if (idx >= 2147483645) throw OutOfMemoryError()
                    newSize = 2147483645
                }
                a = a.copyOf(newSize)
            } else {
                if (!i.hasNext()) {
                    // Caller's array was used with spare room — null-terminate and return it.
                    if (a === bArray) {
                        // Only the caller's own array gets the null marker. An array grown here is
                        // trimmed to exact length instead.
                        a[idx] = null
                        return bArray
                    }
                    return a.copyOf(idx)
                }
            }
        }
    }

    /**
     * Turns an 8-bit sRGB channel into linear light: values up to 0.03928 are scaled linearly, and
     * higher ones use the 2.4 power curve. Example: channel 128, about 0.502, gives about 0.216.
     */
    @JvmStatic
    fun srgbToLinear(channel: Int): Double {
        val c = channel / 255.0
        return if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }

    /**
     * The message is formatted only when the expression is false, so a passing check does no
     * string work.
     */
    @JvmStatic
    fun checkArgument(
        value: Long,
        errorMessageTemplate: String, expression: Boolean,
    ) {
        if (!expression) {
            throw IllegalArgumentException(Messages.format(errorMessageTemplate, value))
        }
    }

    /**
     * True as soon as any mapping has been stored, even an empty one. An empty mapping overrides
     * the defaults with no keys at all.
     */
    @JvmStatic
    fun hasKeyMapping(context: Context, action: RemoteKeyAction): Boolean {
        val prefs = context.applicationContext
            .getSharedPreferences("controls_settings", Context.MODE_PRIVATE)
        return prefs.contains("map_" + action.actionId)
    }

    /**
     * Weights the linear channels by how bright each appears to the eye, green most and blue
     * least. The alpha byte is ignored. White gives 1.0 and black gives 0.0.
     */
    @JvmStatic
    fun relativeLuminance(argb: Int): Double {
        val r = srgbToLinear((argb shr 16) and 0xFF)
        val g = srgbToLinear((argb shr 8) and 0xFF)
        val b = srgbToLinear(argb and 0xFF)
        return 0.2126 * r + 0.7152 * g + 0.0722 * b
    }

    /**
     * Valid indexes run from 0 up to size - 1. Example: size 3 accepts 0 to 2 and rejects 3. A
     * negative size throws IllegalArgumentException rather than IndexOutOfBoundsException.
     */
    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
        if (index < 0 || index >= size) {
            val message = when {
                index < 0 -> Messages.format("%s (%s) must not be negative", "index", index)
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> Messages.format("%s (%s) must be less than size (%s)", "index", index, size)
            }
            throw IndexOutOfBoundsException(message)
        }
    }

    /**
     * Defaults to enabled when the setting was never saved.
     */
    @JvmStatic
    fun isRemoteEnabled(context: Context): Boolean =
        context.getSharedPreferences("remote_settings", Context.MODE_PRIVATE)
            .getBoolean("remote_enabled", true)

    /**
     * Checks only the first size slots, so nulls beyond them are allowed. The exception names the
     * first null index found.
     */
    @JvmStatic
    fun checkNotNullElements(size: Int, array: Array<Any?>) {
        for (i in 0 until size) {
            if (array[i] == null) {
                throw NullPointerException("at index $i")
            }
        }
    }

    @JvmStatic
    fun checkNonNegative(value: Long, name: String) {
        if (value < 0L) {
            throw IllegalArgumentException("$name ($value) must be >= 0")
        }
    }

    /**
     * Example: "path(M0,0 L1,1)" with name "path" is true. Only the prefix and the last character
     * are checked; the brackets are not matched.
     */
    @JvmStatic
    fun isFunctionCall(value: String, name: String): Boolean {
        return value.startsWith("$name(") && value.endsWith(")")
    }

    /**
     * Unlike checkElementIndex, index may equal size, which denotes the position after the last
     * element.
     */
    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int) {
        if (index < 0 || index > size) {
            throw IndexOutOfBoundsException(checkIndexMessage(index, size, "index"))
        }
    }

    @JvmStatic
    fun isLiveDigitsEnabled(context: Context): Boolean =
        context.getSharedPreferences("remote_settings", Context.MODE_PRIVATE)
            .getBoolean("remote_live_digits", true)

    /**
     * Requires 0 <= start <= end <= size. The message names the first problem it finds: a bad
     * start, then a bad end, then an end before start.
     */
    @JvmStatic
    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start < 0 || start > size) {
                    checkIndexMessage(start, size, "start index")
                } else if (end < 0 || end > size) {
                    checkIndexMessage(end, size, "end index")
                } else {
                    Messages.format("end index (%s) must not be less than start index (%s)", end, start)
                }
            )
        }
    }

    /**
     * Defaults to false. The value is written by setNoOverlap and also included by
     * buildSoundboardJson.
     */
    @JvmStatic
    fun isNoOverlap(context: Context): Boolean =
        context.applicationContext
            .getSharedPreferences("soundboard_settings", Context.MODE_PRIVATE)
            .getBoolean("no_overlap", false)

    /**
     * Fails when the narrowing changes the value. Example: 2^31 becomes Int.MIN_VALUE after
     * toInt(), so the check throws IllegalArgumentException.
     */
    @JvmStatic
    fun checkedCast(value: Long): Int {
        val result = value.toInt()
        checkArgument(value, "Out of range: %s", result.toLong() == value)
        return result
    }

    /**
     * Writes the comma format that parseIntList reads, without spaces. Example: [19, 20] gives
     * "19,20", and an empty array gives "".
     */
    @JvmStatic
    fun joinIntList(values: IntArray): String {
        val sb = StringBuilder()
        for (value in values) {
            if (sb.isNotEmpty()) sb.append(',')
            sb.append(value)
        }
        return sb.toString()
    }

    // Layers [top] centered over [bottom], scaled down to fit inside it when larger.
    @JvmStatic
    fun layerDrawables(bottom: Drawable?, top: Drawable?): Drawable? {
        if (bottom == null) return top
        if (top == null) return bottom
        val layered = LayerDrawable(arrayOf(bottom, top))
        val width: Int
        val height: Int
        // An intrinsic size of -1 means the drawable has no fixed size, so the layer takes the
        // bottom's size.
        if (top.intrinsicWidth != -1 && top.intrinsicHeight != -1) {
            if (top.intrinsicWidth <= bottom.intrinsicWidth
                && top.intrinsicHeight <= bottom.intrinsicHeight
            ) {
                width = top.intrinsicWidth
                height = top.intrinsicHeight
            } else {
                val ratio = top.intrinsicWidth.toFloat() / top.intrinsicHeight
                // Scales the top down while keeping its aspect ratio, and fits whichever side hits
                // the bottom's bounds first. Example: a 200×100 top on a 100×100 bottom has ratio
                // 2, which is at least 1, so the top becomes 100×50.
                if (ratio >= bottom.intrinsicWidth.toFloat() / bottom.intrinsicHeight) {
                    width = bottom.intrinsicWidth
                    height = (width / ratio).toInt()
                } else {
                    height = bottom.intrinsicHeight
                    width = (ratio * height).toInt()
                }
            }
        } else {
            width = bottom.intrinsicWidth
            height = bottom.intrinsicHeight
        }
        layered.setLayerSize(1, width, height)
        // 17 is Gravity.CENTER, which centres the top layer inside the bottom one.
        layered.setLayerGravity(1, 17)
        return layered
    }

    /**
     * Keeps only letters and digits, lowercased and with accents removed. Example: "Café-Olé!"
     * gives "cafeole". This is the query form indexOfWord and matchWordKind expect. Null gives "".
     */
    @JvmStatic
    fun normalizeForSearch(text: String?): String {
        if (text == null) return ""
        val sb = StringBuilder(text.length)
        for (i in 0 until text.length) {
            val ch = text[i]
            if (Character.isLetterOrDigit(ch)) {
                sb.append(stripAccent(ch))
            }
        }
        return sb.toString()
    }

    /**
     * Clamps value to the range from min to 2^30 - 1. Example: value 5 with min 10 gives 10. A min
     * above the upper bound throws.
     */
    @JvmStatic
    fun constrainToRange(value: Int, min: Int): Int {
        if (min > 1073741823) {
            throw IllegalArgumentException(
                Messages.format("min (%s) must be less than or equal to max (%s)", min, 1073741823)
            )
        }
        return Math.min(Math.max(value, min), 1073741823)
    }

    /**
     * Scales by the screen density without rounding. Example: 16 dp at density 2.0 gives 32.0f.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        )
    }

    /**
     * Labels each code in the effective mapping, whether stored or default, and joins them with ",
     * ".
     */
    @JvmStatic
    fun describeKeyMapping(context: Context, action: RemoteKeyAction): String {
        val codes = getKeyMapping(context, action)
        if (codes.isEmpty()) return "Not set"
        val sb = StringBuilder()
        for (code in codes) {
            if (sb.isNotEmpty()) sb.append(", ")
            sb.append(keyCodeLabel(code))
        }
        return sb.toString()
    }

    /**
     * Removes the "KEYCODE_" and "MEDIA " prefixes and turns underscores into spaces. Example:
     * KEYCODE_MEDIA_PLAY_PAUSE becomes "PLAY PAUSE".
     */
    @JvmStatic
    fun keyCodeLabel(keyCode: Int): String {
        val raw = KeyEvent.keyCodeToString(keyCode) ?: return "Key $keyCode"
        var name = if (raw.startsWith("KEYCODE_")) raw.substring(8) else raw
        name = name.replace('_', ' ')
        if (name.startsWith("MEDIA ")) name = name.substring(6)
        return name.uppercase(Locale.US)
    }

    // Lists the audio files directly inside the assets folder of each MivoTro folder (the
    // soundboard's "Choose from assets folder").
    @JvmStatic
    fun listSoundFiles(context: Context): ArrayList<File> {
        val files = ArrayList<File>()
        // Any Throwable while scanning folders ends the scan quietly. The files already collected
        // are still sorted and returned.
        try {
            for (folder in AssetDirectories.findAll(context)) {
                val assets = AssetDirectory.resolve(folder.root, "assets")
                if (!assets.isDirectory) continue
                val children = assets.listFiles() ?: continue
                for (child in children) {
                    if (child.isFile && isAudioFile(child.name)) files.add(child)
                }
            }
        } catch (_: Throwable) {}
        Collections.sort<File>(files, KeyComparator(14))
        return files
    }

    // Collects the 'sound' files of every song folder, keeping the first file per name.
    @JvmStatic
    fun listUniqueSoundFiles(context: Context): ArrayList<File> {
        // Keeps the first file seen for each file name, in the order the folders come from
        // findAll, so a file with the same name in a later folder is dropped.
        val allFiles = ArrayList<File>()
        for (folder in AssetDirectories.findAll(context)) {
            allFiles.addAll(listSoundFilesIn(folder))
        }
        val seen = LinkedHashMap<String, File>()
        for (f in allFiles) {
            if (!seen.containsKey(f.name)) seen[f.name] = f
        }
        val result = ArrayList(seen.values)
        Collections.sort<File>(result, KeyComparator(3))
        return result
    }

    @JvmStatic
    fun listSoundFilesIn(ym: AssetDirectory): ArrayList<File> {
        val files = ArrayList<File>()
        val sound: File = AssetDirectory.resolve(ym.root, "sound")
        // A missing "sound" folder, a path that is not a directory, or a failed listing all give
        // an empty list, never null.
        if (!sound.exists() || !sound.isDirectory) return files
        val children = sound.listFiles(FileFilterByType(4)) ?: return files
        java.util.Collections.addAll(files, *children)
        Collections.sort<File>(files, KeyComparator(2))
        return files
    }

    /**
     * Maps a small set of integer codes to blend modes. Any other value, including 0, returns the
     * second argument unchanged.
     */
    @JvmStatic
    fun toPorterDuffMode(value: Int, defaultColor: PorterDuff.Mode): PorterDuff.Mode {
        return when (value) {
            3 -> PorterDuff.Mode.SRC_OVER
            5 -> PorterDuff.Mode.SRC_IN
            9 -> PorterDuff.Mode.SRC_ATOP
            14 -> PorterDuff.Mode.MULTIPLY
            15 -> PorterDuff.Mode.SCREEN
            16 -> PorterDuff.Mode.ADD
            else -> defaultColor
        }
    }
}

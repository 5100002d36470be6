// Members of AppUtils.kt that copy library internals and that nothing calls; kept out of the build (see README)
// handleRemoteCommand and withNormalFontScale are the app's own: nothing sends the sb_* soundboard
// commands, MusicEngine has no banks (playBank/playPad/stopAll/setVolume), and FontScaleCompat is missing.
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

object AppUtilsLibraryCopies {

    /**
     * Built once with the object; addCallbackOnDone passes this same instance to every TaskOwner
     * it creates.
     */
    @JvmField
    val sharedPool = DefaultHolder(19)

    @JvmField
    val sharedAction = IndexedAction(4)

    /**
     * Avoids nesting filter wrappers: a FilteredSet input is rebuilt over its own source, with the
     * old and new predicates joined in an AllOfFilter, so repeated calls stay one layer deep. The
     * SortedSet check runs first and yields a FilteredSortedSet, so a sorted FilteredSet takes
     * that branch, and its source must itself be a SortedSet for the cast to succeed.
     */
    @JvmStatic
    fun filterSet(unfiltered: Set<*>, predicate: SetFilter): FilteredSet {
        if (unfiltered is SortedSet<*>) {
            val sortedUnfiltered = unfiltered
            val result: FilteredSet
            result = if (sortedUnfiltered is FilteredSet) {
                // Filtering a filtered set combines both predicates on the original source.
                val combinedPredicate = AllOfFilter(Arrays.asList<ItemFilter>(sortedUnfiltered.predicate, predicate))
                FilteredSortedSet(
                    sortedUnfiltered.source as SortedSet<*>,
                    combinedPredicate
                )
            } else {
                FilteredSortedSet(
                    sortedUnfiltered,
                    predicate
                )
            }
            return result
        } else if (unfiltered is FilteredSet) {
            val combinedPredicate = AllOfFilter(Arrays.asList<ItemFilter>(unfiltered.predicate, predicate))
            return FilteredSet(
                unfiltered.source as Set<*>,
                combinedPredicate
            )
        }

        return FilteredSet(
            unfiltered,
            predicate
        )
    }

    /**
     * A future that is already done comes back unchanged; otherwise it is wrapped in a ForwardTask
     * and ListMerger.fromTask builds the returned source.
     */
    @JvmStatic
    fun wrapFuture(vm: FutureSource): FutureSource {
        return if (vm.isDone) vm
        else ListMerger.fromTask(ForwardTask(7, vm))
    }

    /**
     * A nonzero resourceId means the attribute references a color resource, which ResourceColors
     * resolves for the context; otherwise the color is the literal in data. debugName is only
     * passed on to resolveAttribute.
     */
    @JvmStatic
    fun resolveColorAttr(themeAttr: Int, context: Context, debugName: String): Int {
        val value = FutureUtil.resolveAttribute(themeAttr, context, debugName)

        return if (value.resourceId != 0) {
            ResourceColors.resolve(context, value.resourceId)
        } else {
            value.data
        }
    }

    /**
     * Gets the color of a theme attribute, resolved against the view's context.
     *
     * @param view The view whose context and class name are used.
     * @param themeAttr The attribute id.
     * @return The resolved color integer.
     */
    @JvmStatic
    fun getThemeColor(view: View, themeAttr: Int): Int {
        val context: Context = view.context

        // Same lookup as resolveColorAttr, using the view's canonical class name as the debug
        // name; that name is null for a local or anonymous view class.
        val value: TypedValue = FutureUtil.resolveAttribute(
            themeAttr,
            view.context,
            view.javaClass.canonicalName
        )

        return if (value.resourceId != 0) {
            ResourceColors.resolve(context, value.resourceId)
        } else {
            value.data
        }
    }

    /** Returns a color state list that is customized for the view's state.  */
    @JvmStatic
    fun getColorStateList(
        context: Context, x: Link,
        index: Int
    ): ColorStateList? {
        // The resource id is tried first so that ContextResources loads the list for this context;
        // an inline color (id 0), no value or a null load all fall back to x's own
        // getColorStateList.
        if (x.hasValue(index)) {
            val resId = x.getResourceId(index, 0)
            if (resId != 0) {
                val value = ContextResources.getColorStateList(context, resId)
                value?.let {
                    return it
                }
            }
        }
        return x.getColorStateList(index)
    }

    /** Returns a color state list that is customized for the view's state.  */
    @JvmStatic
    fun getColorStateListFromArray(
        context: Context,
        attributes: TypedArray,
        index: Int
    ): ColorStateList? {
        // Same order as getColorStateList, with the TypedArray's own list as the fallback.
        if (attributes.hasValue(index)) {
            val resId = attributes.getResourceId(index, 0)
            if (resId != 0) {
                val value = ContextResources.getColorStateList(context, resId)
                value?.let {
                    return it
                }
            }
        }

        return attributes.getColorStateList(index)
    }

    @JvmStatic
    fun addCallbackOnDone(
        hasCps: Boolean,
        session: FutureSource,
        context: CallContext, executor: TaskExecutor,
    ) {
        // The TaskOwner callback is always added on executor. The IndexedRunnable is added only
        // when hasCps is true and the context has a scheduler, and it runs on CornerShape's
        // default executor instead.
        addCallback(session, TaskOwner(context, 16, sharedPool), executor)
        if (hasCps) {
            val cancelTask = IndexedRunnable(7, session)
            val defaultExecutor = CornerShape.defaultExecutor()
            val scheduler = context.scheduler
            if (scheduler != null) {
                scheduler.addListener(cancelTask, defaultExecutor)
            }
        }
    }

    @JvmStatic
    fun getCompleted(future: Future<*>): Any? {
        ListMerger.checkState("Future was expected to be done, $future", future.isDone)
        return getUninterruptibly(future)
    }

    @JvmStatic
    fun getDrawableFromArray(
        context: Context,
        attributes: TypedArray,
        index: Int
    ): Drawable? {
        // A resource id is loaded through ListMerger.loadDrawable first; an id of 0, no value or a
        // null load falls back to the TypedArray's getDrawable.
        if (attributes.hasValue(index)) {
            val resId = attributes.getResourceId(index, 0)
            if (resId != 0) {
                val value = ListMerger.loadDrawable(context, resId)
                value?.let {
                    return it
                }
            }
        }

        return attributes.getDrawable(index)
    }

    /** Composites [fgColor], with its alpha scaled by [bgAlpha], over [bgColor]. */
    @JvmStatic
    fun blendColor(bgColor: Int, bgAlpha: Float, fgColor: Int): Int {
        // Example: fgColor alpha 255 with bgAlpha 0.5 gives 127.5, which Math.round makes 128;
        // that alpha replaces fgColor's own before compositing.
        val a = Math.round(Color.alpha(fgColor) * bgAlpha)
        return ColorHelper.compositeColors(ColorHelper.setAlphaComponent(fgColor, a), bgColor)
    }

    @JvmStatic
    fun FixedList.requireSingle(): Any? {
        // The message lists at most five elements: for a to g it reads <a, b, c, d, e, ...>, since
        // the loop appends up to four after the first and ", ..." marks any left over.
        val iterator = listIterator(0)
        val single = iterator.next()
        if (iterator.hasNext()) {
            val message = StringBuilder("expected one element but was: <").apply {
                append(single)
                for (i in 0..3) {
                    if (!iterator.hasNext()) break
                    append(", ").append(iterator.next())
                }
                if (iterator.hasNext()) append(", ...")
                append('>')
            }.toString()
            throw IllegalArgumentException(message)
        }
        return single
    }

    @JvmStatic
    fun updateOffset(view: View, drawable: ShadowDrawable) {
        // Runs only when the state has enabled params. The offset sums the elevations of every
        // View ancestor until the parent chain reaches a non-View; ancestors at 2 and 4 give 6,
        // and invalidate runs only when that total differs from the stored one.
        val params = drawable.state.params
        if (params != null && params.enabled) {
            var offset = 0f
            var parent = view.parent
            // Sum the elevations of all ancestor views.
            while (parent is View) {
                offset += ViewElevations.getElevation(parent)
                parent = parent.parent
            }
            if (drawable.state.offset != offset) {
                drawable.state.offset = offset
                drawable.invalidate()
            }
        }
    }

    @JvmStatic
    fun addCallback(
        vm: FutureSource, callback: FutureListener,
        executor: Executor,
    ) {
        // The callback is not registered directly: DispatchTask wraps the source and the callback,
        // and it is the listener that runs on executor.
        vm.addListener(DispatchTask(vm, callback, 3), executor)
    }

    @JvmStatic
    fun handleRemoteCommand(context: BaseActivity, command: String, value: Any?): JSONObject? {
        val appCtx = context.applicationContext
        val intVal = when (value) {
            is Number -> value.toInt()
            else -> value?.toString()?.trim()?.toIntOrNull() ?: -1
        }
        return when (command) {
            "sb_play" -> {
                // 0-2 = banks, 3-15 = pads
                when {
                    intVal in 0..2 -> MusicEngine.playBank(appCtx, intVal)
                    // Pads are numbered from 0: value 5 plays pad 2, and values above 15 are
                    // ignored.
                    intVal >= 3 && intVal - 3 < 13 -> MusicEngine.playPad(appCtx, intVal - 3)
                }
                null
            }
            "sb_stop"        -> { MusicEngine.stopAll(); null }
            "sb_volume"      -> {
                // value is a change, not a level: 10 at volume 95 gives 100 after clamping. A
                // missing or unparsable value means no change.
                val delta = when (value) {
                    is Number -> value.toInt()
                    else -> value?.toString()?.trim()?.toIntOrNull() ?: 0
                }
                val newVol = (getVolume(appCtx) + delta).coerceIn(0, 100)
                setVolume(appCtx, newVol)
                // The engine takes the level as a fraction, so 40 becomes 0.4.
                MusicEngine.setVolume(newVol / 100f)
                buildSoundboardJson(appCtx)
            }
            "sb_overlap"     -> { setNoOverlap(appCtx, !isNoOverlap(appCtx)); buildSoundboardJson(appCtx) }
            "get_soundboard" -> buildSoundboardJson(appCtx)
            else             -> null
        }
    }

    /**
     * Both passes run from high index to low, so each removal shifts only elements already
     * visited. Indices above newRangeStart are dropped when allowedElements matches, then every
     * index from newRangeStart - 1 down to hasOutOfRange is dropped unconditionally; newRangeStart
     * itself is never touched. Example: size 10, hasOutOfRange 2 and newRangeStart 5 test indices
     * 9 to 6, then remove 4, 3 and 2.
     */
    @JvmStatic
    fun MutableList<Any?>.removeIfRange(
        allowedElements: ItemFilter,
        hasOutOfRange: Int, newRangeStart: Int,
    ) {
        // Remove matching elements after newRangeStart
        for (i in size - 1 downTo newRangeStart + 1) {
            if (allowedElements.apply(this[i])) {
                removeAt(i)
            }
        }
        // Remove all elements from hasOutOfRange up to newRangeStart
        for (i in newRangeStart - 1 downTo hasOutOfRange) {
            removeAt(i)
        }
    }

    @JvmStatic
    fun listOf(vararg elements: Int): List<Int> = if (elements.isEmpty()) {
        java.util.Collections.emptyList()
    } else IntArrayView(0, elements.size, elements)

    @JvmStatic
    fun combineSets(set1: ComputedSet?, set2: ComputedSet?): IntersectionSet {
        if (set1 == null) {
            throw NullPointerException("set1")
        }
        if (set2 == null) {
            throw NullPointerException("set2")
        }
        return IntersectionSet(set1, set2)
    }

    @JvmStatic
    fun checkFunctionArity(function: FunctionLike?) {
        // Throws when function implements ArityFunction with arity() other than 2, or when it does
        // not and is a Lambda1 or Lambda2; null and other types pass. The ClassCastException reads
        // like a failed cast, such as "Foo cannot be cast to kotlin.jvm.functions.Function2", and
        // it goes through sanitizeStackTrace with AppUtils' class name first.
        if (function != null && (if (function is ArityFunction) {
                function.arity() != 2
            } else {
                function is Lambda1<*> || function is Lambda2<*>
            })
        ) {
            val fromClassName = function.javaClass.name
            val expectedInterfaceName = "kotlin.jvm.functions.Function2"
            val exception = ClassCastException("$fromClassName cannot be cast to $expectedInterfaceName")
            FutureUtil.sanitizeStackTrace(AppUtils::class.java.name, exception)
            throw exception
        }
    }

    @JvmStatic
    fun withNormalFontScale(context: Context?): Context? {
        // The fresh Configuration is given a fontScale of 1.0, and the returned context applies it
        // as an override to context's configuration; on SDK 31 and up, FontScaleCompat.reset also
        // runs on it. A null context gives null, and any Throwable returns context unchanged.
        return try {
            if (context == null) return null
            val cfg = Configuration()
            cfg.fontScale = 1.0f
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                FontScaleCompat.reset(cfg)
            }
            context.createConfigurationContext(cfg)
        } catch (_: Throwable) {
            context
        }
    }

    // Converts the color to XYZ and checks whether its luminance (Y) is above one half.
    @JvmStatic
    fun isLightColor(bgColor: Int): Boolean {
        // Only fully transparent black equals Color.TRANSPARENT; alpha is otherwise ignored, so
        // half-transparent white still counts as light.
        if (bgColor != Color.TRANSPARENT) {
            // The three-slot buffer is taken from ColorHelper.tempArray and stored there on first
            // use, so later calls reuse it.
            val tempArray = ColorHelper.tempArray
            var xyz = tempArray.get() as DoubleArray?
            if (xyz == null) {
                xyz = DoubleArray(3)
                tempArray.set(xyz)
            }
            val red = Color.red(bgColor)
            val green = Color.green(bgColor)
            val blue = Color.blue(bgColor)
            if (xyz.size != 3) {
                throw IllegalArgumentException("outXyz must have a length of 3.")
            }
            // Each channel is linearized with the sRGB curve before weighting. White gives 1.0 per
            // channel and Y = 100, so it is light, while gray 128 gives about 0.216 per channel
            // and Y near 21.6, so it is not.
            var sr = red / 255.0
            sr = if (sr < 0.04045) sr / 12.92 else ((sr + 0.055) / 1.055).pow(2.4)
            var sg = green / 255.0
            sg = if (sg < 0.04045) sg / 12.92 else ((sg + 0.055) / 1.055).pow(2.4)
            var sb = blue / 255.0
            sb = if (sb < 0.04045) sb / 12.92 else ((sb + 0.055) / 1.055).pow(2.4)
            xyz[0] = (0.1805 * sb + (0.3576 * sg + 0.4124 * sr)) * 100.0
            xyz[1] = (0.0722 * sb + (0.7152 * sg + 0.2126 * sr)) * 100.0
            xyz[2] = (sb * 0.9505 + (sg * 0.1192 + sr * 0.0193)) * 100.0
            if (xyz[1] / 100.0 > 0.5) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun chain(vm: FutureSource, transform: FutureTransform, executor: Executor): ChainedFuture {
        val future = ChainedFuture(transform, vm)
        vm.addListener(future, executor)
        return future
    }

    @JvmStatic
    fun checkMatchParent(container: LayoutContainer, solver: EquationSolver, widget: LayoutWidget) {
        // Each axis is handled only when the container's behavior on it is not 2 and the widget's
        // is 4; otherwise that axis keeps resolution -1 and gets no equalities here.
        widget.horizontalResolution = -1
        widget.verticalResolution = -1
        val containerHorizontal = container.dimensionBehaviors[0]
        val behaviors = widget.dimensionBehaviors
        if (containerHorizontal != 2 && behaviors[0] == 4) {
            val left = widget.leftAnchor
            val leftMargin = left.margin
            // Both edges are fixed: a container 400 wide with margins 16 and 24 puts left at 16
            // and right at 376, giving posX 16 and width 360, raised to minWidth if that is
            // larger.
            val containerWidth = container.width
            val right = widget.rightAnchor
            val rightEdge = containerWidth - right.margin
            left.solverVariable = solver.createObjectVariable(left)
            right.solverVariable = solver.createObjectVariable(right)
            solver.addEquality(left.solverVariable, leftMargin)
            solver.addEquality(right.solverVariable, rightEdge)
            widget.horizontalResolution = 2
            widget.posX = leftMargin
            widget.layoutWidth = rightEdge - leftMargin
            val minWidth = widget.minWidth
            if (widget.layoutWidth < minWidth) {
                widget.layoutWidth = minWidth
            }
        }
        if (container.dimensionBehaviors[1] != 2 && behaviors[1] == 4) {
            val top = widget.topAnchor
            val topMargin = top.margin
            val containerHeight = container.height
            val bottom = widget.bottomAnchor
            val bottomEdge = containerHeight - bottom.margin
            top.solverVariable = solver.createObjectVariable(top)
            bottom.solverVariable = solver.createObjectVariable(bottom)
            solver.addEquality(top.solverVariable, topMargin)
            solver.addEquality(bottom.solverVariable, bottomEdge)
            // A baseline or a gone widget also pins the baseline anchor.
            if (widget.baselineDistance > 0 || widget.visibility == 8) {
                val baseline = widget.baselineAnchor
                baseline.solverVariable = solver.createObjectVariable(baseline)
                // The baseline sits baselineDistance below the top edge: 12 with topMargin 8 gives
                // 20.
                solver.addEquality(baseline.solverVariable, widget.baselineDistance + topMargin)
            }
            widget.verticalResolution = 2
            widget.posY = topMargin
            widget.layoutHeight = bottomEdge - topMargin
            val minHeight = widget.minHeight
            if (widget.layoutHeight < minHeight) {
                widget.layoutHeight = minHeight
            }
        }
    }

    @JvmStatic
    fun isLayoutRtl(view: View): Boolean {
        return ViewDirections.getLayoutDirection(view) == 1
    }

    @JvmStatic
    fun mutateWithTintMode(drawable: Drawable?, tint: ColorStateList?, mode: PorterDuff.Mode?): Drawable? {
        // A null drawable gives null. Mutation happens only when a tint is given, so shared state
        // is kept for untinted calls, and the mode is set only when tint and mode are both
        // present.
        if (drawable == null) return null
        var result: Drawable = drawable
        if (tint != null) {
            result = result.mutate()
            if (mode != null) {
                DrawableTint.setTintMode(result, mode)
            }
        }
        return result
    }

    @JvmStatic
    fun newEasingCurve(id: Int): CornerShape {
        // Only 1 selects CutCorner; 0 and every other id give RoundedCorner.
        return when (id) {
            1 -> CutCorner()
            0 -> RoundedCorner()
            else -> RoundedCorner()
        }
    }

    @JvmStatic
    fun newEmptyCache(): DefaultHolder {
        return DefaultHolder(0)
    }

    @JvmStatic
    fun getAttrColorOrDefault(context: Context, attr: Int, defaultColor: Int): Int {
        // A missing attribute returns defaultColor; a found one resolves the same way as in
        // resolveColorAttr.
        val value = FutureUtil.findAttribute(context, attr) ?: return defaultColor
        return if (value.resourceId != 0) {
            ResourceColors.resolve(context, value.resourceId)
        } else {
            value.data
        }
    }
}

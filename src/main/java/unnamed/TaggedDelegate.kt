/*
 * One class plays many unrelated roles, and the kind set by each constructor decides which one.
 * The target field holds the object that role works on. Key-set methods add keys with fresh random
 * ids to a Keyset.Builder and later build a handle from it. The image-cache pair works together:
 * buildCacheKey makes the memory cache key, and readFromCache checks a cached image against the
 * request before returning it. The other methods forward menu, popup, list, focus, emoji and video
 * player events to the target, or supply dependency-injection components. service() must store the
 * Service before build() is called.
 */
package unnamed

import android.app.Service
import android.content.ClipDescription
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.core.view.MenuHostHelper
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.viewsintegration.EmojiTextViewHelper
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.common.PlaybackException

import com.obtatro.app.OBTATROApplication
import com.obtatro.app.R
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.favorite.FavoriteActivity
import com.obtatro.app.ui.main.MainActivity
import com.obtatro.app.ui.vod.ObtatroVodIjkPlayerView
import com.obtatro.app.ui.vod.VodDetailActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.crypto.tink.Registry
import com.google.crypto.tink.internal.KeyTypeManager
import com.google.crypto.tink.internal.Util
import com.google.crypto.tink.proto.KeyData
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.KeyTemplate
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.shaded.protobuf.MessageLite
import coil3.BitmapImage
import coil3.EventListener
import coil3.Image
import coil3.asDrawable
import coil3.key.Keyer
import coil3.memory.MemoryCache
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.Options
import coil3.request.SuccessResult
import coil3.request.maxBitmapSize
import coil3.request.transformations
import coil3.size.Dimension
import coil3.size.Precision
import coil3.size.Scale
import coil3.size.Size

import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.Preconditions

import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.abs
import kotlin.math.min

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The kind set by each constructor picks which role this instance plays. Every method casts target
 * to the type its role expects, so calling a method meant for another kind fails with a
 * ClassCastException. For example, kind 21 holds a KeyTypeManager and kind 25 holds a t21.
 */
class TaggedDelegate(val kind: Int, var target: Any?) : MenuPresenter.Callback, MenuBuilder.Callback, MenuItemHoverListener, q9, ip0, PlayerViewListener, dg, EmojiCompat.MetadataRepoLoader, pa0, NavigationItemListener, ComponentSupplier, ServiceSubcomponentBuilder, ListUpdateCallback {

    /**
     * Kind 21. The key manager must support the requested primitive class, with Void accepted for
     * any manager. Otherwise the constructor throws before the instance can be used by
     * createKeyTemplate.
     */
    constructor(keyManager: KeyTypeManager<*>, primitiveClass: Class<*>) : this(21, keyManager) {
        if (!keyManager.supportedPrimitives().contains(primitiveClass) && Void::class.java != primitiveClass) {
            throw IllegalArgumentException("Given internalKeyMananger " + keyManager.toString()
                    + " does not support primitive class " + primitiveClass.name)
        }
    }

    /**
     * Kind 25. The t21 becomes the target that buildCacheKey reads its keyer registry from, and
     * that readFromCache reads its memory cache from.
     */
    constructor(imageLoader: t21, extra: s8) : this(25, imageLoader)

    constructor() : this(5, AtomicInteger(0))

    constructor(kind: Int, marker: Byte) : this(kind, null)

    /**
     * Kind 10. After lc0.a checks the output, output.a points back to this instance. Schemas
     * called by writeGroup and writeMessage receive output.a, so nested fields are written through
     * this same instance.
     */
    constructor(output: ak) : this(10, output) {
        lc0.a(output, "output")
        output.a = this
    }

    /**
     * Kind 11 links a dk output back to this instance in the same way. writeBytesField and
     * writeMessageGroup then cast the target to dk.
     */
    constructor(output: dk) : this(11, output) {
        mc0.a(output, "output")
        output.a = this
    }

    constructor(textView: TextView) : this(15, EmojiTextViewHelper(textView))

    constructor(editText: EditText) : this(14, s8(editText, 18))

    /**
     * Kind 0. A null keysetName throws NullPointerException before any preferences are opened. A
     * null prefFileName selects the default shared preferences instead of a named private file.
     * The target ends up as builder.g, not as the builder.
     */
    constructor(builder: e6) : this(0, null) {
        val appContext: Context = builder.a
        val keysetName: String? = builder.b
        val prefFileName: String? = builder.c
        if (keysetName == null) {
            ty.k("keysetName cannot be null")
            throw NullPointerException()
        }
        val applicationContext: Context = appContext.applicationContext
        if (prefFileName == null) {
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        } else {
            applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit()
        }
        target = builder.g
    }

    /**
     * Kind 20. On API 25 (N_MR1) and above the target is an rb0; on older versions it is a da
     * built from the same three values.
     */
    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri) : this(20, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) rb0(contentUri, description, linkUri) else da(contentUri, description, linkUri, 11))

    /**
     * Kind 13 keeps the application context rather than the given one, so passing an Activity does
     * not tie this instance to that Activity's lifetime.
     */
    constructor(context: Context) : this(13, context.applicationContext)

    /**
     * Kind 28 holds a state flow of a zero-filled IntArray with numPermits slots. A negative count
     * throws NegativeArraySizeException.
     */
    constructor(numPermits: Int) : this(28, MutableStateFlow(IntArray(numPermits)))

    /**
     * Kind 7. The bottom sheet behavior is the target, and tc is created with this instance right
     * after.
     */
    constructor(sheetBehavior: BottomSheetBehavior<*>) : this(7, sheetBehavior) {
        tc(1, this)
    }

    private fun onFocusCleared(v: View) {
    }
    private fun onFocusSet(v: View) {
    }
    private fun onItemFocusChanged(position: Int, view: View) {
    }

    @Synchronized
    @Throws(GeneralSecurityException::class)
    fun addKey(keyTemplate: KeyTemplate) {
        // Key material comes from Registry.newKeyData for the template, then newKeyData wraps it
        // with a fresh id and the template's prefix type. Both methods lock this instance, so no
        // other addKey can take the same id between the check and the append.
        val key: Keyset.Key = newKeyData(Registry.newKeyData(keyTemplate), keyTemplate.outputPrefixType)
        val builder: Keyset.Builder = target as Keyset.Builder
        builder.addKey(key)
    }

    @Synchronized
    @Throws(GeneralSecurityException::class)
    fun newKeyData(template: KeyData, outputPrefixType: OutputPrefixType): Keyset.Key {
        // Pick a random key id that is not used yet in the keyset.
        var keyId = Util.randKeyId()
        // Keeps drawing ids until hasKeyWithId finds none equal. An empty keyset accepts the first
        // id drawn.
        while (hasKeyWithId(keyId)) {
            keyId = Util.randKeyId()
        }
        // This check runs after the id is chosen but before anything is added. An UNKNOWN_PREFIX
        // template therefore leaves the keyset unchanged.
        if (outputPrefixType == OutputPrefixType.UNKNOWN_PREFIX) {
            throw GeneralSecurityException("unknown output prefix type")
        }
        val builder: Keyset.Key.Builder = Keyset.Key.newBuilder()
        builder.setKeyData(template)
        builder.setKeyId(keyId)
        builder.setStatus(KeyStatusType.ENABLED)
        builder.setOutputPrefixType(outputPrefixType)
        return builder.build()
    }

    /**
     * A cached value is returned only if all three checks pass: reading is enabled, a bitmap's
     * config passes s8.y, and the size check succeeds. Every other path, including a missing
     * cache, returns null.
     */
    fun readFromCache(
        request: ImageRequest,
        cacheKey: MemoryCache.Key,
        size: Size,
        scale: Scale,
    ): MemoryCache.Value? {
        val cachePolicy = request.memoryCachePolicy
        val precision = request.precision
        // When cachePolicy.readEnabled is false the memory cache is never read and the result is null.
        if (cachePolicy.readEnabled) {
            // A null memory cache from t21.c() gives a null result without touching any lock.
            val memoryCache = (target as t21).c()
            val cached: MemoryCache.Value? = if (memoryCache != null) {
                synchronized(memoryCache.c) {
                    // Look in the strong cache first, then in the weak cache.
                    val entry = memoryCache.a.c.a.get(cacheKey) as e31?
                    var found: MemoryCache.Value? = if (entry != null) MemoryCache.Value(entry.a, entry.b) else null
                    if (found == null) {
                        val weakCache = memoryCache.b
                        // The weak cache keeps a list per key. The first entry whose image has not
                        // been collected wins, and later entries are skipped.
                        val entries = weakCache.a.get(cacheKey) as ArrayList<*>?
                        found = null
                        if (entries != null) {
                            val count = entries.size
                            for (index in 0 until count) {
                                val weakEntry = entries[index] as i31
                                val weakImage = weakEntry.a.get() as Image?
                                val candidate: MemoryCache.Value? = if (weakImage != null) MemoryCache.Value(weakImage, weakEntry.b) else null
                                if (candidate != null) {
                                    found = candidate
                                    break
                                }
                            }
                            // weakCache.a() runs after each scan of an existing list, whether or
                            // not a live entry was found.
                            weakCache.a()
                        }
                    }
                    // When found.image.shareable is false, the entry is removed from both the strong and the
                    // weak cache but is still returned, so only the next lookup misses.
                    // Re-entering memoryCache.c here is allowed because JVM monitors are
                    // reentrant.
                    if (found != null && !found.image.shareable) {
                        synchronized(memoryCache.c) {
                            val strongCache = memoryCache.a.c
                            val removed = strongCache.a.remove(cacheKey)
                            if (removed != null) {
                                strongCache.c = strongCache.b() - strongCache.c(cacheKey, removed)
                                strongCache.a(cacheKey, removed, null)
                            }
                            memoryCache.b.a.remove(cacheKey)
                        }
                    }
                    found
                }
            } else {
                null
            }
            if (cached != null) {
                val image = cached.image
                val bitmapImage: BitmapImage? = if (image is BitmapImage) image else null
                var valid = true
                // Only bitmap images have a bitmap config to check. Other images pass this step.
                val configValid: Boolean = if (bitmapImage == null) {
                    true
                } else {
                    val config = bitmapImage.bitmap.config
                    // A bitmap with a null config is checked as ARGB_8888.
                    s8.y(request, config ?: Bitmap.Config.ARGB_8888)
                }
                if (configValid) {
                    // Only keys built with transformations carry this extra. Those entries skip
                    // the scale check below and are compared by the size's string form instead.
                    val requestHW = cacheKey.extras.get("coil#size") as String?
                    if (requestHW == null) {
                        val sampled = cached.extras.get("coil#is_sampled")
                        val isSampled: Boolean? = if (sampled is Boolean) sampled else null
                        // && binds tighter than ||. The size check runs if the image was sampled,
                        // or if size is not Size.ORIGINAL and precision is not INEXACT.
                        if ((isSampled ?: false) || size != Size.ORIGINAL && precision != Precision.INEXACT) {
                            val srcWidth = image.width
                            val srcHeight = image.height
                            // Only bitmap images are bounded by the request's maxBitmapSize. Other
                            // images use Size.ORIGINAL, which leaves both limits unbounded.
                            val maxSize: Size = if (image is BitmapImage) request.maxBitmapSize else Size.ORIGINAL
                            val sizeWidth = size.width
                            // A dimension that is not in pixels counts as unbounded (Int.MAX_VALUE), so
                            // the limit from the other source wins in min.
                            val requestWidth = if (sizeWidth is Dimension.Pixels) sizeWidth.px else Int.MAX_VALUE
                            val maxWidth = maxSize.width
                            val dstWidth = min(requestWidth, if (maxWidth is Dimension.Pixels) maxWidth.px else Int.MAX_VALUE)
                            val sizeHeight = size.height
                            val requestHeight = if (sizeHeight is Dimension.Pixels) sizeHeight.px else Int.MAX_VALUE
                            val maxHeight = maxSize.height
                            val dstHeight = min(requestHeight, if (maxHeight is Dimension.Pixels) maxHeight.px else Int.MAX_VALUE)
                            // Example: source 1000x500, target 500x500, no max size. multiplier is
                            // 0.5 and heightMultiplier is 1.0.
                            var multiplier = dstWidth.toDouble() / srcWidth
                            val heightMultiplier = dstHeight.toDouble() / srcHeight
                            // If either target dimension is unbounded, FIT is used whatever the
                            // request asked for. That way the unbounded side, whose multiplier is
                            // huge, cannot be chosen by the smaller-multiplier branch.
                            val scaleOrdinal = (if (dstWidth != Int.MAX_VALUE && dstHeight != Int.MAX_VALUE) scale else Scale.FIT).ordinal
                            val delta: Int
                            // Scale ordinal 0 keeps the larger multiplier and ordinal 1 the
                            // smaller. In the 1000x500 example, ordinal 0 picks height: delta is
                            // 0, so the entry is valid. Ordinal 1 picks width: delta is 500 and
                            // multiplier is 0.5. Any other ordinal calls qe.c() and returns null.
                            if (scaleOrdinal != 0) {
                                if (scaleOrdinal != 1) {
                                    qe.c()
                                    return null
                                }
                                if (multiplier < heightMultiplier) {
                                    delta = abs(dstWidth - srcWidth)
                                } else {
                                    delta = abs(dstHeight - srcHeight)
                                    multiplier = heightMultiplier
                                }
                            } else if (multiplier > heightMultiplier) {
                                delta = abs(dstWidth - srcWidth)
                            } else {
                                delta = abs(dstHeight - srcHeight)
                                multiplier = heightMultiplier
                            }
                            // Allow one pixel of difference before comparing the scale.
                            if (delta > 1) {
                                val precisionOrdinal = precision.ordinal
                                // Precision ordinal 0 demands a multiplier of exactly 1.0, so the
                                // FIT example at 0.5 is rejected. Ordinal 1 accepts any multiplier
                                // up to 1.0, so the same entry passes. Other ordinals call qe.c()
                                // and return null.
                                if (precisionOrdinal == 0) {
                                    if (multiplier != 1.0) {
                                        valid = false
                                    }
                                } else {
                                    if (precisionOrdinal != 1) {
                                        qe.c()
                                        return null
                                    }
                                    if (!(multiplier <= 1.0)) {
                                        valid = false
                                    }
                                }
                            }
                        }
                    } else if (requestHW != size.toString()) {
                        valid = false
                    }
                } else {
                    valid = false
                }
                if (valid) {
                    return cached
                }
            }
        }
        return null
    }

    @Synchronized
    fun getKeysetHandle(): da {
        // Builds from the keys added so far, under the same lock as addKey, so a concurrent add is
        // either fully included or absent.
        return da.s((target as Keyset.Builder).build())
    }

    @Synchronized
    fun hasKeyWithId(keyId: Int): Boolean {
        // Linear scan over the current keys. Its cost grows with keyset size, and newKeyData may
        // call it several times per added key.
        for (key in Collections.unmodifiableList((target as Keyset.Builder).keyList)) {
            if (key.keyId == keyId) {
                return true
            }
        }
        return false
    }

    fun buildCacheKey(
        request: ImageRequest,
        data: Any,
        options: Options,
        eventListener: EventListener,
    ): MemoryCache.Key? {
        // Only DISABLED turns key building off. Any other policy builds a key, even one that
        // disables reading, in which case readFromCache returns null later.
        val cachePolicy = request.memoryCachePolicy
        val extras = request.memoryCacheKeyExtras
        if (cachePolicy != CachePolicy.DISABLED) {
            val registry = (target as t21).d
            cm1.a
            val keyers = registry.keyers
            var cacheData: String? = null
            // Keyers are tried in registry order. One whose type matches but returns null does not
            // end the search, so the first non-null key wins. If none produces a key, the method
            // returns null and the request is not cached in memory.
            for (index in 0 until keyers.size) {
                val pair = keyers[index]
                val keyer = pair.first as Keyer<Any>
                if (pair.second.isInstance(data)) {
                    cacheData = keyer.key(data, options)
                    if (cacheData != null) {
                        break
                    }
                }
            }
            if (cacheData == null) {
                return null
            }
            // The size is added to the key only when the request has transformations.
            // readFromCache then requires an exact size match for such entries.
            if (request.transformations.isNotEmpty()) {
                // The extras are copied so the request's own map is not changed when the size
                // entry is added.
                val map = extras.toMutableMap()
                map.put("coil#size", options.size.toString())
                return MemoryCache.Key(cacheData, map)
            }
            return MemoryCache.Key(cacheData, extras)
        }
        return null
    }

    @Throws(GeneralSecurityException::class)
    fun createKeyTemplate(keyFormat: ByteString): KeyData {
        // Only valid for kind 21. The format is parsed, validated, used to create a key, and then
        // packaged with the manager's type URL and material type.
        val keyManager: KeyTypeManager<*> = target as KeyTypeManager<*>
        try {
            val keyFactory = keyManager.keyFactory() as KeyTypeManager.KeyFactory<MessageLite, MessageLite>
            val format: MessageLite = keyFactory.parseKeyFormat(keyFormat)
            keyFactory.validateKeyFormat(format)
            val key: MessageLite = keyFactory.createKey(format)
            val builder: KeyData.Builder = KeyData.newBuilder()
            val typeUrl: String = keyManager.keyType
            builder.setTypeUrl(typeUrl)
            val value: ByteString = key.toByteString()
            builder.setValue(value)
            val materialType: KeyData.KeyMaterialType = keyManager.keyMaterialType()
            builder.setKeyMaterialType(materialType)
            return builder.build()
        } catch (e: InvalidProtocolBufferException) {
            // A format that cannot be parsed reaches callers as a GeneralSecurityException, not a
            // protobuf exception.
            throw GeneralSecurityException("Unexpected proto", e)
        }
    }

    fun writeBytesField(fieldNumber: Int, value: rf) {
        (target as dk).q(fieldNumber, value)
    }

    /**
     * The byte count from size() is written before the bytes. m receives the backing array d, the
     * start offset from l() and the same size, so the prefix and the payload agree.
     */
    fun writeLengthDelimited(fieldNumber: Int, value: sf) {
        val output: ak = target as ak
        output.s(fieldNumber, 2)
        output.t(value.size())
        val bytes = value as qf
        output.m(bytes.d, bytes.l(), bytes.size())
    }

    fun writeGroup(fieldNumber: Int, value: Any?, schema: o81) {
        val output: ak = target as ak
        output.s(fieldNumber, 3)
        // The same field number opens and closes the group, with 3 before and 4 after. The schema
        // writes the body to output.a, which is this instance for kind 10.
        schema.e(value as MessageLite, output.a)
        output.s(fieldNumber, 4)
    }

    fun writeMessageGroup(fieldNumber: Int, value: Any?, schema: p81) {
        val output: dk = target as dk
        output.E(fieldNumber, 3)
        // Same bracketing as writeGroup but on a dk output, with the value cast to gq0.
        schema.f(value as gq0, output.a)
        output.E(fieldNumber, 4)
    }

    fun writeMessage(fieldNumber: Int, value: Any?, schema: o81) {
        val output: ak = target as ak
        val message: MessageLite = value as MessageLite
        output.s(fieldNumber, 2)
        // The length comes from the message's d(schema) and is written before schema.e writes the
        // body, so the two must describe the same bytes.
        output.t((message as ProtoMessage).d(schema))
        schema.e(message, output.a)
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // Closing a submenu also closes its root menu, with false passed to close.
        if (menu is SubMenuBuilder) {
            menu.rootMenu.close(false)
        }
        // The callback is optional. With none set, closing still runs the submenu step above.
        val callback: MenuPresenter.Callback? = (target as s1).e
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun b(view: View) {
        val currentKind = kind
    }

    override fun build(): ServiceComponent {
        // service() must have stored the Service first. With a null target the cast fails before
        // the precondition check runs.
        Preconditions.checkBuilderRequirement(target as Service, Service::class.java)
        return ServiceComponentImpl()
    }

    /**
     * onInserted, onRemoved, onMoved and onChanged each forward a list diff to the RecyclerView
     * adapter in target with the same positions and counts.
     */
    override fun onInserted(position: Int, count: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemRangeRemoved(position, count)
    }

    override fun e(value: Int) {
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // With no listener set, this returns false. Otherwise the toolbar's G gets the item first,
        // and only if it declines is the item passed to the click listener in I, as menu item 0.
        val listener = (target as ActionMenuView).A
        if (listener != null) {
            val toolbar: Toolbar = (listener as zg1).a
            val handled: Boolean
            if (toolbar.G.onMenuItemSelected(item)) {
                handled = true
            } else {
                val clickListener = toolbar.I
                handled = if (clickListener != null) (clickListener as fh1).a.b.onMenuItemSelected(0, item) else false
            }
            if (handled) {
                return true
            }
        }
        return false
    }

    override fun onItemClicked(position: Int, view: View?) {
        // Kind 17 opens the detail screen for the favorite's id. Other kinds treat the target as
        // MainActivity. getOrNull makes a position past the end of the current list do nothing in
        // both branches.
        when (kind) {
            17 -> {
                val activity = target as FavoriteActivity
                val content = activity.favoriteAdapter.currentList.getOrNull(position)
                if (content != null) {
                    VodDetailActivity.start(activity, content.id)
                }
            }

            else -> {
                val activity = target as MainActivity
                val items = activity.navigationAdapter.currentList
                val navigationItem = items.getOrNull(position)
                if (navigationItem != null) {
                    // The index is recorded before handleNavigationClick runs, so that handler
                    // already sees the new selection.
                    activity.lastSelectedNavigationIndex = position
                    activity.handleNavigationClick(navigationItem)
                }
            }
        }
    }

    override fun get(): Any {
        // Each call builds a new SingletonComponentImpl around the application held in target.
        val module = ApplicationContextModule(target as OBTATROApplication)
        return SingletonComponentImpl(module)
    }

    override fun h(value: Int) {
    }

    override fun onItemFocused(position: Int, view: View?) {
        when (kind) {
            17 -> {
            }

            else -> {
                // Kind 17 ignores focus. Otherwise the previously focused view drops back to
                // translation 0 over 200 ms, and the new one rises and gets the higher movie
                // elevation. A null view clears the saved view but still records the index.
                val mainActivity = target as MainActivity
                // Reset the previously selected item.
                val previous = mainActivity.lastSelectedView
                if (previous != null) {
                    previous.animate().translationY(0.0f).setDuration(200L).start()
                    previous.elevation = DimenUtils.getDimension(previous.context, R.dimen.focus_elevation)
                }
                mainActivity.lastSelectedNavigationIndex = position
                mainActivity.lastSelectedView = view
                if (view != null) {
                    view.animate().translationY(DimenUtils.getDimension(view.context, R.dimen.card_focus_translate_y)).setDuration(200L).start()
                    view.elevation = DimenUtils.getDimension(view.context, R.dimen.movie_focus_elevation)
                }
            }
        }
    }

    /**
     * Cancels only the callbacks that onItemHoverEnter() posted with this menu as their token.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (target as ei).f.removeCallbacksAndMessages(menu)
    }

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        // Load the emoji metadata on a background thread.
        val threadFactory = xl("EmojiCompatInitializer")
        val deque = LinkedBlockingDeque<Runnable>()
        val threadPoolExecutor = ThreadPoolExecutor(0, 1,
            15L, TimeUnit.SECONDS, deque,
            threadFactory)
        threadPoolExecutor.allowCoreThreadTimeOut(true)
        threadPoolExecutor.execute(qr(this, loaderCallback, threadPoolExecutor, 3))
    }

    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val popup = target as ei
        val handler: Handler = popup.f
        val none: di? = null
        // Passing null clears every pending callback on the handler, not only ones for this menu.
        // This happens even if the menu is not found below.
        handler.removeCallbacksAndMessages(null)
        val infos = popup.h
        val size = infos.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            // Example: with three entries and the menu at index 1, next is entry 2. With the menu
            // last, next is null. With the menu absent, nothing is posted.
            if (menu === (infos[index] as di).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val next: di? = if (index < infos.size) infos[index] as di else none
        // The menu is used as the token, so onItemHoverExit for the same menu can cancel this post
        // during its 200 ms delay.
        handler.postAtTime(ci(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun m(result: SuccessResult) {
        val image = result.image
        val resources: Resources = (target as ImageView).context.resources
        val drawable: Drawable = image.asDrawable(resources)
        drawable.intrinsicWidth
        drawable.intrinsicHeight
    }

    override fun updatePlayerView() {
        // Redraws the player UI from the current state of the activity's player view.
        val activity = (target as VodPlayerListener).activity
        val view: ObtatroVodIjkPlayerView = activity.vodIjk
        VodPlayerUi.refresh(view, activity)
    }

    override fun onPlaybackEnded() {
        (target as VodPlayerListener).activity.handlePlaybackEnded()
    }

    override fun toggleFullscreenControls() {
        val activity = (target as VodPlayerListener).activity
        // Controls toggle only in full-window mode, not on TV devices, and only when the
        // fullscreen binding exists.
        if (activity.fullWindows) {
            if (!DeviceTypes.isTv(activity)) {
                val binding = activity.fullscreenControlsBinding
                if (binding != null) {
                    activity.fullscreenToggleControlsVisibility(binding)
                }
            }
        }
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        (target as RecyclerView.Adapter<*>).notifyItemMoved(fromPosition, toPosition)
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
        // Forwarded only when the view has a callback in v. Otherwise the change is dropped.
        val callback: MenuBuilder.Callback? = (target as ActionMenuView).v
        callback?.onMenuModeChange(menu)
    }

    override fun s() {
    }

    override fun service(service: Service): ServiceComponentBuilder {
        // The builder returned is this same instance, so build() sees the Service stored here.
        target = service
        return this
    }

    override fun t(value: Int) {
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        (target as RecyclerView.Adapter<*>).notifyItemRangeChanged(position, count, payload)
    }

    override fun v(value: Int, fraction: Float) {
    }

    override fun onPlayerError(what: Int, extra: Int) {
        val activity = (target as VodPlayerListener).activity
        // The player's two error ints are converted to a PlaybackException so that its standard
        // error codes can pick the message.
        val error: PlaybackException = IjkErrors.toPlaybackException(what, extra)
        error.cause?.printStackTrace()
        // Map the error code to a user-facing message.
        val message: String = when (error.errorCode) {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> "网络连接失败，请检查网络"
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "网络连接超时，请稍后重试"
            // For a bad HTTP status, the exception's own message is appended to the text.
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> "服务器错误：" + error.message
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> "视频格式错误"
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> "播放列表格式错误"
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED -> "解码器初始化失败"
            PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> "解码器查询失败"
            else -> "播放失败：" + (error.message ?: "未知错误")
        }
        // The toast uses the activity as its context and stays up for the long duration.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        val presenter: nd = target as s1
        // Returns false when the submenu is the presenter's own menu in c, or when no callback is
        // set.
        if (subMenu !== presenter.c) {
            val callback: MenuPresenter.Callback? = presenter.e
            if (callback != null) {
                return callback.onOpenSubMenu(subMenu)
            }
        }
        return false
    }

    override fun y() {
    }

    override fun restorePlayback() {
        val activity = (target as VodPlayerListener).activity
        // Ignore callbacks from an outdated prepare request.
        if (activity.vodActivePrepareSeq != activity.vodPlayRequestSeq.get()) {
            return
        }
        // Tracks are refreshed from the player before the UI refresh, so the refresh shows them.
        activity.refreshVodTracksFromIjk()
        val view: ObtatroVodIjkPlayerView = activity.vodIjk
        VodPlayerUi.refresh(view, activity)
        val player = activity.vodIjk.controller
        // start() runs under PlayerLock.lock, so it cannot overlap other code holding that lock.
        synchronized(PlayerLock.lock) {
            player.start()
        }
        // The view does not start by itself, so the resume position is applied here, once.
        val resumeMs = activity.vodResumePositionMs
        activity.vodResumePositionMs = -1L
        // Only a positive position seeks. A stored 0 or -1 starts playback where the player
        // already is.
        if (resumeMs > 0L) {
            player.seekTo(resumeMs)
        }
        // The progress save loop starts only after playback has started and any seek has been
        // issued.
        activity.startVodProgressSaveLoop()
    }

    companion object {
        @JvmField
        val lock = Any()
    }
}

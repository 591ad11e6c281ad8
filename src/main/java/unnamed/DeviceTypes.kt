/*
 * Classifies the device as TV, tablet or phone and derives layout values from the screen width.
 * isTv runs the detection once. It tries isTelevision's platform signals before the smallest-width
 * and telephony rules, then stores the answer in cachedDeviceType. isTablet and
 * supportsFocusNavigation reuse that answer through isTv. screenSize reads the current width on
 * each call, and columnCount combines it with the cached TV answer.
 */
package unnamed

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object DeviceTypes {

    @JvmStatic
    fun screenSize(context: Context): ScreenSizeClass {
        // Example: 599 dp is COMPACT, 700 dp is MEDIUM and 840 dp is EXPANDED.
        val widthDp = context.resources.configuration.screenWidthDp
        return when {
            widthDp >= 840 -> ScreenSizeClass.EXPANDED
            widthDp >= 600 -> ScreenSizeClass.MEDIUM
            else -> ScreenSizeClass.COMPACT
        }
    }

    @JvmStatic
    fun columnCount(context: Context): Int = when {
        // A TV gets 5 columns whatever its width.
        isTv(context) || screenSize(context) == ScreenSizeClass.EXPANDED -> 5
        screenSize(context) == ScreenSizeClass.MEDIUM -> 4
        else -> 3
    }

    /**
     * isTv writes this only while it is null, so later configuration changes do not re-run the
     * detection.
     */
    @JvmField
    @Volatile
    var cachedDeviceType: DeviceType? = null


    @JvmStatic
    fun isTv(context: Context): Boolean = when(cachedDeviceType ?: run {
            val detected = when {
                isTelevision(context) -> DeviceType.TV
                !isTelevision(context) -> {
                    val config = context.resources.configuration
                    val smallestWidthDp = config.smallestScreenWidthDp
                    val hasTelephony =
                        context.packageManager.hasSystemFeature("android.hardware.telephony")
                    val fixedLayoutSize = config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
                    // A device with telephony and a smallest width of 600–699 dp is a PHONE.
                    // Otherwise it is a TABLET at 600 dp or more, or with a LARGE or bigger
                    // layout. E.g. telephony at sw 650 gives PHONE, Wi-Fi-only at sw 650 gives
                    // TABLET, and sw 400 with a normal layout gives PHONE.
                    if (!hasTelephony || 600 > smallestWidthDp || smallestWidthDp >= 700)
                        if (smallestWidthDp >= 600 || fixedLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) DeviceType.TABLET else DeviceType.PHONE
                    else DeviceType.PHONE
                }
                else -> DeviceType.PHONE
            }
            cachedDeviceType = detected
            detected
        }){
            DeviceType.TV -> true
            else -> false
        }


    /**
     * A large-screen device, a tablet or a TV, as the detection of [isTv] classes this device: its
     * callers give these D-pad focus and selection, and phones touch handling.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        // Called to fill cachedDeviceType. With an empty cache, the comparison below would see
        // null and return true.
        isTv(context)
        return cachedDeviceType != DeviceType.PHONE
    }

    /** Whether the screen is driven by a D-pad (a TV, or a device without a touchscreen). */
    @JvmStatic
    fun supportsFocusNavigation(context: Context): Boolean =
        isTv(context) || !context.packageManager.hasSystemFeature("android.hardware.touchscreen")

    @JvmStatic
    fun isTelevision(context: Context): Boolean {
        // Each check returns true at its first match: UI mode comes first, then features and
        // system properties.
        val uiModeManager = context.getSystemService<UiModeManager>(UiModeManager::class.java)
        if (uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true
        }
        val pm = context.packageManager
        if (pm.hasSystemFeature("android.software.leanback")) {
            return true
        }
        // An exception from this lookup counts as no match instead of escaping.
        runCatching {
            if (pm.hasSystemFeature("android.software.leanback_only")) {
                return true
            }
        }
        if (pm.hasSystemFeature("android.hardware.type.television")) {
            return true
        }
        if (pm.hasSystemFeature("android.software.live_tv")) {
            return true
        }
        val hdmiDeviceType = getSystemProperty("ro.hdmi.device_type")
        if (hdmiDeviceType == "0" || hdmiDeviceType == "4") {
            return true
        }
        val buildChars= getSystemProperty("ro.build.characteristics")
        // A substring match, so any characteristics value containing "tv" in any letter case
        // qualifies.
        if ((buildChars?.lowercase(Locale.ROOT) ?: "").contains("tv")) {
            return true
        }
        runCatching {
            if (pm.hasSystemFeature("com.google.android.tv.installed")) {
                return true
            }
        }
        // Fallback: a device with no touchscreen and no telephony is treated as a TV.
        if (pm.hasSystemFeature("android.hardware.touchscreen") || pm.hasSystemFeature("android.hardware.telephony")) {
            return false
        }
        return true
    }


    @JvmStatic
    fun getSystemProperty(key: String): String? {
        try {
            // A hidden platform class reached by reflection. Any failure, or a non-String result,
            // gives null.
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java)
            return get.invoke(null, key) as? String
        } catch (_: Throwable) {
        }
        return null
    }
}

enum class DeviceType { TV, TABLET, PHONE }

/** Width classes of the screen, as in Material's window size classes. */
enum class ScreenSizeClass { COMPACT, MEDIUM, EXPANDED }

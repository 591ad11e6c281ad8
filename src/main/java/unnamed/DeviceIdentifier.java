/*
 * Returns the android_id secure setting as a device id, and uses Build.FINGERPRINT instead when
 * the setting is null or the lookup throws.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceIdentifier {

    public static final DeviceIdentifier INSTANCE = new DeviceIdentifier();

    public static String getDeviceId(Context context) {
        try {
            String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (string == null) {
                string = Build.FINGERPRINT;
            }
            return string;
        } catch (Exception e) {
            String fingerprint = Build.FINGERPRINT;
            return fingerprint;
        }
    }
}

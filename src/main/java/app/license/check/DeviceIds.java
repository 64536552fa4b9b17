/*
 * Returns the device's ANDROID_ID, read from the secure settings through the context's content
 * resolver.
 */
package app.license.check;

import android.content.Context;
import android.provider.Settings;

class DeviceIds {
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}

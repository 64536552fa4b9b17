// Stand-in for the ad-reward SDK's helpers, which no registry serves: the members that package
// unnamed calls, doing their work with the Android API.
package net.gree.reward.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

public class RewardUtils {
   public static boolean getMetaDataBoolean(ApplicationInfo info, String key) {
      return info.metaData.getBoolean(key);
   }

   /**
    * Numbers in the manifest come back as their text, so MEDIA_ID may be given either way.
    */
   public static String getMetaDataString(ApplicationInfo info, String key) {
      Object value = info.metaData.get(key);
      return value != null ? value.toString() : null;
   }

   /**
    * The screen orientation: 1 portrait, 2 landscape.
    */
   public static int getLayoutMode(Context context) {
      return context.getResources().getConfiguration().orientation;
   }

   public static ImageView createImageView(Context context, String base64Png) {
      byte[] png = Base64.decode(base64Png, Base64.DEFAULT);
      ImageView imageView = new ImageView(context);
      imageView.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
      return imageView;
   }

   public static String getBaseUrl() {
      return "https://reward-sdk.example/";
   }

   public static void logError(String tag, String message, Throwable error) {
      Log.e(tag, message, error);
   }
}

/*
 * Holds process-wide static settings for the reward SDK: market, media id, ad slot, site id and
 * key, test and develop flags, and a custom value. loadConfig fills most of them once from the
 * app's manifest meta-data, and the setters can override values at any time. Every reader in the
 * process sees the same values.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.gree.reward.sdk.RewardUtils;

public final class GreeAdsRewardConfig {
   private static Market market;
   private static int mediaId;
   private static int adSlot;
   private static String TAG = "GreeAdsRewardConfig";
   private static String siteId;
   private static String siteKey;
   private static boolean testMode;
   private static boolean developMode;
   private static String customValue;

   public static int getMediaId() {
      return mediaId;
   }

   public static Market getMarket() {
      return market;
   }

   public static String getSiteId() {
      return siteId;
   }

   /**
    * Resetting to 0 lets a later loadConfig read MEDIA_ID from meta-data again, but only while
    * siteId is still null.
    */
   public static void clearMediaId() {
      mediaId = 0;
   }

   public static void setAdSlot(int adSlot) {
      GreeAdsRewardConfig.adSlot = adSlot;
   }

   /**
    * Works only while siteId is null; once it is loaded, or after setSiteId with a non-null value,
    * later calls do nothing.
    */
   public static void loadConfig(Context context) {
      if(siteId == null) {
         try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(info.metaData == null) {
               // Missing meta-data goes to the same catch as a missing package, so it is logged
               // and every field keeps its previous value.
               throw new PackageManager.NameNotFoundException();
            }

            developMode = RewardUtils.getMetaDataBoolean(info, "DEVELOP_MODE");
            testMode = RewardUtils.getMetaDataBoolean(info, "TEST_MODE");
            siteId = RewardUtils.getMetaDataString(info, "SITE_ID");
            siteKey = RewardUtils.getMetaDataString(info, "SITE_KEY");
            String value = RewardUtils.getMetaDataString(info, "MARKET");
            // An empty MARKET leaves market unchanged; any other value must exactly match a Market
            // constant name, such as "GOOGLE", or valueOf throws IllegalArgumentException to the
            // caller.
            if(value != null && !value.equalsIgnoreCase("")) {
               market = Market.valueOf(value);
            }

            // A nonzero media id that is already set is kept; otherwise the meta-data text is
            // parsed, and non-numeric text such as "12a" throws NumberFormatException.
            if(mediaId == 0) {
               value = RewardUtils.getMetaDataString(info, "MEDIA_ID");
               if(value != null) {
                  mediaId = Integer.parseInt(value);
               }
            }
         } catch (PackageManager.NameNotFoundException e) {
            RewardUtils.logError(TAG, "getApplicationInfo", e);
         }
      }
   }

   public static void setSiteId(String siteId) {
      GreeAdsRewardConfig.siteId = siteId;
   }

   public static void setTestMode(boolean testMode) {
	   GreeAdsRewardConfig.testMode = testMode;
   }

   public static boolean isTestMode() {
      return testMode;
   }

   public static String getSiteKey() {
      return siteKey;
   }

   public static void setSiteKey(String siteKey) {
      GreeAdsRewardConfig.siteKey = siteKey;
   }

   public static boolean isDevelopMode() {
      return developMode;
   }

   public static String getCustomValue() {
      return customValue;
   }

   public static void setCustomValue(String customValue) {
      GreeAdsRewardConfig.customValue = customValue;
   }

   public static int getAdSlot() {
      return adSlot;
   }
}

// Stand-in for the ad-reward SDK's session, which no registry serves: it holds the values that
// ConfigLoader reads through the static getters.
package net.gree.reward.sdk;

public class RewardSession {
   private final String testMode;
   private final String siteId;
   private final String liveUrl;
   private final String configUrl;

   public RewardSession(String testMode, String siteId, String liveUrl, String configUrl) {
      this.testMode = testMode;
      this.siteId = siteId;
      this.liveUrl = liveUrl;
      this.configUrl = configUrl;
   }

   public static String getTestMode(RewardSession session) {
      return session.testMode;
   }

   public static String getSiteId(RewardSession session) {
      return session.siteId;
   }

   public static String getLiveUrl(RewardSession session) {
      return session.liveUrl;
   }

   public static String getConfigUrl(RewardSession session) {
      return session.configUrl;
   }
}

/*
 * Reads the test mode, site id and live URL from a RewardSession and starts a FetchTask with them
 * against the session's config URL.
 */
package unnamed;

import net.gree.reward.sdk.RewardSession;

public final class ConfigLoader implements Runnable {
   private RewardSession session;

   public ConfigLoader(RewardSession session) {
      this.session = session;
   }

   public final void run() {
      String testMode = RewardSession.getTestMode(session);
      String siteId = RewardSession.getSiteId(session);
      String liveUrl = RewardSession.getLiveUrl(session);
      FetchTask task = new FetchTask(testMode, siteId, liveUrl);
      task.execute(RewardSession.getConfigUrl(session));
   }
}

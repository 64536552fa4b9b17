package unnamed;

import net.gree.reward.sdk.RewardSession;

/**
 * Reads test mode, site id and live URL from the session, then passes the session's config URL to
 * FetchTask.execute.
 */
public final class ConfigLoader implements Runnable {
   private RewardSession session;

   public ConfigLoader(RewardSession session) {
      this.session = session;
   }

   public final void run() {
      RewardSession session = this.session;
      String testMode = RewardSession.getTestMode(session);
      RewardSession session1 = this.session;
      String siteId = RewardSession.getSiteId(session1);
      RewardSession session2 = this.session;
      String liveUrl = RewardSession.getLiveUrl(session2);
      FetchTask task = new FetchTask(testMode, siteId, liveUrl);
      RewardSession session3 = this.session;
      String configUrl = RewardSession.getConfigUrl(session3);
      String[] args = new String[]{configUrl};
      task.execute(args);
   }
}

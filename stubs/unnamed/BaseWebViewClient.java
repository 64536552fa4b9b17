// Stand-in for the ad-reward SDK's web view client, which no registry serves: a link to the
// base URL's "close" page reaches onCloseRequested.
package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.gree.reward.sdk.RewardUtils;

class BaseWebViewClient extends WebViewClient {
   final Context context;

   BaseWebViewClient(Context context) {
      this.context = context;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.equals(RewardUtils.getBaseUrl() + "close")) {
         onCloseRequested();
         return true;
      }
      return false;
   }

   public void onCloseRequested() {
   }
}

// Stand-in for the ad-reward SDK's overlay base, which no registry serves: a LinearLayout that
// holds the web view and the base of its click listeners.
package unnamed;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class OverlayView extends LinearLayout {
   WebView webView;

   public OverlayView(Context context) {
      super(context);
   }

   abstract class BaseClickListener implements View.OnClickListener {
   }
}

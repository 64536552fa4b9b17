/*
 * Full-screen overlay for the reward SDK: a dark translucent root holding a centered web view and
 * a close button at the top right. The constructor builds the layout at once and picks the web
 * view size from the layout mode, which RewardUtils supplies when the caller passes 0. setListener
 * must come before loadHtml, which calls listener.onShow() at its end. The close button and the
 * web view client both call listener.onClose() and then cast the context to Activity to finish it,
 * so the view must be created with an Activity context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.gree.reward.sdk.RewardListener;
import net.gree.reward.sdk.RewardUtils;

public final class RewardOverlayView extends OverlayView {
   private RelativeLayout container;
   /**
    * Package-visible so CloseClickListener and ContentWebViewClient can call it; assigned through
    * setListener.
    */
   RewardListener listener;
   /**
    * 0 means no mode was chosen; buildLayout then asks RewardUtils and also records the result as
    * the ad slot.
    */
   private int layoutMode = 0;
   /**
    * Kept for the listener classes, which cast it to Activity to finish the screen.
    */
   Context context;


   public RewardOverlayView(Context context, int layoutMode) {
      super(context);
      this.context = context;
      this.layoutMode = layoutMode;
      // Called from the constructor, so layoutMode must already be assigned above it.
      buildLayout(context);
   }

   protected final void buildLayout(Context context)
   {
      setOrientation(VERTICAL);
      float density = context.getResources().getDisplayMetrics().density;
      setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      if (layoutMode == 0)
      {
         layoutMode = RewardUtils.getLayoutMode(context);
         // Only a mode looked up here is stored as the ad slot; a nonzero mode passed to the
         // constructor leaves the ad slot unchanged.
         GreeAdsRewardConfig.setAdSlot(layoutMode);
      }
      // Sizes are in dp, 300 wide by 420 high by default.
      int height = 420;
      int width = 300;
      // layout mode 2 uses a wide, low web view
      if (layoutMode == 2)
      {
         height = 300;
         width = 480;
      }
      // Converts dp to pixels by truncation: at density 1.5, 300 dp becomes 450 pixels and 420 dp
      // becomes 630.
      LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams((int)(width * density), (int)(height * density));
      webView = new WebView(context);
      webView.setBackgroundColor(Color.TRANSPARENT);
      // Rounds to the nearest pixel: at density 1.5, 40 * 1.5 + 0.5 = 60.5, which truncates to 60.
      int buttonSize = (int)(40.0F * density + 0.5F);
      // Evaluates to 0 for every density, so the button sits flush with the top and right edges.
      int buttonMargin = (int)(density * 0.0F);
      RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
      buttonParams.setMargins(0, buttonMargin, buttonMargin, 0);
      // The button sits at the root's right edge, not the web view's corner.
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      ImageButton closeButton = new ImageButton(context);
      BaseClickListener clickListener = new CloseClickListener(this);
      closeButton.setOnClickListener(clickListener);
      closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
      closeButton.setPadding(0, 0, 0, 0);
      // Only this view's drawable is used, as the close button's background below.
      ImageView closeImage = RewardUtils.createImageView(context, "iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAYAAACOEfKtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo1NTlBMzNGMzEzMjA2ODExODIyQUI2M0U2MkRGNEU3MSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpBOTMyRUM3MTc4RjkxMUUyQUM4NDg2NzZGODkzMTQ1MCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpBOTMyRUM3MDc4RjkxMUUyQUM4NDg2NzZGODkzMTQ1MCIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChNYWNpbnRvc2gpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6NTU5QTMzRjMxMzIwNjgxMTgyMkFCNjNFNjJERjRFNzEiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6NTM5QTMzRjMxMzIwNjgxMTgyMkFCNjNFNjJERjRFNzEiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz4ISZ0ZAAACHklEQVR42uzcwU7CQBCA4W2D8QWM4FW9euZCMOEmz0PwGZB30SM3EhMucvWsV8HwABolOCvrhRjpTmu73fyTTNqksJP9AnQ72ZBsNhtD6COFAEAAAQSQABBAAAEkAAQQQAAJAAEEEEACQAABBJAAEEAAo45GGUWSJDEvi2VbTkeSHckPyYnk4KTVfM4ztox7KoexZF/yQHImOZRx52VsGkjKKLJYvlq8e8nDnUsryZ5M9lGJdyGHqeTRzqV3yW6reTyP5Ss8+gXPuIlPHURReMbVuonpN7DzxzVvxD14WWrWDvBzz/XMiBnxstSsFeAkw2v2InrgZa1ZG8CBu2GoET3xVq5mHIByl32yd1stogKv52rGsYyx60AthDv3xfteFkWzDvwBVCIaDV5ZgKU/yrkJ+nydVXhRPwt7IgaLV2kzoSDESvEq78bkRKwcr3LAHIhB4AUBWPeoHNBzWaNuQEQJqMQLCjGtKV4wiGmN8YJATAPHW5mcXZyoAJXNhF7IiGnIeHadp3h2LhUxLQnv3ChbUsoGhEU8i+kTOM7bVVEgjmMCvCri8cwTsR8TYCMvngKxERPgrMjGQEbEWUyA12a73aKwrsoeRFtrGA2gTPZBDpdmuz9mLfkmeSfZztOScu+1+25u3ZhrV6NrNxeVMbeEvz2pcTcGQAJAAAEEEEACQAABBJAAEEAAASQABBBAAAkAAQQQQALAf48vAQYAyZ8CdSQNVDYAAAAASUVORK5CYII=");
      StateListDrawable buttonBackground = new StateListDrawable();
      Drawable closeDrawable = closeImage.getDrawable();
      // An empty state set matches every state, so the same image shows whether the button is
      // pressed or not.
      buttonBackground.addState(new int[] {}, closeDrawable);
      closeButton.setBackgroundDrawable(buttonBackground);
      container = new RelativeLayout(context);
      container.setBackgroundColor(Color.TRANSPARENT);
      container.addView(this.webView, webViewParams);
      // The container is sized to the web view so that centering it centers the web view itself.
      RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(webViewParams.width, webViewParams.height);
      containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      RelativeLayout rootLayout = new RelativeLayout(context);
      rootLayout.addView(container, containerParams);
      // Added after the container, so the button is drawn on top where the two overlap.
      rootLayout.addView(closeButton, buttonParams);
      RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      // Black at alpha 217 of 255, about 85 percent, dims whatever lies behind the overlay.
      rootLayout.setBackgroundColor(Color.argb(217, 0, 0, 0));
      addView(rootLayout, rootParams);
   }

   public final void setListener(RewardListener listener)
   {
      this.listener = listener;
   }

   /**
    * The argument is loaded as HTML content, not fetched as an address; relative links resolve
    * against RewardUtils.getBaseUrl().
    */
   public final void loadHtml(String url)
   {
      // Zoom controls are switched on here and off again below, so the final setting is off.
      this.webView.getSettings().setBuiltInZoomControls(true);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.loadDataWithBaseURL(RewardUtils.getBaseUrl(), url, "text/html", "utf-8", null);
      this.webView.setVerticalScrollBarEnabled(false);
      this.webView.setHorizontalScrollBarEnabled(false);
      this.webView.getSettings().setBuiltInZoomControls(false);
      // Installs the client that handles a close request from the loaded page.
      ContentWebViewClient webViewClient = new ContentWebViewClient(this, this.context);
      this.webView.setWebViewClient(webViewClient);
      // listener must have been set through setListener first; otherwise this call throws
      // NullPointerException.
      listener.onShow();
   }
}

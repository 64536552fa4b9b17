// Stand-in for the ad-reward SDK's listener, which no registry serves: the two calls that
// RewardOverlayView makes.
package net.gree.reward.sdk;

public interface RewardListener {
   void onShow();

   void onClose();
}

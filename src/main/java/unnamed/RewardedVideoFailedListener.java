/*
 * Holds an error code and reports it as a failed rewarded video load to the listener held by the
 * given state.
 */
package unnamed;

public final class RewardedVideoFailedListener implements ListenerAction {
   public final int errorCode;

   public RewardedVideoFailedListener(RewardedVideoAdManager adLoadCallback, int errorCode) {
      this.errorCode = errorCode;
   }

   @Override
   public final void notifyRewardedVideoFailedToLoad(RewardedVideoAdState adRewardRequestParams) {
      RewardedVideoCallbacks rewardedVideoAdListener = adRewardRequestParams.listener;
      // When the state has no listener, nothing is reported.
      if(rewardedVideoAdListener != null) {
         rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(this.errorCode);
      }

   }
}

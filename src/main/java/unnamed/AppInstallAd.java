package unnamed;

/**
 * Subclasses supply the ad's text fields. The star rating is a boxed Double.
 */
@Deprecated
public abstract class AppInstallAd extends BaseNativeAd
{
	/**
	 * Called once an AppInstallAd has loaded.
	 */
	public interface OnAppInstallAdLoadedListener
	{
		/**
		 * Called when a {@link AppInstallAd} has finished loading.
		 */
		public void onAppInstallAdLoaded(AppInstallAd appInstallAd);
	}

	/**
	 * Returns the headline for this app install ad
	 */
	public abstract CharSequence getHeadline();

	/**
	 * Returns the body contents of the ad.
	 */
	public abstract CharSequence getBody();

	/**
	 * Returns the call-to-action text of the ad.
	 */
	public abstract CharSequence getCallToAction();

	/**
	 * Returns the star rating of the ad.
	 */
	public abstract Double getStarRating();

	/**
	 * Returns the advertiser of the ad.
	 */
	public abstract CharSequence getAdvertiser();
}

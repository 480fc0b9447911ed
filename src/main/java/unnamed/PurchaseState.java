package unnamed;

/**
 * The last known state of the premium and remove-ads purchases, as the billing service reported
 * it; unknown until it answers.
 */
public class PurchaseState {

    public enum PremiumStatus {
        IPS_UNKNOWN,
        IPS_PURCHASED
    }

    public enum RemoveAdsStatus {
        IRS_UNKNOWN,
        IRS_PURCHASED
    }

    public PremiumStatus premiumStatus = PremiumStatus.IPS_UNKNOWN;
    public RemoveAdsStatus removeAdsStatus = RemoveAdsStatus.IRS_UNKNOWN;
}

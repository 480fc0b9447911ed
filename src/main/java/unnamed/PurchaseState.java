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

    public boolean isPremiumPurchased() {
        return premiumStatus == PremiumStatus.IPS_PURCHASED;
    }

    public boolean isAdsRemoved() {
        return removeAdsStatus == RemoveAdsStatus.IRS_PURCHASED;
    }

    /** The level purchases are kept in the preferences, where the store and the promo codes record them. */
    public boolean isIntermediatePurchased() {
        return AppComponents.getInstance().preferences.isIntermediatePurchased();
    }

    public boolean isAdvancedPurchased() {
        return AppComponents.getInstance().preferences.isAdvancedPurchased();
    }

    /** How many intermediate levels were bought on their own: 1 after the purchase, else 0. */
    public int getIntermediateLevelCount() {
        return isIntermediatePurchased() ? 1 : 0;
    }

    public int getAdvancedLevelCount() {
        return isAdvancedPurchased() ? 1 : 0;
    }
}

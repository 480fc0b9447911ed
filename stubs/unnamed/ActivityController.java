// Stand-in for the app's in-app billing controller (ActivityController), which is not rebuilt: it
// runs the app's BillingHelper against the billing service stand-in (BillingService), which sells
// nothing, so every status stays IPS_UNKNOWN / IRS_UNKNOWN, that is unpaid, and every purchase
// flow ends as failed. The store's public key is not in the code, so no purchase signature could
// verify either. Only the members the startup code (DataLoader2) and the store call.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class ActivityController implements BillingHelper.QueryInventoryListener, BillingHelper.PurchaseListener {

    public enum PremiumState { IPS_UNKNOWN, IPS_PURCHASED }

    public enum AdvancedState { IPS_UNKNOWN, IPS_PURCHASED }

    public enum IntermediateState { IPS_UNKNOWN, IPS_PURCHASED }

    public enum RemoveAdsState { IRS_UNKNOWN, IRS_PURCHASED }

    /** Hears whether the billing connection could be set up. */
    public interface SetupListener {
        void onSetupFailed(Exception e);

        void onBillingConnected();
    }

    /** Hears the result of queryInventory. */
    public interface ActivityListener {
        void onInventoryRefreshFailed(Exception e);

        void onPurchasesUpdated(PremiumState premium, AdvancedState advanced, IntermediateState intermediate, RemoveAdsState removeAds);
    }

    /** Each purchase flow ends in its listener: accepted true/false, or a failure. */
    public interface PremiumPurchaseListener {
        void onEuaAnalyticsResult(boolean accepted);

        void onEuaFailed(Exception e);
    }

    public interface AdvancedPurchaseListener {
        void onEuaPrimaryResult(boolean accepted);

        void onQueryFailed(Exception e);
    }

    public interface IntermediatePurchaseListener {
        void onEuaSecondaryResult(boolean accepted);

        void onRestoreFailed(Exception e);
    }

    public interface RemoveAdsPurchaseListener {
        void onEuaIntroResult(boolean accepted);

        void onProductQueryFailed(Exception e);
    }

    /** The listeners that DeferredCallback and FocusNotifyTask post to; nothing sets them. */
    public interface Callback {
        void onCallback(boolean enabled);
    }

    public interface FocusListener {
        void onFocusChanged(boolean focused);
    }

    /** The store's product ids. */
    public static class Sku {
        public static String premium() { return "all_levels"; }

        /** The all-levels product at its full price, offered beside premium() during a sale. */
        public static String premiumSale() { return "all_levels_full"; }

        public static String advanced() { return "advanced_level"; }

        public static String intermediate() { return "intermediate_level"; }

        public static String removeAds() { return "remove_ads"; }
    }

    public BillingHelper iabHelper;
    public boolean setupDone;
    public StoreProduct premiumDetails, premiumSaleDetails, advancedDetails, intermediateDetails, removeAdsDetails;
    public WeakReference<ActivityListener> activityListener;
    public WeakReference<PremiumPurchaseListener> premiumPurchaseListener;
    public WeakReference<AdvancedPurchaseListener> advancedPurchaseListener;
    public WeakReference<IntermediatePurchaseListener> intermediatePurchaseListener;
    public WeakReference<RemoveAdsPurchaseListener> removeAdsPurchaseListener;
    public WeakReference<Callback> listenerRef;
    public WeakReference<FocusListener> focusListener;

    /** Sets up a new billing connection; the listener hears whether it works. */
    public void init(Activity activity, final SetupListener listener) {
        disconnect();
        iabHelper = new BillingHelper(activity, "");
        iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    listener.onSetupFailed(new BillingException(result));
                    return;
                }
                setupDone = true;
                listener.onBillingConnected();
            }
        });
    }

    public void disconnect() {
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        setupDone = false;
    }

    /** Asks for the owned products, and with details also for the products' prices. */
    public void queryInventory(ActivityListener listener, boolean details) {
        activityListener = new WeakReference<>(listener);
        if (iabHelper == null || !setupDone) {
            listener.onInventoryRefreshFailed(new IllegalStateException("Billing is not set up."));
            return;
        }
        try {
            iabHelper.queryInventoryAsync(details, Arrays.asList(Sku.premium(), Sku.premiumSale(), Sku.advanced(), Sku.intermediate(), Sku.removeAds()), this);
        } catch (IllegalStateException e) {
            listener.onInventoryRefreshFailed(e);
        }
    }

    /** Records what the user owns, keeps the details that came, and tells the listener. */
    @Override
    public void onQueryFinished(IabResult result, InventoryData inventory) {
        ActivityListener listener = activityListener == null ? null : activityListener.get();
        if (result.isFailure()) {
            if (listener != null) listener.onInventoryRefreshFailed(new BillingException(result));
            return;
        }
        premiumDetails = inventory.getDetails(Sku.premium());
        premiumSaleDetails = inventory.getDetails(Sku.premiumSale());
        advancedDetails = inventory.getDetails(Sku.advanced());
        intermediateDetails = inventory.getDetails(Sku.intermediate());
        removeAdsDetails = inventory.getDetails(Sku.removeAds());
        for (String sku : inventory.purchases.keySet()) {
            recordPurchase(sku);
        }
        PurchaseState state = AppComponents.getInstance().purchaseState;
        if (listener != null) {
            listener.onPurchasesUpdated(state.isPremiumPurchased() ? PremiumState.IPS_PURCHASED : PremiumState.IPS_UNKNOWN,
                    inventory.hasPurchase(Sku.advanced()) ? AdvancedState.IPS_PURCHASED : AdvancedState.IPS_UNKNOWN,
                    inventory.hasPurchase(Sku.intermediate()) ? IntermediateState.IPS_PURCHASED : IntermediateState.IPS_UNKNOWN,
                    state.isAdsRemoved() ? RemoveAdsState.IRS_PURCHASED : RemoveAdsState.IRS_UNKNOWN);
        }
    }

    public void recordPurchase(String sku) {
        PurchaseState state = AppComponents.getInstance().purchaseState;
        if (sku.equals(Sku.premium()) || sku.equals(Sku.premiumSale())) {
            state.premiumStatus = PurchaseState.PremiumStatus.IPS_PURCHASED;
        } else if (sku.equals(Sku.removeAds())) {
            state.removeAdsStatus = PurchaseState.RemoveAdsStatus.IRS_PURCHASED;
        } else if (sku.equals(Sku.advanced())) {
            AppComponents.getInstance().preferences.setAdvancedPurchased(true);
        } else if (sku.equals(Sku.intermediate())) {
            AppComponents.getInstance().preferences.setIntermediatePurchased(true);
        }
    }

    /**
     * A verified purchase is recorded and reported as accepted, a cancel as not accepted, and
     * anything else as a failure, to the listener of the product's flow.
     */
    @Override
    public void onPurchaseFinished(IabResult result, String sku) {
        boolean success = !result.isFailure();
        if (success) recordPurchase(sku);
        boolean answered = success || result.responseCode == ResponseCodes.USER_CANCELED
                || result.responseCode == ResponseCodes.HELPER_USER_CANCELLED;
        Exception error = new BillingException(result);
        if (sku.equals(Sku.premium())) {
            PremiumPurchaseListener l = premiumPurchaseListener == null ? null : premiumPurchaseListener.get();
            if (l != null) { if (answered) l.onEuaAnalyticsResult(success); else l.onEuaFailed(error); }
        } else if (sku.equals(Sku.advanced())) {
            AdvancedPurchaseListener l = advancedPurchaseListener == null ? null : advancedPurchaseListener.get();
            if (l != null) { if (answered) l.onEuaPrimaryResult(success); else l.onQueryFailed(error); }
        } else if (sku.equals(Sku.intermediate())) {
            IntermediatePurchaseListener l = intermediatePurchaseListener == null ? null : intermediatePurchaseListener.get();
            if (l != null) { if (answered) l.onEuaSecondaryResult(success); else l.onRestoreFailed(error); }
        } else if (sku.equals(Sku.removeAds())) {
            RemoveAdsPurchaseListener l = removeAdsPurchaseListener == null ? null : removeAdsPurchaseListener.get();
            if (l != null) { if (answered) l.onEuaIntroResult(success); else l.onProductQueryFailed(error); }
        }
    }

    /** The price of the intermediate and advanced levels bought one by one; null without their details. */
    public Double getFullPrice() {
        if (advancedDetails == null || intermediateDetails == null) return null;
        return (advancedDetails.priceAmountMicros + intermediateDetails.priceAmountMicros) / 1000000.0d;
    }

    /** A sale runs while the store also offers the all-levels product at its full price. */
    public boolean isPremiumOnSale() {
        return premiumSaleDetails != null;
    }

    /** True when the result was the answer of the running purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /** A dated prompt event (PD_LIKE: MainActivity showed the promotion dialog on that day). */
    public static final class Event {
        public enum Type { PD_LIKE }

        public final Type type;
        public final int count;
        public final int year, month, day;
        public final boolean shown;

        public Event(Type type, int count, int year, int month, int day, boolean shown) {
            this.type = type;
            this.count = count;
            this.year = year;
            this.month = month;
            this.day = day;
            this.shown = shown;
        }
    }

    public final java.util.List<Event> events = new java.util.ArrayList<>();

    public void addEvent(Event.Type type, int count, int year, int month, int day, boolean shown) {
        events.add(new Event(type, count, year, month, day, shown));
    }
}

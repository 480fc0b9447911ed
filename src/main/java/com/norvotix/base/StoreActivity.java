/*
 * Runs the in-app store screen, where the user buys the full-levels bundle, the advanced or
 * intermediate level packs, or ad removal. refreshStoreItems builds one card per product from the
 * purchase state, dims owned cards and moves them to the end, and wires click handlers on the
 * rest. The shared ActivityController reports billing setup, inventory, prices and purchase
 * results through the listener callbacks here, and those callbacks refresh prices and cards.
 * Result dialogs are shown only while premiumActive is true; otherwise showPremiumPending defers
 * them to onResume. The pending and in-progress flags survive recreation through the
 * saved-instance Bundle.
 */
package com.norvotix.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ActivityController;
import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.ConnectionChecker;
import unnamed.EuaAction;
import unnamed.GameData;
import unnamed.MessageDialogFragment;
import unnamed.StoreItemClickListener;
import unnamed.StoreProduct;
import unnamed.StringUtils;

public class StoreActivity extends AppCompatActivity implements MessageDialogFragment.ResultHandler, ActivityController.PremiumPurchaseListener, ActivityController.AdvancedPurchaseListener, ActivityController.IntermediatePurchaseListener, ActivityController.ActivityListener, ActivityController.RemoveAdsPurchaseListener, ActivityController.SetupListener, ConnectionChecker.Listener {
	/**
	 * Formatted store prices copied from the controller's product details in onPurchasesUpdated;
	 * null or empty means the matching update method leaves the label as it is.
	 */
	public String allLevelsPrice, advancedPrice, intermediatePrice, removeAdsPrice, allLevelsOldPrice;
	/**
	 * premiumActive is true between onResumeFragments and onSaveInstanceState; showPremiumPending
	 * marks a result dialog still to show; purchaseInProgress stops the premium flow from
	 * launching twice.
	 */
	public boolean premiumActive, showPremiumPending, purchaseInProgress;
	public LayoutInflater layoutInflater;
	public LinearLayout storeLayout;
	/**
	 * Label from the "ie_send_ga" extra; the EUA callbacks append "-yes" or "-no" before reporting
	 * it.
	 */
	public String analyticsLabel;

	/**
	 * Purchasable products; launchPurchaseFlow chooses the launch path for each.
	 */
	public enum PurchaseOption {
		PO_PREMIUM,
		PO_ADVANCED,
		PO_INTERMEDIATE,
		PO_ADS
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLocale(this);
		setContentView(R.layout.activity_store);

		// Restoring both flags keeps a recreated activity from launching the premium purchase
		// again or losing a deferred dialog.
		if (savedInstanceState != null) {
			showPremiumPending = savedInstanceState.getBoolean("showPP");
			purchaseInProgress = savedInstanceState.getBoolean("pip");
		} else {
			showPremiumPending = false;
			purchaseInProgress = false;
		}

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}

		storeLayout = (LinearLayout) findViewById(R.id.main_store_layout);
		// Cards are built before the controller is initialised, so the first pass uses only the
		// stored purchase state and no prices.
		refreshStoreItems();
		// Passes this activity as both context and listener, so billing results arrive through
		// this activity's callbacks.
		AppComponents.getInstance().activityController.init(this, this);
		setTitle(getString(R.string.nd_store));
	}

	public final void updateRemoveAdsButton() {
		if (removeAdsPrice != null && !removeAdsPrice.isEmpty()) {
			((Button) findViewById(R.id.store_purchase_remove_ads_button)).setText(removeAdsPrice);
		}
	}

	public final void updateAdvancedPrice() {
		if (advancedPrice != null && !advancedPrice.isEmpty()) {
			((Button) findViewById(R.id.store_purchase_advanced_button)).setText(advancedPrice);
		}
	}

	public final void updateIntermediateButton() {
		if (intermediatePrice != null && !intermediatePrice.isEmpty()) {
			((Button) findViewById(R.id.store_purchase_intermediate_button)).setText(intermediatePrice);
		}
	}

	/**
	 * Sets the full-levels price labels; on sale it shows the current price in red on top and the
	 * pre-sale price struck through below.
	 */
	public final void updatePriceLabels() {
		if (allLevelsPrice != null && !allLevelsPrice.isEmpty()) {
			TextView allLVLPriceNew = (TextView) findViewById(R.id.all_price_new);
			TextView allLVLPriceOld = (TextView) findViewById(R.id.all_price_old);
			// A non-empty old price means a sale: the top label gets the current price, and the
			// normal label shows the old price struck through, with its top margin removed to sit
			// below it.
			if (allLevelsOldPrice != null && !allLevelsOldPrice.isEmpty()) {
				TextView allLVLPriceTop = (TextView) findViewById(R.id.all_price_top_one);
				allLVLPriceTop.setVisibility(View.VISIBLE);
				allLVLPriceTop.setTextColor(getResources().getColor(R.color.red_color));
				allLVLPriceTop.setText(allLevelsPrice);
				allLVLPriceNew.setPaintFlags((allLVLPriceNew.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG));
				LinearLayout.LayoutParams oldPriceLayoutParams = (LinearLayout.LayoutParams) allLVLPriceNew.getLayoutParams();
				oldPriceLayoutParams.topMargin = 0;
				allLVLPriceNew.setLayoutParams(oldPriceLayoutParams);
				allLVLPriceNew.setText(allLevelsOldPrice);
			} else {
				allLVLPriceNew.setText(allLevelsPrice);
			}

			// The second struck-through label shows the controller's full price, formatted like
			// the intermediate product's price.
			allLVLPriceOld.setPaintFlags((allLVLPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG));
			Double priceValue = AppComponents.getInstance().activityController.getFullPrice();
			StoreProduct productInfo = AppComponents.getInstance().activityController.intermediateDetails;
			String newPrice = "";
			// Put the full price into the formatted price string of another product to keep its currency layout
			try {
				String price = String.valueOf(priceValue);
				String sourcePrice = productInfo.price;
				String productDetailPrice = String.valueOf(productInfo.priceAmountMicros / 1000000.0d);
				if (sourcePrice.contains(",")) {
					price = price.replace(".", ",");
					productDetailPrice = productDetailPrice.replace(".", ",");
				}
				newPrice = sourcePrice.replace(productDetailPrice, price);
			} catch (Exception e) {
			}
			allLVLPriceOld.setText(newPrice);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The controller gets the result first, since purchase flows are started with its request
		// codes; only unhandled results reach the default handling.
		if (AppComponents.getInstance().activityController.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppUtils.overrideOpenTransition(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// -1 is Activity.RESULT_OK; the event still goes on to the default handling.
			StringUtils.finishWithResult(this, -1, this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the dialog deferred by showPremiumDialog. Success means any level pack or ad
		// removal is owned; result 1 when a level pack is owned, else 2.
		if (showPremiumPending) {
			boolean isPremiumPurchased = AppComponents.getInstance().purchaseState.isPremiumPurchased();
			boolean isAdvancedPurchased = AppComponents.getInstance().purchaseState.isAdvancedPurchased();
			boolean isIntermediatePurchased = AppComponents.getInstance().purchaseState.isIntermediatePurchased();
			boolean isAllPurchased = isPremiumPurchased || isAdvancedPurchased || isIntermediatePurchased;
			int rType = isAllPurchased ? 1 : 0;
			showPremiumDialog(isAllPurchased || AppComponents.getInstance().purchaseState.isAdsRemoved(), rType != 0 ? 1 : 2);
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// From here on, dialogs can be shown at once instead of deferred.
		premiumActive = true;
		boolean startIAB = getIntent().getBooleanExtra("startIAB", false);
		// Auto-starts the premium purchase when the caller asked for it, once only, and only if
		// billing setup is done; otherwise onPurchasesUpdated can start it later.
		if (!purchaseInProgress && startIAB && AppComponents.getInstance().activityController.setupDone) {
			purchaseInProgress = true;
			launchPurchaseFlow(PurchaseOption.PO_PREMIUM);
		}

		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("ie_send_ga")) {
					analyticsLabel = bundle.getString("ie_send_ga");
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Cleared before state is saved so later callbacks defer their dialogs until the next
		// resume.
		premiumActive = false;
		outState.putBoolean("showPP", showPremiumPending);
		outState.putBoolean("pip", purchaseInProgress);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		AppUtils.presentActivityAd(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppUtils.prepareActivityAd(this);
	}

	/**
	 * Rebuilds every store card from the current purchase state; call it again whenever ownership
	 * changes.
	 */
	public final void refreshStoreItems() {
		// Owned cards lose their elevation; the difference between the two dimensions is moved
		// into content padding, and the full elevation into the inner layout's margins.
		int activeCardPadding = (int) getResources().getDimension(R.dimen.elevation_lvl_2);
		int inactiveCardPadding = (int) getResources().getDimension(R.dimen.one_dp_size);
		if (storeLayout != null) {
			storeLayout.removeAllViewsInLayout();
		}

		ArrayList<Integer> allStoreItems = new ArrayList<>();
		allStoreItems.add(R.layout.store_all_levels);
		allStoreItems.add(R.layout.store_advanced_level);
		allStoreItems.add(R.layout.store_intermediate_level);
		allStoreItems.add(R.layout.store_beginner_level);
		allStoreItems.add(R.layout.store_remove_ads);

		ArrayList<View> viewWithPurchases = new ArrayList<>();
		ArrayList<View> viewWithoutPurchases = new ArrayList<>();
		ArrayList<View> viewForStore = new ArrayList<>();

		for (Integer item : allStoreItems) {
			View view = layoutInflater.inflate(item, null);
			// Beginner is always available, so its card is always dimmed and placed in the owned
			// group.
			if (isLevelAvailable(item)) {
				CardView card = (CardView) view.findViewById(R.id.card_view);
				card.setCardElevation(0);
				card.setMaxCardElevation(0);
				card.setContentPadding(0, activeCardPadding - inactiveCardPadding, 0, activeCardPadding - inactiveCardPadding);
				LinearLayout lay = (LinearLayout) view.findViewById(R.id.store_layout);
				lay.setBackground(ContextCompat.getDrawable(this, R.drawable.store_item_background));

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lay.getLayoutParams();
				params.topMargin = activeCardPadding;
				params.bottomMargin = activeCardPadding;
				lay.setLayoutParams(params);

				view.setAlpha(0.5f);
				viewWithPurchases.add(view);
			} else {
				viewWithoutPurchases.add(view);
			}
		}

		// Unowned cards come first and owned ones last; each group keeps the order of
		// allStoreItems.
		if (viewWithoutPurchases.size() > 0) {
			viewForStore.addAll(viewWithoutPurchases);
			viewWithoutPurchases.clear();

		}
		if (viewWithPurchases.size() > 0) {
			viewForStore.addAll(viewWithPurchases);
			viewWithPurchases.clear();
		}

		// Landscape rows get left margins and portrait columns top margins; only the last card
		// also gets the closing right or bottom margin.
		for (int counter = 0; counter < viewForStore.size(); counter++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int padding = (int) getResources().getDimension(R.dimen.store_margin);
			boolean last = counter == viewForStore.size() - 1;
			if (AppUtils.isLandscape((Context) this)) {
				params.leftMargin = padding;
			} else {
				params.topMargin = padding;
			}

			if (last) {
				if (AppUtils.isLandscape((Context) this)) {
					params.rightMargin = padding;
				} else {
					params.bottomMargin = padding;
				}
			}

			storeLayout.addView(viewForStore.get(counter), counter, params);
		}
		viewForStore.clear();

		// The views are found through the activity because the previous loop added them to
		// storeLayout; each id must therefore be unique across the five layouts.
		for (Integer integer : allStoreItems) {
			boolean levelAvailability = isLevelAvailable(integer);
			// Portrait-only layouts shown in landscape keep the space of hidden buttons by using
			// INVISIBLE; all other cases use GONE.
			int visibility = (getResources().getBoolean(R.bool.portrait_only) && AppUtils.isLandscape((Context) this)) ? View.INVISIBLE : View.GONE;

			switch (integer) {
				case R.layout.store_all_levels:
					boolean sale = AppComponents.getInstance().activityController.isPremiumOnSale();
					LinearLayout allButton = (LinearLayout) findViewById(R.id.store_purchase_all_button);
					ImageView allImage = (ImageView) findViewById(R.id.store_purchase_all_image);
					if (levelAvailability) {
						allButton.setVisibility(visibility);
					} else {
						bindPurchaseClick(allButton, integer);
						bindPurchaseClick(allImage, integer);
						// The discount artwork is used only for an unowned bundle that is on sale.
						if (sale) {
							allImage.setImageResource(R.drawable.all_levels_discount);
						}
					}
					break;
				case R.layout.store_advanced_level:
					ImageView advancedImage = (ImageView) findViewById(R.id.store_purchase_advanced_image);
					Button advancedButton = (Button) findViewById(R.id.store_purchase_advanced_button);
					if (levelAvailability) {
						// A level count above zero switches to the owned-level artwork.
						if (AppComponents.getInstance().purchaseState.getAdvancedLevelCount() > 0) {
							advancedImage.setImageResource(R.drawable.have_level_3);
						}
						advancedButton.setVisibility(visibility);
					} else {
						bindPurchaseClick(advancedButton, integer);
						bindPurchaseClick(advancedImage, integer);
					}
					break;
				case R.layout.store_intermediate_level:
					ImageView intermediateImage = (ImageView) findViewById(R.id.store_purchase_intermediate_image);
					Button intermediateButton = (Button) findViewById(R.id.store_purchase_intermediate_button);
					if (levelAvailability) {
						if (AppComponents.getInstance().purchaseState.getIntermediateLevelCount() > 0) {
							intermediateImage.setImageResource(R.drawable.have_level_2);
						}
						intermediateButton.setVisibility(visibility);
					} else {
						bindPurchaseClick(intermediateButton, integer);
						bindPurchaseClick(intermediateImage, integer);
					}
					break;
				case R.layout.store_beginner_level:
					((Button) findViewById(R.id.store_purchase_beginner_button)).setVisibility(visibility);
					break;
				case R.layout.store_remove_ads:
					ImageView removeAdsImage = (ImageView) findViewById(R.id.store_purchase_remove_ads_image);
					Button removeAdsButton = (Button) findViewById(R.id.store_purchase_remove_ads_button);
					if (levelAvailability) {
						removeAdsButton.setVisibility(visibility);
					} else {
						bindPurchaseClick(removeAdsButton, integer);
						bindPurchaseClick(removeAdsImage, integer);
					}
					break;
				default:
					break;
			}
		}

		// Reapplies the cached prices, because the new views were inflated with their default
		// text.
		updatePriceLabels();
		updateAdvancedPrice();
		updateIntermediateButton();
		updateRemoveAdsButton();
	}

	/**
	 * Binds the click to the product behind this layout id; button and image are both bound so
	 * either one starts the purchase.
	 */
	public final void bindPurchaseClick(final View view, final Integer layoutId) {
		view.setOnClickListener(new StoreItemClickListener(this, layoutId));
	}

	/**
	 * Returns whether a product counts as owned. The bundle counts as owned when premium is bought
	 * or both level packs are; any level purchase also covers ad removal. Unknown ids return
	 * false.
	 */
	public final boolean isLevelAvailable(Integer layoutId) {
		boolean isPremiumPurchased = AppComponents.getInstance().purchaseState.isPremiumPurchased();
		switch (layoutId) {
			case R.layout.store_all_levels:
				return isPremiumPurchased || (AppComponents.getInstance().purchaseState.isAdvancedPurchased() && AppComponents.getInstance().purchaseState.isIntermediatePurchased());
			case R.layout.store_advanced_level:
				return AppComponents.getInstance().purchaseState.isAdvancedPurchased() || isPremiumPurchased;
			case R.layout.store_intermediate_level:
				return AppComponents.getInstance().purchaseState.isIntermediatePurchased() || isPremiumPurchased;
			case R.layout.store_remove_ads:
				return AppComponents.getInstance().purchaseState.isAdsRemoved() || isPremiumPurchased || AppComponents.getInstance().purchaseState.isIntermediatePurchased() || AppComponents.getInstance().purchaseState.isAdvancedPurchased();
			case R.layout.store_beginner_level:
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onInventoryRefreshFailed(Exception exception) {
		AppUtils.trackException(exception, false);
		// Without inventory, the cards are rebuilt only if the stored state already records a
		// purchase.
		boolean anyPurchaseMade = AppComponents.getInstance().purchaseState.isPremiumPurchased() || AppComponents.getInstance().purchaseState.isAdvancedPurchased() || AppComponents.getInstance().purchaseState.isIntermediatePurchased() || AppComponents.getInstance().purchaseState.isAdsRemoved();
		if (anyPurchaseMade) {
			refreshStoreItems();
		}
	}

	@Override
	public void onPurchasesUpdated(ActivityController.PremiumState premiumPurchaseStatus, ActivityController.AdvancedState advancedPurchaseStatus, ActivityController.IntermediateState intermediatePurchaseStatus, ActivityController.RemoveAdsState removeAddsPurchaseStatus) {
		// Prices are loaded only for products not yet bought; a missing product detail gives an
		// empty string, which the update methods ignore.
		if (premiumPurchaseStatus != ActivityController.PremiumState.IPS_PURCHASED) {
			StoreProduct allLevelsPriceInfo = AppComponents.getInstance().activityController.premiumDetails;
			allLevelsPrice = allLevelsPriceInfo != null ? allLevelsPriceInfo.price : "";
			// The old price is set only during a sale, so a previous value stays when the sale has
			// ended.
			if (AppComponents.getInstance().activityController.isPremiumOnSale()) {
				StoreProduct allLevelsOldPriceInfo = AppComponents.getInstance().activityController.premiumSaleDetails;
				allLevelsOldPrice = allLevelsOldPriceInfo != null ? allLevelsOldPriceInfo.price : "";
			}
			updatePriceLabels();
			boolean startIAB = getIntent().getBooleanExtra("startIAB", false);
			// Second place the requested premium flow can start: prices have arrived and the
			// activity is resumed.
			if (!purchaseInProgress && startIAB && premiumActive) {
				purchaseInProgress = true;
				launchPurchaseFlow(PurchaseOption.PO_PREMIUM);
			}
		}
		if (advancedPurchaseStatus != ActivityController.AdvancedState.IPS_PURCHASED) {
			StoreProduct advPriceInfo = AppComponents.getInstance().activityController.advancedDetails;
			advancedPrice = advPriceInfo != null ? advPriceInfo.price : "";
			updateAdvancedPrice();
		}
		if (intermediatePurchaseStatus != ActivityController.IntermediateState.IPS_PURCHASED) {
			StoreProduct intPriceInfo = AppComponents.getInstance().activityController.intermediateDetails;
			intermediatePrice = intPriceInfo != null ? intPriceInfo.price : "";
			updateIntermediateButton();
		}
		if (removeAddsPurchaseStatus != ActivityController.RemoveAdsState.IRS_PURCHASED) {
			StoreProduct addsPriceInfo = AppComponents.getInstance().activityController.removeAdsDetails;
			removeAdsPrice = addsPriceInfo != null ? addsPriceInfo.price : "";
			updateRemoveAdsButton();
		}
		// Both the reported status and the stored state count, so the cards are rebuilt after
		// either one records a purchase.
		boolean anyPurchaseMade = premiumPurchaseStatus == ActivityController.PremiumState.IPS_PURCHASED
				|| AppComponents.getInstance().purchaseState.isPremiumPurchased()
				|| advancedPurchaseStatus == ActivityController.AdvancedState.IPS_PURCHASED
				|| AppComponents.getInstance().purchaseState.isAdvancedPurchased()
				|| intermediatePurchaseStatus == ActivityController.IntermediateState.IPS_PURCHASED
				|| AppComponents.getInstance().purchaseState.isIntermediatePurchased()
				|| removeAddsPurchaseStatus == ActivityController.RemoveAdsState.IRS_PURCHASED
				|| AppComponents.getInstance().purchaseState.isAdsRemoved();
		if (anyPurchaseMade) {
			refreshStoreItems();
		}
	}

	/**
	 * Ad removal launches directly with request code 1043. The other products first go through a
	 * connection check whose source code, 3 premium, 2 advanced or 1 intermediate,
	 * onConnectionChecked maps back to a purchase flow.
	 */
	public void launchPurchaseFlow(PurchaseOption purchaseOption) {
		switch (purchaseOption) {
			case PO_ADS:
				ActivityController activityController = AppComponents.getInstance().activityController;
				if (activityController.iabHelper != null) {
					// The listener is held weakly, so the controller does not keep a finished
					// activity alive.
					activityController.removeAdsPurchaseListener = new WeakReference<>(this);
					try {
						activityController.iabHelper.launchPurchaseFlow(this, ActivityController.Sku.removeAds(), 1043, activityController, "");
					} catch (IllegalStateException e) {
						AppUtils.trackException(e, false);
					}
				}
				break;
			case PO_PREMIUM:
				purchaseInProgress = true;
				ConnectionChecker.check(this, 3);
				break;
			case PO_ADVANCED:
				ConnectionChecker.check(this, 2);
				break;
			case PO_INTERMEDIATE:
				ConnectionChecker.check(this, 1);
				break;
		}
	}

	@Override
	public void onProductQueryFailed(Exception exception) {
		AppUtils.trackException(exception, false);
	}

	/**
	 * The failure callbacks report a cancelled purchase with result code 1 or 2.
	 */
	@Override
	public void onQueryFailed(Exception exception) {
		showPremiumDialog(false, 1);
	}

	@Override
	public void onSetupFailed(Exception exception) {
		AppUtils.trackException(exception, false);
		AppUtils.trackUserAction(EuaAction.EUA_PURCHASE, "no");
		showPremiumDialog(false, 2);
	}

	@Override
	public void onRestoreFailed(Exception exception) {
		showPremiumDialog(false, 1);
	}

	@Override
	public void onEuaPrimaryResult(boolean accepted) {
		if (accepted) {
			// The purchase source is the "pSource" extra, read as an ordinal of AdPlacement and
			// defaulting to SETTINGS.
			AppUtils.trackUserAction(EuaAction.EUA_PURCHASE, GameData.AdPlacement.values()[getIntent().getIntExtra("pSource", GameData.AdPlacement.SETTINGS.ordinal())].toString());
			refreshStoreItems();
		}
		showPremiumDialog(accepted, 1);
	}

	@Override
	public void onEuaAnalyticsResult(boolean accepted) {
		if (accepted) {
			AppUtils.trackUserAction(EuaAction.EUA_PURCHASE, GameData.AdPlacement.values()[getIntent().getIntExtra("pSource", GameData.AdPlacement.SETTINGS.ordinal())].toString());
			refreshStoreItems();
		}
		showPremiumDialog(accepted, 1);

		if (analyticsLabel != null) {
			analyticsLabel = analyticsLabel + (accepted ? "-yes" : "-no");
			AppUtils.trackIntermediateTrialExpired(analyticsLabel);
		}
	}

	@Override
	public void onEuaSecondaryResult(boolean accepted) {
		if (accepted) {
			AppUtils.trackUserAction(EuaAction.EUA_PURCHASE, GameData.AdPlacement.values()[getIntent().getIntExtra("pSource", GameData.AdPlacement.SETTINGS.ordinal())].toString());
			refreshStoreItems();
		}
		showPremiumDialog(accepted, 1);
	}

	@Override
	public void onEuaIntroResult(boolean accepted) {
		if (accepted) {
			AppUtils.trackUserAction(EuaAction.EUA_PURCHASE, GameData.AdPlacement.values()[getIntent().getIntExtra("pSource", GameData.AdPlacement.SETTINGS.ordinal())].toString());
			refreshStoreItems();
		}
		showPremiumDialog(accepted, 2);
	}

	@Override
	public void onEuaFailed(Exception exception) {
		if (analyticsLabel != null) {
			analyticsLabel = analyticsLabel + "-no";
			AppUtils.trackIntermediateTrialExpired(analyticsLabel);
		}
		AppUtils.trackException(exception, false);
		AppUtils.trackUserAction(EuaAction.EUA_PURCHASE, "no");
		showPremiumDialog(false, 1);
	}

	/**
	 * Shows the purchased or cancelled message now if the activity is resumed; otherwise it sets
	 * the pending flag for onResume, which recomputes the outcome from the purchase state.
	 */
	public final void showPremiumDialog(boolean showSuccess, int result) {
		if (premiumActive) {
			showPremiumPending = false;
			MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_MESSAGE, "", getString(showSuccess ? R.string.dialog_premium_purchased_succes : R.string.dialog_premium_purchased_canceled), result);
			return;


		}
		// The dialog is shown later, once the activity is resumed
		showPremiumPending = true;
	}

	@Override
	public void onResult(int result) {

	}

	@Override
	public void onBillingConnected() {
		// Queries the inventory once billing is connected; the outcome returns through this
		// activity's listener callbacks.
		AppComponents.getInstance().activityController.queryInventory(this, true);
	}

	@Override
	public void onConnectionChecked(ConnectionChecker.Result result, int source) {
		// Ordinal 0 means the connection check passed and starts the flow for the given source; 1
		// shows a no-internet error and 2 a store-check error.
		switch (result.ordinal()) {
			case 0:
				switch (source) {
					case 1: {
						ActivityController activityController = AppComponents.getInstance().activityController;
						if (activityController.iabHelper != null) {
							// The built string is discarded.
							StringUtils.newBuilder("startIntermediatePurchaseFlow >> starting purchase flow for ").append(ActivityController.Sku.intermediate()).toString();
							activityController.intermediatePurchaseListener = new WeakReference<>(this);
							try {
								// Request codes 1042 to 1045 are the ones onActivityResult passes
								// to the controller.
								activityController.iabHelper.launchPurchaseFlow(this, ActivityController.Sku.intermediate(), 1045, activityController, "");
							} catch (IllegalStateException e) {
								AppUtils.trackException(e, false);
							}
						}
						break;
					}

					case 2: {
						ActivityController activityController = AppComponents.getInstance().activityController;
						if (activityController.iabHelper != null) {
							StringUtils.newBuilder("startAdvancedPurchaseFlow >> starting purchase flow for ").append(ActivityController.Sku.advanced()).toString();
							activityController.advancedPurchaseListener = new WeakReference<>(this);
							try {
								activityController.iabHelper.launchPurchaseFlow(this, ActivityController.Sku.advanced(), 1044, activityController, "");
							} catch (IllegalStateException e) {
								AppUtils.trackException(e, false);
							}
						}
						break;
					}

					case 3: {
						ActivityController activityController = AppComponents.getInstance().activityController;
						if (activityController.iabHelper != null) {
							StringUtils.newBuilder("startPremiumPurchaseFlow >> starting purchase flow for ").append(ActivityController.Sku.premium()).toString();
							activityController.premiumPurchaseListener = new WeakReference<>(this);
							try {
								activityController.iabHelper.launchPurchaseFlow(this, ActivityController.Sku.premium(), 1042, activityController, "");
							} catch (IllegalStateException e) {
								AppUtils.trackException(e, false);
							}
						}
						break;
					}

					default:
						break;
				}
				break;
			case 1:
				MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_ERROR, getResources().getString(R.string.error_title), getResources().getString(R.string.error_no_internet), -1);
				break;
			case 2:
				MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_ERROR, getResources().getString(R.string.error_title), getResources().getString(R.string.store_check_failed), -1);
				break;
		}
	}
}

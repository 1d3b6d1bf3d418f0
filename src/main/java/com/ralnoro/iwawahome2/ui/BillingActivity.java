/*
 * Drives the premium purchase screen, which shows prices for a monthly plan, a yearly plan and a
 * lifetime one-time purchase, the current account level, and a restore link. onCreate builds the
 * BillingManager with this activity as listener. Once setup reports success,
 * onBillingSetupFinished queries product details through either the product-details API or the
 * older SKU API, depending on which one the manager reports as supported; the SKU path fills
 * skuDetailsMap and the price labels. onResume re-queries purchases: onPurchasesLoaded resets the
 * account level from stored preferences, and onPurchaseUpdated raises it per purchased id. The
 * purchase button reads the checked radio and the looked-up details to start a purchase or a plan
 * change, or shows an error dialog. ApplicationImpl.accountType is static state that this screen
 * both reads and writes.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.Account;

import app.billing.BillingManager;
import app.billing.BillingTask;
import app.billing.DispatchTask;
import app.billing.InAppQueryTask;
import app.billing.ProductDetailsListener;
import app.billing.PurchaseQueryTask;
import app.billing.PurchaseTask;
import app.billing.QueryTask;
import app.billing.SkuPurchaseTask;
import app.billing.UiTask;
import app.data.HomeDataStore;
import dialogs.BaseDialogFragment;
import app.config.xml.PrefsUtils;
import app.config.xml.PurchaseChecker;
import app.register2.RegisterConfig2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BillingActivity extends HomeBaseActivity2 implements BillingManager.BillingManagerListener, TitleBar.OnBackClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final int REQUEST_FLAGS = 0;
    
    public TitleBar titleBar;

    public BillingManager billingManager;
    /**
     * Maps a SKU id to its SkuDetails, filled by the older query path. On that path the purchase
     * button starts a purchase only for ids present here.
     */
    public final HashMap skuDetailsMap = new HashMap();
    /**
     * Maps a product id to its ProductDetails, read by onClick when product details are supported.
     * An id missing here makes the purchase button fall through to the error dialog.
     */
    public final HashMap purchaseDetailsMap = new HashMap();
    /**
     * Holds the last list given to onPurchasesLoaded, replaced as a whole on each load, and
     * searched by findPurchase.
     */
    public final ArrayList purchases = new ArrayList();

    /**
     * These ids are queried with product type "subs", and the ids below with "inapp", so each list
     * needs its own request.
     */
    public final ArrayList subscriptionSkus = new ArrayList(Arrays.asList("iwawahome.subscription.premium.monthly", "iwawahome.subscription.premium.yearly"));
    public final ArrayList inAppSkus = new ArrayList(Arrays.asList("iwawahome.inapp.premium.lifetime"));

    /**
     * The container of the purchase options, set to GONE whenever the account is premium.
     */
    public View billingLayout;

    public TextView monthlyPriceText;
    public RadioButton monthlyRadio;
    public TextView yearlyPriceText;
    public RadioButton yearlyRadio;
    public TextView lifetimePriceText;
    public RadioButton lifetimeRadio;

    public TextView accountTypeText;

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        Log.e("HomeBaseActivity", "onBillingClientSetupFinished: " + billingResult.getResponseCode());
        // Only response code 0 (OK) goes on to query details. Any other code leaves the prices
        // blank and the maps empty, so the purchase button shows the error dialog.
        if (billingResult.getResponseCode() == 0) {
            if (this.billingManager.isProductDetailsSupported()) {
                Log.d("HomeBaseActivity", "onBillingClientSetupFinished: ProductDetailed");
                final BillingManager billingManager = this.billingManager;
                final ArrayList subscriptionSkus = this.subscriptionSkus;
                // Each product type gets its own request, sent back to back on the product-details
                // path.
                billingManager.executeServiceRequest(new BillingTask(billingManager, subscriptionSkus, "subs", new ProductDetailsListener(this, 5), 1));
                final BillingManager billingManager2 = this.billingManager;
                final ArrayList inAppSkus = this.inAppSkus;
                billingManager2.executeServiceRequest(new BillingTask(billingManager2, inAppSkus, "inapp", new ProductDetailsListener(this, 2), 1));
            } else {
                Log.d("HomeBaseActivity", "onBillingClientSetupFinished: SkuDetailed");
                final BillingManager billingManager3 = this.billingManager;
                final ArrayList subscriptionSkus2 = this.subscriptionSkus;
                // On the older path, an anonymous listener stores each returned SkuDetails and
                // writes its formatted price into the matching label.
                billingManager3.executeServiceRequest(new QueryTask(billingManager3, subscriptionSkus2, "subs", new SkuDetailsResponseListener() {
                    @Override
                    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
                        if (billingResult.getResponseCode() == 0) {
                            final Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                final SkuDetails skuDetails = (SkuDetails) iterator.next();
                                BillingActivity.this.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                if ("iwawahome.subscription.premium.monthly".equals(skuDetails.getSku())) {
                                    BillingActivity.this.monthlyPriceText.setText((CharSequence) BillingActivity.this.getString(R.string.subs_monthly_price, new Object[] { skuDetails.getPrice() }));
                                }
                                else {
                                    // Ids other than the two plans are still stored in the map
                                    // above, but no label is set for them.
                                    if (!"iwawahome.subscription.premium.yearly".equals(skuDetails.getSku())) {
                                        continue;
                                    }
                                    BillingActivity.this.yearlyPriceText.setText((CharSequence) BillingActivity.this.getString(R.string.subs_yearly_price, new Object[] { skuDetails.getPrice() }));
                                }
                            }
                        }
                    }
                }, 0));
                final BillingManager billingManager4 = this.billingManager;
                final ArrayList inAppSkus2 = this.inAppSkus;
                billingManager4.executeServiceRequest(new QueryTask(billingManager4, inAppSkus2, "inapp", new SkuDetailsResponseListener() {
                    @Override
                    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
                        if (billingResult.getResponseCode() == 0) {
                            // The lifetime price label is filled only when that exact id comes
                            // back; other in-app ids are only stored.
                            for (SkuDetails skuDetails : (ArrayList<SkuDetails>) list) {
                                BillingActivity.this.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                if ("iwawahome.inapp.premium.lifetime".equals(skuDetails.getSku())) {
                                    BillingActivity.this.lifetimePriceText.setText((CharSequence) BillingActivity.this.getString(R.string.inapp_lifetime_price, new Object[] { skuDetails.getPrice() }));
                                }
                            }
                        }
                    }
                }, 0));
            }
        }
    }

    @Override
    public final boolean onBackClick() {
        this.onBackPressed();
        return false;
    }

    @Override
    public final void onPurchaseUpdated(Purchase purchase) {
        // Each id in the purchase is applied in turn, and unknown ids are ignored. Every known id
        // saves a preference marker through PurchaseChecker.savePref, which onClick and
        // onPurchasesLoaded later test.
        if (purchase.getSkus().size() > 0) {
            for (String s : purchase.getSkus()) {
                switch (s) {
                    case "iwawahome.no_more_ads":
                        // The no-ads id only raises BASIC to PLUS and never lowers PREMIUM. For
                        // example, a purchase holding both the lifetime id and this id ends as
                        // PREMIUM in either order.
                        if (ApplicationImpl.accountType != Account.PREMIUM) {
                            ApplicationImpl.accountType = Account.PLUS;
                            this.accountTypeText.setText(R.string.account_type_plus);
                        }
                        PurchaseChecker.savePref(this, "NO_MORE_ADS");
                        break;
                    case "iwawahome.com.ralnoro.gamepack.minigame1":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(this, "GAMEPACK_MINIGAME1");
                        this.billingLayout.setVisibility(8);
                        this.accountTypeText.setText(R.string.account_type_premium);
                        break;
                    case "iwawahome.2baby.no_more_ads":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(this, "TWOBABY_NO_MORE_ADS");
                        this.billingLayout.setVisibility(8);
                        this.accountTypeText.setText(R.string.account_type_premium);
                        break;
                    case "iwawahome.subscription.premium.yearly":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(this, "SUBS_PREMIUM_YEARLY");
                        // The radios are set to match the plan owned, and the options are hidden
                        // because the account is now premium.
                        this.monthlyRadio.setChecked(false);
                        this.yearlyRadio.setChecked(true);
                        this.lifetimeRadio.setChecked(false);
                        this.billingLayout.setVisibility(8);
                        this.accountTypeText.setText(R.string.account_type_premium);
                        break;
                    case "iwawahome.subscription.premium.monthly":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(this, "SUBS_PREMIUM_MONTHLY");
                        this.monthlyRadio.setChecked(true);
                        this.yearlyRadio.setChecked(false);
                        this.lifetimeRadio.setChecked(false);
                        this.billingLayout.setVisibility(8);
                        this.accountTypeText.setText(R.string.account_type_premium);
                        break;
                    case "iwawahome.inapp.premium.lifetime":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(this, "INAPPS_PREMIUM_LIFETIME");
                        this.monthlyRadio.setChecked(false);
                        this.yearlyRadio.setChecked(false);
                        this.lifetimeRadio.setChecked(true);
                        this.billingLayout.setVisibility(8);
                        this.accountTypeText.setText(R.string.account_type_premium);
                        break;
                }
            }
        }
    }

    @Override
    public final void onPurchasesLoaded(final ArrayList purchases) {
        // The level is rebuilt from scratch on every load. It starts at BASIC, becomes PREMIUM if
        // the enterprise marker is verified, or otherwise PLUS if the offline-registration flag is
        // set. The purchases passed in do not affect the level here.
        ApplicationImpl.accountType = Account.BASIC;

        if (PurchaseChecker.hasVerifiedPref(this, "enterprise.premium.lifetime")) {
            ApplicationImpl.accountType = Account.PREMIUM;
        }
        else if (PrefsUtils.getBoolean2(this, "pref_offline_registered")) {
            ApplicationImpl.accountType = Account.PLUS;
        }
        // Only the two subscription markers are dropped, so one cannot carry over from an earlier
        // load. The lifetime, game-pack and no-ads markers are left as they are.
        PurchaseChecker.removePref(this, "SUBS_PREMIUM_MONTHLY");
        PurchaseChecker.removePref(this, "SUBS_PREMIUM_YEARLY");
        // The options are made visible first, then hidden again below if the rebuilt level is
        // PREMIUM.
        this.billingLayout.setVisibility(0);
        if (ApplicationImpl.accountType == Account.PREMIUM) {
            this.billingLayout.setVisibility(8);
            this.accountTypeText.setText(R.string.account_type_premium);
        }
        else if (ApplicationImpl.accountType == Account.PLUS) {
            this.accountTypeText.setText(R.string.account_type_plus);
        }
        else if (ApplicationImpl.accountType == Account.BASIC) {
            this.accountTypeText.setText(R.string.account_type_basic);
        }
        // A null list keeps the previous purchases in place instead of clearing them.
        if (purchases != null) {
            this.purchases.clear();
            this.purchases.addAll(purchases);
        }
    }

    /**
     * Returns the first stored purchase whose SKU list contains s, or null when none does.
     */
    public final Purchase findPurchase(final String s) {
        for (Purchase purchase : (ArrayList<Purchase>) this.purchases) {
            if (purchase.getSkus().contains(s)) {
                return purchase;
            }
        }
        return null;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        final int id = compoundButton.getId();
        if (id == R.id.rbtn_subs_monthly && b) {
            this.yearlyRadio.setChecked(false);
            this.lifetimeRadio.setChecked(false);
        }
        else if (id == R.id.rbtn_subs_yearly && b) {
            this.monthlyRadio.setChecked(false);
            this.lifetimeRadio.setChecked(false);
        }
        else if (id == R.id.rbtn_inapp_lifetime && b) {
            this.monthlyRadio.setChecked(false);
            this.yearlyRadio.setChecked(false);
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.btn_purchase) {

            // A purchase can only start while the manager's state is 0. In any other state the
            // click goes straight to the error dialog.
            if (this.billingManager.state == 0) {
                if (this.monthlyRadio.isChecked()) {
                    // The branch is chosen by API support alone. With product details supported
                    // but the id missing from purchaseDetailsMap, the code does not fall back to
                    // skuDetailsMap; it shows the error dialog.
                    if (this.billingManager.isProductDetailsSupported()) {
                        if (this.purchaseDetailsMap.containsKey("iwawahome.subscription.premium.monthly")) {
                            final Purchase purchase = this.findPurchase("SUBS_PREMIUM_YEARLY");
                            final ProductDetails productDetails = (ProductDetails)this.purchaseDetailsMap.get("iwawahome.subscription.premium.monthly");
                            // Both tasks below need the offer token taken from the details that
                            // BillingManager.getOfferDetails selects.
                            final ProductDetails.SubscriptionOfferDetails offerDetails = BillingManager.getOfferDetails(productDetails);
                            // If a matching purchase exists, its purchase token goes to
                            // BillingTask together with the new offer token. Otherwise
                            // PurchaseTask starts a fresh subscription.
                            if (purchase != null) {
                                this.billingManager.executeServiceRequest(new BillingTask(this.billingManager, productDetails, offerDetails.getOfferToken(), purchase.getPurchaseToken(), 0));
                            }
                            else {
                                this.billingManager.executeServiceRequest(new PurchaseTask(this.billingManager, productDetails, offerDetails.getOfferToken()));
                            }
                            return;
                        }
                    }
                    else if (this.skuDetailsMap.containsKey("iwawahome.subscription.premium.monthly")) {
                        // The older path decides by the stored marker of the other plan. When that
                        // marker is present, UiTask also gets the other plan's id; when it is
                        // absent, a plain SkuPurchaseTask is used.
                        if (PurchaseChecker.hasVerifiedPref(this, "SUBS_PREMIUM_YEARLY")) {
                            this.billingManager.executeServiceRequest(new UiTask(this.billingManager, (SkuDetails)this.skuDetailsMap.get("iwawahome.subscription.premium.monthly"), 0, "iwawahome.subscription.premium.yearly"));
                        }
                        else {
                            this.billingManager.executeServiceRequest(new SkuPurchaseTask(0, this.billingManager, (SkuDetails)this.skuDetailsMap.get("iwawahome.subscription.premium.monthly")));
                        }
                        return;
                    }
                }
                else if (this.yearlyRadio.isChecked()) {
                    if (this.billingManager.isProductDetailsSupported()) {
                        if (this.purchaseDetailsMap.containsKey("iwawahome.subscription.premium.yearly")) {
                            final Purchase purchase2 = this.findPurchase("SUBS_PREMIUM_MONTHLY");
                            final ProductDetails productDetails2 = (ProductDetails)this.purchaseDetailsMap.get("iwawahome.subscription.premium.yearly");
                            final ProductDetails.SubscriptionOfferDetails offerDetails2 = BillingManager.getOfferDetails(productDetails2);
                            // In this branch the choice of BillingTask depends on the stored
                            // monthly marker, not on whether findPurchase returned a purchase.
                            if (PurchaseChecker.hasVerifiedPref(this, "SUBS_PREMIUM_MONTHLY")) {
                                this.billingManager.executeServiceRequest(new BillingTask(this.billingManager, productDetails2, offerDetails2.getOfferToken(), purchase2.getPurchaseToken(), 0));
                            }
                            else {
                                this.billingManager.executeServiceRequest(new PurchaseTask(this.billingManager, productDetails2, offerDetails2.getOfferToken()));
                            }
                            return;
                        }
                    }
                    else if (this.skuDetailsMap.containsKey("iwawahome.subscription.premium.yearly")) {
                        if (PurchaseChecker.hasVerifiedPref(this, "SUBS_PREMIUM_MONTHLY")) {
                            this.billingManager.executeServiceRequest(new UiTask(this.billingManager, (SkuDetails)this.skuDetailsMap.get("iwawahome.subscription.premium.yearly"), 0, "iwawahome.subscription.premium.monthly"));
                        }
                        else {
                            this.billingManager.executeServiceRequest(new SkuPurchaseTask(0, this.billingManager, (SkuDetails)this.skuDetailsMap.get("iwawahome.subscription.premium.yearly")));
                        }
                        return;
                    }
                }
                else if (this.lifetimeRadio.isChecked()) {
                    if (this.billingManager.isProductDetailsSupported()) {
                        if (this.purchaseDetailsMap.containsKey("iwawahome.inapp.premium.lifetime")) {
                            // The lifetime item is a one-time purchase, so no offer token or old
                            // purchase token is passed.
                            this.billingManager.executeServiceRequest(new DispatchTask(0, this.billingManager, (ProductDetails)this.purchaseDetailsMap.get("iwawahome.inapp.premium.lifetime")));
                            return;
                        }
                    }
                    else if (this.skuDetailsMap.containsKey("iwawahome.inapp.premium.lifetime")) {
                        this.billingManager.executeServiceRequest(new SkuPurchaseTask(0, this.billingManager, (SkuDetails)this.skuDetailsMap.get("iwawahome.inapp.premium.lifetime")));
                        return;
                    }
                }

            }
            // No purchase could be started: show the error dialog once
            if (this.getFragmentManager().findFragmentByTag("error-dialog") == null) {
                new ErrorDialogFragment(0).show(this.getFragmentManager(), "error-dialog");
            }
        }
        else if (id == R.id.tv_restore_purchase) {
            final BillingManager billingManager = this.billingManager;
            // Restore re-queries purchases with the task that matches the supported API, passing 1
            // or 0 as each constructor's last argument.
            billingManager.executeServiceRequest(billingManager.isProductDetailsSupported() ? new PurchaseQueryTask(billingManager, 1) : new InAppQueryTask(billingManager, 0));
        }
        else if (id == R.id.item_subs_monthly) {
            // Tapping a row checks its radio, and onCheckedChanged then clears the other two.
            if (!this.monthlyRadio.isChecked()) {
                this.monthlyRadio.setChecked(true);
            }
        }
        else if (id == R.id.item_subs_yearly) {
            if (!this.yearlyRadio.isChecked()) {
                this.yearlyRadio.setChecked(true);
            }
        }
        else if (id == R.id.item_inapp_lifetime && !this.lifetimeRadio.isChecked()) {
            this.lifetimeRadio.setChecked(true);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_billing);
        // The manager is created before the views are looked up, and this activity is passed as
        // both constructor arguments.
        this.billingManager = new BillingManager(this, this);
        (this.titleBar = (TitleBar)this.findViewById(R.id.title_bar)).setTitleText(R.string.premiun);
        this.titleBar.setOnBackClickListener((TitleBar.OnBackClickListener)this);
        this.billingLayout = this.findViewById(R.id.billing_layout);
        final ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
        this.monthlyPriceText = (TextView)this.findViewById(R.id.tv_monthly_price);
        this.yearlyPriceText = (TextView)this.findViewById(R.id.tv_yearly_price);
        this.lifetimePriceText = (TextView)this.findViewById(R.id.tv_lifetime_price);
        (this.monthlyRadio = (RadioButton)this.findViewById(R.id.rbtn_subs_monthly)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)this);
        (this.yearlyRadio = (RadioButton)this.findViewById(R.id.rbtn_subs_yearly)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)this);
        (this.lifetimeRadio = (RadioButton)this.findViewById(R.id.rbtn_inapp_lifetime)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)this);
        ((Button)this.findViewById(R.id.btn_purchase)).setOnClickListener((View.OnClickListener)this);
        this.accountTypeText = (TextView)this.findViewById(R.id.tv_account_type);
        // The first label comes from the static level as it stands, before any purchase query for
        // this screen has answered.
        if (ApplicationImpl.accountType == Account.PLUS) {
            this.accountTypeText.setText(R.string.account_type_plus);
        }
        else if (ApplicationImpl.accountType == Account.PREMIUM) {
            this.accountTypeText.setText(R.string.account_type_premium);
            this.billingLayout.setVisibility(8);
        }
        else {
            this.accountTypeText.setText(R.string.account_type_basic);
        }
        this.findViewById(R.id.item_subs_monthly).setOnClickListener((View.OnClickListener)this);
        this.findViewById(R.id.item_subs_yearly).setOnClickListener((View.OnClickListener)this);
        this.findViewById(R.id.item_inapp_lifetime).setOnClickListener((View.OnClickListener)this);
        final TextView textView = (TextView)this.findViewById(R.id.tv_restore_purchase);
        // Underline the restore link
        textView.getPaint().setFlags(8);
        textView.setOnClickListener((View.OnClickListener)this);
        // The first feature row is hidden whenever a register config is present.
        if (RegisterConfig2.hasRegisterConfig()) {
            this.findViewById(R.id.premium_feature_1).setVisibility(8);
        }
        final HomeDataStore dataManager = this.getDataManager();
        // Each feature row is hidden when the data store has no app with that entry, written in
        // the same "package/activity" form that AppLoaderThread stores. The channel numbers do not
        // follow the row numbers: 02 to 04 go to rows 2 to 4, 01 goes to row 5, and 05 and 06 go
        // to rows 6 and 7.
        if (dataManager.getApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui." + "ZalvoVexInstantChannel" + "02" + "Activity") == null) {
            this.findViewById(R.id.premium_feature_2).setVisibility(8);
        }
        if (dataManager.getApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui." + "ZalvoVexInstantChannel" + "03" + "Activity") == null) {
            this.findViewById(R.id.premium_feature_3).setVisibility(8);
        }
        if (dataManager.getApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui." + "ZalvoVexInstantChannel" + "04" + "Activity") == null) {
            this.findViewById(R.id.premium_feature_4).setVisibility(8);
        }
        if (dataManager.getApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui." + "ZalvoVexInstantChannel" + "01" + "Activity") == null) {
            this.findViewById(R.id.premium_feature_5).setVisibility(8);
        }
        if (dataManager.getApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui." + "ZalvoVexInstantChannel" + "05" + "Activity") == null) {
            this.findViewById(R.id.premium_feature_6).setVisibility(8);
        }
        if (dataManager.getApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui." + "ZalvoVexInstantChannel" + "06" + "Activity") == null) {
            this.findViewById(R.id.premium_feature_7).setVisibility(8);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The reference is cleared after release, so onResume's null check skips a manager that
        // has already been released.
        if (this.billingManager != null) {
            this.billingManager.release();
            this.billingManager = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Purchases are re-queried on every resume while the state is 0, and onPurchasesLoaded
        // then refreshes the level and labels.
        if (this.billingManager != null && this.billingManager.state == 0) {
            this.billingManager.queryPurchases();
        }
    }

    /**
     * Builds a plain dialog from the billing_error_dialog layout. Its OK button has a null
     * listener, so it only dismisses the dialog.
     */
    public static final class ErrorDialogFragment extends BaseDialogFragment
    {
        public ErrorDialogFragment() {
            super(0);
        }

        @Override
        public final Dialog onCreateDialog(final Bundle bundle) {
            final Dialog create = new AlertDialog.Builder(this.getActivity()).setView(LayoutInflater.from(this.getActivity()).inflate(R.layout.billing_error_dialog, null)).setPositiveButton(R.string.ok, null).create();
            final Window window = create.getWindow();
            window.addFlags(8);
            create.setCanceledOnTouchOutside(true);
            // Retaining the instance keeps this fragment across configuration changes such as
            // rotation.
            this.setRetainInstance(true);
            return create;
        }

        public ErrorDialogFragment(int i) {
            super(0);
        }
    }
}

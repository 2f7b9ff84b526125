/*
 * Connects to the billing client on a background thread, restores existing in-app and subscription
 * purchases, and records any owned product in MyAV state and the "UserInfo" SharedPreferences. The
 * constructor calls connect(), which builds the client with purchaseListener for new purchases and
 * starts it with billingListener. When setup returns a result of 0, billingListener queries both
 * purchase types, and a worker thread passes each purchase found to applyPurchase. If nothing is
 * found, MyAV.trialVersion becomes 999, and when promptTrial is set, queryProducts() loads prices
 * for TrialPopupBuilder. Most purchase fields are static and written from several threads, so
 * their values carry over between instances.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.state.NetworkState;

import billingapi.BillingClientListener;
import billingapi.ConsumeListener;
import billingapi.ConsumeParams;
import billingapi.PurchaseUpdateListener;
import billingapi.PurchasesQueryBuilder;
import billingapi.SkuDetailsListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingManager {
    Activity activity;
    public static String pendingSku;
    /**
     * Static copies of the last purchase handled; applyPurchase persists BillingManager.productId
     * and purchaseId, so these must be set before it runs.
     */
    public static String purchaseId;
    public static String productId;
    public static long purchaseTime;
    /**
     * Persisted by every applyPurchase call but updated only from subscription purchases, so an
     * in-app purchase stores whatever value is left over, false by default.
     */
    public static Boolean autoRenew = false;
    public static boolean testMode;
    public static boolean promptTrial;
    BillingClient billingClient;
    int trialState = 999;
    Boolean initialized=false;
    /**
     * Set by the two product-detail callbacks in queryProducts, whose worker thread polls them
     * before building the popup.
     */
    Boolean inappLoaded=false;
    Boolean subsLoaded=false;
    /**
     * Each entry is four strings in order: sku, price, description and the value of
     * skuDetails.e(), matching the SkuDetails at the same index in skuDetailsList.
     */
    ArrayList<List<String>> priceList = new ArrayList<>();
    Context context;
    private List<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * Only activity and context are set synchronously; the static flags and connect() run on a new
     * thread, so the caller gets the object back before billingClient exists.
     */
    public BillingManager(Activity activity, Context context, boolean testmode, boolean promptTrial) {
        this.context=context;
        this.activity = activity;
        Thread thread = new Thread() {
            @Override
            public void run() {
                BillingManager.promptTrial=promptTrial;
                BillingManager.testMode = testmode;
                System.out.println("BILLINGNEW====buildTypegoogle");
                connect();
            }
        };
        thread.start();
    }

    /**
     * Requests details for in-app and subscription products, waits up to about ten seconds for
     * both callbacks, resets the stored licence-check time, then hands the collected lists to
     * TrialPopupBuilder; it relies on billingClient already being connected.
     */
    private void queryProducts() {
        new Thread() {
            @Override
            public void run() {
                // New list objects on each call, so a repeated call starts empty; the callbacks
                // below append to these new lists through the fields.
                priceList = new ArrayList<>();
                skuDetailsList = new ArrayList<>();
                inappLoaded = false;
                subsLoaded = false;

                List<String> skuList2 = new ArrayList<>();
                skuList2.add("pro");
                skuList2.add("one");
                SkuDetailsParams.Builder skuDetailsParams =
                        SkuDetailsParams
                                .c();
                skuDetailsParams.b(skuList2).c("inapp");

                // Decides whether the "pro" in-app product is offered; the substring checks run in
                // order, so a later match overrides an earlier one and the single check that sets
                // true only wins if no later check also matches.
                Boolean allowOne = true;

                if(MyAV.packageName.contains("sky")) {
                    allowOne = false;
                }
                if(MyAV.packageName.contains("samsung")) {
                    allowOne = false;
                }
                if(MyAV.packageName.contains("sony")){
                    allowOne=true;
                }
                if(MyAV.packageName.contains("hisense")){
                    allowOne=false;
                }
                if(MyAV.packageName.contains("lg")){
                    allowOne=false;
                }
                if(MyAV.packageName.contains("roku")){
                    allowOne=false;
                }
                if(MyAV.packageName.contains("tivo")){
                    allowOne=false;
                }

                // Copy that never changes, because allowOne is reassigned above and the anonymous
                // listener can only capture an effectively final local.
                Boolean finalOne = allowOne;
                billingClient.e(skuDetailsParams.a(),
                        new SkuDetailsListener() {
                            @Override
                            public void a(
                                    BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.a() == 0) {
                                    // Of the requested in-app products only "pro" is kept, and
                                    // only when finalOne is true; any other sku, including
                                    // "premium_upgrade", adds nothing.
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.d();
                                        String price = skuDetails.c();
                                        String des=skuDetails.a();
                                        String oid=skuDetails.e();
                                        String rawjson=skuDetails.b();
                                        System.out.println("BILLINGNEW====RAWJSON=="+rawjson);
                                        if ("premium_upgrade".equals(sku)) {

                                        } else {
                                            if("pro".equals(sku)) {
                                                if(finalOne==false) {
                                                    continue;
                                                }
                                                System.out.println("BILLINGNEW====pro price==" + price+ " des="+des);
                                                List<String> sublist = new ArrayList<>();
                                                sublist.add("pro");
                                                sublist.add("" + price);
                                                sublist.add("" + des);
                                                sublist.add(""+oid);
                                                priceList.add(sublist);
                                                BillingManager.this.skuDetailsList.add(skuDetails);
                                            }
                                        }
                                    }
                                    // Set only when billingResult.a() is 0, so any other result
                                    // leaves the wait loop below to run until its limit.
                                    inappLoaded = true;
                                }
                            }
                        });

                List<String> skuList = new ArrayList<>();
                skuList.add("suby");
                skuList.add("subny");
                skuList.add("sub");
                SkuDetailsParams.Builder skuDetailsParams2 =
                        SkuDetailsParams
                                .c();
                skuDetailsParams2.b(skuList).c("subs");

                billingClient.e(skuDetailsParams2.a(),
                        new SkuDetailsListener() {
                            @Override
                            public void a(
                                    BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.a() == 0) {

                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.d();
                                        String price = skuDetails.c();
                                        String des=skuDetails.a();
                                        String oid=skuDetails.e();
                                        if ("premium_upgrade".equals(sku)) {

                                        } else {
                                            // Three subscription skus are requested, but only
                                            // "subny" is added to the lists.
                                            if("subny".equals(sku)) {
                                                System.out.println("BILLINGNEW====subny price==" + price+ " des="+des);
                                                List<String> sublist = new ArrayList<>();
                                                sublist.add("subny");
                                                sublist.add("" + price);
                                                sublist.add("" + des);
                                                sublist.add(""+oid);
                                                priceList.add(sublist);
                                                BillingManager.this.skuDetailsList.add(skuDetails);
                                            }
                                        }
                                    }
                                    subsLoaded = true;
                                }
                            }
                        });

                // count tracks milliseconds waited: each pass sleeps 1000 ms, so after ten passes
                // count reaches 10000 and the loop breaks even if a callback has not arrived, and
                // the popup is still built with whatever was collected.
                int count = 0;
                while (!inappLoaded || !subsLoaded) {
                    if (count >= 10000) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count = count + 1000;
                }

                System.out.println("BILLINGNEW====buylistSize pre TrialPop=="+priceList.size());
                // Zeroes the last licence-check time in memory and in preferences before the popup
                // appears; applyPurchase stamps it again when a purchase is applied.
                MyAV.lastLicenceCheckTime=0;
                SharedPreferences settings = activity.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("LASTLICENCECHECK", MyAV.lastLicenceCheckTime);
                editor.commit();

                TrialPopupBuilder trialPopupBuilder = new TrialPopupBuilder();
                trialPopupBuilder.buildTrialPopup(activity, context, priceList, billingClient, skuDetailsList);
            }
        }.start();
    }

    /**
     * Receives purchase updates from the client. Result values 0 and 7 are both handled: each
     * non-null purchase is applied using the first entry of purchase.f(), then consumed unless
     * purchase.g() is true.
     */
    PurchaseUpdateListener purchaseListener =
            new PurchaseUpdateListener() {
                @Override
                public void a(
                        BillingResult billingResult,
                        List<Purchase> purchases) {
                    if (billingResult != null && purchases != null) {
                        if (billingResult.a() == 0 ||
                                billingResult.a() == 7) {
                            for (Purchase purchase : purchases) {
                                if(purchase != null) {
                                    // Writes the static productId, which applyPurchase later
                                    // persists as PURCHASEPRODUCTID.
                                    productId = purchase.f().get(0);
                                    if(productId != null) {
                                        // These locals hide the static purchaseTime and purchaseId
                                        // fields, so this path does not update the statics;
                                        // applyPurchase sets BillingManager.purchaseId itself from
                                        // its argument.
                                        long purchaseTime = purchase.c();
                                        String purchaseId = purchase.a();
                                        applyPurchase(productId, purchaseId, purchaseTime);
                                    }
                                    if (!purchase.g()) {
                                        ConsumeParams consumeParams =
                                                ConsumeParams
                                                        .b()
                                                        .b(purchase.d())
                                                        .a();
                                        // The consume result is ignored, so a failed consume has
                                        // no effect here.
                                        billingClient.a(consumeParams,
                                                new ConsumeListener() {
                                                    @Override
                                                    public void a(BillingResult billingResult) {
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    }
                }
            };

    /**
     * Filled by the purchase-query callbacks on the billing side and read by the worker thread in
     * billingListener once its wait loop ends.
     */
    List<Purchase> inappPurchases= null;
    List<Purchase> subsPurchases= null;
    Boolean inappQueried=false;
    Boolean subsQueried=false;
    BillingClientListener billingListener = new BillingClientListener() {
        @Override
        public void b() {
        }

        // Runs when client setup finishes; nothing is queried unless billingResult.a() is 0, so on
        // any other result trialVersion is left unchanged.
        public void a(BillingResult billingResult) {
            if (billingResult.a() == 0) {
                billingClient.d(
                        PurchasesQueryBuilder.a().b("subs").a(),
                        (result, list) -> onSubsQueried(result, list)
                );
                billingClient.d(
                        PurchasesQueryBuilder.a().b("inapp").a(),
                        (result, list) -> onInappQueried(result, list)
                );
                // Runs on its own thread so the wait loop below does not block the billing
                // callbacks that set the flags it polls.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // busy-wait until the state is 1 or a purchase query has returned
                        while(NetworkState.pendingCount != 1 && inappQueried == false && subsQueried ==false) {

                        }
                        // Becomes true as soon as either list holds a purchase; it decides below
                        // whether the user is treated as owning nothing.
                        Boolean cancelled=false;

                        if (inappPurchases != null && inappPurchases.size() > 0) {
                            for (Purchase purchase : inappPurchases) {
                                cancelled = true;
                                productId = purchase.f().get(0);
                                String oid = purchase.a();

                                if(productId != null) {
                                    // Restored in-app purchases pass a purchase time of 0, while
                                    // restored subscriptions below pass their own time.
                                    applyPurchase(productId, oid, 0);
                                }
                                if (!purchase.g()) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams
                                                    .b()
                                                    .b(purchase.d())
                                                    .a();
                                    billingClient.a(consumeParams,
                                            new ConsumeListener() {
                                                @Override
                                                public void a(BillingResult billingResult) {

                                                }
                                            });
                                }
                            }
                        }
                        if (subsPurchases != null && subsPurchases.size() > 0) {
                            for (Purchase purchase : subsPurchases) {
                                cancelled=true;
                                productId = purchase.f().get(0);
                                purchaseTime = purchase.c();
                                purchaseId = purchase.a();
                                if(productId != null) {
                                    // autoRenew is set before applyPurchase because applyPurchase
                                    // reads the static field rather than taking it as an argument.
                                    autoRenew = purchase.h();
                                    applyPurchase(productId, purchaseId, purchaseTime);
                                }
                                if (!purchase.g()) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams
                                                    .b()
                                                    .b(purchase.d())
                                                    .a();
                                    billingClient.a(consumeParams,
                                            new ConsumeListener() {
                                                @Override
                                                public void a(BillingResult billingResult) {

                                                }
                                            });
                                }
                            }
                        }
                        // With no purchase in either list, trialVersion becomes 999, the value
                        // ProChecker treats as needing a new billing check.
                        if(cancelled==false) {
                            MyAV.trialVersion=999;
                        }
                        if(cancelled==false && promptTrial==true) {
                            // The product list and trial popup are fetched only when no purchase
                            // was found and the instance was created with promptTrial set.
                            queryProducts();
                        }
                    }
                }).start();
            }
        }

        // Stores the query result and sets the flag that ends the worker thread's wait loop.
        private void onInappQueried(BillingResult billingResult, List<Purchase> list) {
            inappPurchases=list;
            inappQueried=true;
        }

        private void onSubsQueried(BillingResult billingResult, List<Purchase> list) {
            subsPurchases=list;
            inappQueried=true;
        }
    };

    /**
     * Must run before any query, because both listeners and queryProducts call billingClient;
     * queryProducts is reached only from billingListener after setup, which keeps that order.
     */
    private void connect() {
        billingClient = BillingClient.c(activity)
                .b()
                .c(purchaseListener)
                .a();

        billingClient.f(billingListener);
    }

    /**
     * Runs on the UI thread. trialVersion becomes 2 for any product and 0 only for "pro", so
     * "subny" gives 2. It is saved with autoRenew and the current time as the last licence check,
     * and any open trial popup is dismissed.
     */
    private void applyPurchase(String productId, String purchaseId, long purchaseTime) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAV.trialVersion = 2;
                if (productId.equals("pro")) {
                    MyAV.trialVersion = 0;
                }
                SharedPreferences settings = activity.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("TRIALVERSION", MyAV.trialVersion);
                // A null purchaseId skips all three purchase fields, leaving the previously saved
                // id, product and time in place.
                if(purchaseId != null) {
                    BillingManager.purchaseId = purchaseId;
                    editor.putString("PURCHASEID", purchaseId);
                    // Uses the static productId rather than the parameter; both callers assign the
                    // static to the same value just before calling.
                    editor.putString("PURCHASEPRODUCTID", BillingManager.productId);
                    editor.putLong("PURCHASETIME", purchaseTime);
                }
                editor.putBoolean("PURCHASEAUTORENEW", BillingManager.autoRenew);
                Date now = new Date();
                // Milliseconds since the epoch, replacing the 0 that queryProducts stores before
                // showing the popup.
                MyAV.lastLicenceCheckTime = now.getTime();
                editor.putLong("LASTLICENCECHECK", MyAV.lastLicenceCheckTime);
                editor.commit();
                editor.commit();

                // Closes the popup after a purchase is applied and clears the building flag on
                // TrialPopupBuilder.
                if(TrialPopupBuilder.popup!=null) {
                    TrialPopupBuilder.popup.dismiss();
                    TrialPopupBuilder.building=false;
                }
            }
        });
    }

}

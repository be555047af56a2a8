/*
 * Connects the in-app purchase module to one app store by starting HiveIAPActivity with intents
 * and taking the store's answers through two listener objects, which the public getters hand out.
 * initialize stores a product-info listener and starts the activity; a successful answer fills
 * oneStoreProducts and the caller hears back on the main thread. purchase maps the game pid to a
 * market pid from shop, sets isPurchasing and starts the purchase activity; restore instead
 * replays a saved store response. Both end in finishPurchaseTransaction, which reports to the game
 * server and then to the purchase or restore listener. pause and resume can hold back a purchase
 * result until the app is resumed.
 */
package com.daldavel.module.hiveiap.onestore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.BaseMarketAPI;
import com.daldavel.module.hiveiap.Constants;
import com.daldavel.module.hiveiap.HiveIAP;
import com.daldavel.module.hiveiap.HiveIAPActivity;
import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPNetwork;
import com.daldavel.module.hiveiap.HiveIAPProperties;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.pdu.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields context, market, shop and isInitialized used below are not declared here, so they are
 * inherited from BaseMarketAPI.
 */
public class OneStore extends BaseMarketAPI {
    private static OneStore mOneStore = null;
    protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

    /**
     * Set only by a successful product-info answer whose product list is non-null, and then
     * replaced as a whole. It stays null until then, and shopInfo passes it on as it is.
     */
    OneStoreProduct oneStoreProducts[];
    /**
     * Set by pause and cleared by resume. It decides whether a purchase result is handled now or
     * held in purchaseHandler.
     */
    boolean isPause = false;
    /**
     * True for the staging and sandbox server states and false otherwise. Both activity launches
     * send it as an intent extra.
     */
    boolean isSdkDevelop = false;
    /**
     * Guards against a second purchase or restore. It is set before the purchase launch and before
     * a restore replay. It is cleared when finishPurchaseTransaction reports, on resume when no
     * handler is waiting, and on destroy.
     */
    boolean isPurchasing = false;
    /**
     * Exists only while a purchase result that arrived during a pause is waiting. resume sends it
     * message 0 and then drops it.
     */
    PurchaseHandler  purchaseHandler = null;

    /**
     * Replaced on every initialize call that has market data, and null before the first such call.
     */
    OnOneStoreProductInfoFinishiedListener   internalOnOneStoreProductInfoFinishiedListener = null;
    /**
     * Replaced on each purchase that gets past the checks, so only the latest purchase's callback
     * can be fetched.
     */
    OnOneStorePurchaseFinishedListener       internalOnOneStorePurchaseFinishedListener = null;

    /**
     * An empty subclass. The purchase callback overrides handleMessage in an anonymous subclass,
     * and because the no-argument Handler constructor binds to the current thread's Looper, the
     * thread that runs that callback must have one.
     */
    static class PurchaseHandler extends Handler {}

    private OneStore(final Context context, Market market) {
        logger.v("[HiveIAP] create OneStore");
        // Only the application context is kept, so the shared instance holds no activity. Starting
        // an activity from it needs the FLAG_ACTIVITY_NEW_TASK flag that both launches set.
        this.context = context.getApplicationContext();
        this.market = market;
    }

    /**
     * One instance lives in a static field. Every call after the first returns it and ignores its
     * context and market arguments.
     */
    public static OneStore getInstance(final Context context, Market market) {
        logger.v("[HiveIAP] OneStore getInstance");
        if (mOneStore == null) {
            mOneStore = new OneStore(context, market);
        }
        return mOneStore;
    }

    @Override
    public void initialize(final HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] OneStore initialize");

        switch (ModuleManager.getInstance().getServerState()) {
        case STAGING_SERVER:
        case SANDBOX_SERVER:
            isSdkDevelop = true;
            break;
        default:
            isSdkDevelop = false;
            break;
        }

        // Bound to the main looper so the caller's listener runs on the main thread, whichever
        // thread delivers the product answer.
        final Handler handler = new Handler(Looper.getMainLooper());

        if (market != null) {
            // The pids are only logged here; the product list itself comes from the store's
            // answer.
            String pids[] = market.getMarketPidList();
            for (String pid : pids) {
                logger.i("[HiveIAP] OneStore pid : " + pid);
            }


            // Set before startActivity, so getOnProductInfoFinishedListener already returns this
            // listener once the launch is under way.
            internalOnOneStoreProductInfoFinishiedListener = new OnOneStoreProductInfoFinishiedListener() {

                @Override
                public void onOneStoreProductInfoFinishiedListener(final HiveIAPResult result, Response response) {

                    if (result.isSuccess()) {
                        // A failed answer leaves isInitialized and any earlier product array
                        // unchanged. A success with a null list sets isInitialized but keeps the
                        // old array.
                        isInitialized = true;
                        List<Response.Product> productList = response.result.product;
                        if (productList != null) {
                            // The array follows the list's order. For example, a three-product
                            // list gives indexes 0 to 2 in the same order.
                            oneStoreProducts = new OneStoreProduct[productList.size()];
                            int i = 0;
                            for (Response.Product product : productList) {
                                oneStoreProducts[i++] = new OneStoreProduct(product);
                            }
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success and failure both pass the same second argument, 4, as does
                            // the missing-market path below.
                            listener.onMarketListener(result, 4);
                        }
                    });
                }

            };

            logger.i("[HiveIAP] OneStore requestProductInfo");
            // The action selects the product-info flow, and the extras carry the market app id and
            // the develop flag.
            Intent intent = new Intent(context, HiveIAPActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Constants.Action.ACTIVITY_ACTION_NAME.ONESTORE_PRODUCTINFO_ACTION.getValue());
            intent.putExtra("hiveiap_onestore_marketappid", market.getMarketAppId());
            intent.putExtra("hiveiap_onestore_isdevelop", isSdkDevelop);
            context.startActivity(intent);

        } else {
            // Without market data the failure, -1008, is reported at once on the calling thread
            // rather than posted to the main looper.
            logger.e("[HiveIAP] OneStore market data is nothing.");
            this.isInitialized = false;
            listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] OneStore market data is nothing."), 4);
        }

    }

    @Override
    public void shopInfo(HiveIAPUser user, String locationCode, String worldName, String gameLanguage, HiveIAPInterface.OnShopInfoListener listener) {
        logger.v("[HiveIAP] OneStore shopInfo");

        // The shared base routine gets the cached array, which is still null if initialization has
        // not yet succeeded.
        internalShopInfo(logger, "OneStore", oneStoreProducts, user, locationCode, worldName, gameLanguage, listener);
    }

    @Override
    public void purchase(final HiveIAPUser user, final String pid, final HiveIAPInterface.OnPurchaseListener _listener) {
        logger.v("[HiveIAP] OneStore purchase");

        final Handler handler = new Handler(Looper.getMainLooper());

        // Checked before any state changes, so a missing shop never sets isPurchasing.
        if (shop == null) {
            logger.w("[HiveIAP] OneStore purchase error: need shop info");
            HiveIAP.getInstance(context).onPurchaseFinish(new HiveIAPResult(-1000,"[HiveIAP] OneStore purchase error: need shop info"), null, _listener);
            return;
        }

        if (!isPurchasing) {
            String marketPid = null;
            // The loop does not break, so when two products share a game pid, the market pid of
            // the last one wins.
            for (Product product : shop.getProductList()) {
                if(TextUtils.equals(pid, product.getPid())) {
                    marketPid = product.getMarketPid();
                }
            }

            logger.i("[HiveIAP] OneStore purchase marketPid: " + marketPid);

            // Covers both no matching product and a matching product with an empty market pid.
            // Both report -1001 and leave isPurchasing false.
            if(TextUtils.isEmpty(marketPid)) {
                logger.w("[HiveIAP] OneStore purchase error: need shop info for market pid: " + marketPid);
                HiveIAP.getInstance(context).onPurchaseFinish(new HiveIAPResult(-1001,"[HiveIAP] OneStore purchase error: need shop info for market pid"), null, _listener);
                return;
            }

            logger.i("[HiveIAP] OneStore purchase");
            // Set before the listener and the launch, and kept until a report clears it, or until
            // resume or destroy does.
            this.isPurchasing = true;

            internalOnOneStorePurchaseFinishedListener = new OnOneStorePurchaseFinishedListener() {
                @Override
                public void onOneStorePurchaseFinishedListener(final HiveIAPResult result, final String pid, final String marketPid, final String data) {
                    if (isPause) {
                        // Replaces any earlier waiting handler. Only message 0, as sent by resume,
                        // posts the finish to the main thread.
                        purchaseHandler  = new PurchaseHandler(){
                            @Override
                            public void handleMessage(Message message) {
                                if (message.what == 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishPurchaseTransaction(result, user, pid, marketPid, data, _listener, null);
                                        }
                                    });
                                }
                                super.handleMessage(message);
                            }
                        };
                    } else {
                        // When the app is not paused, the finish is posted to the main thread
                        // straight away.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishPurchaseTransaction(result, user, pid, marketPid, data, _listener, null);
                            }
                        });
                    }
                }
            };

            // The launch carries the market app id, the game pid, the resolved market pid and the
            // develop flag.
            Intent intent = new Intent(context, HiveIAPActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Constants.Action.ACTIVITY_ACTION_NAME.ONESTORE_PURCHASE_ACTION.getValue());
            intent.putExtra("hiveiap_onestore_marketappid", market.getMarketAppId());
            intent.putExtra("hiveiap_onestore_pid", pid);
            intent.putExtra("hiveiap_onestore_market_pid", marketPid);
            intent.putExtra("hiveiap_onestore_isdevelop", isSdkDevelop);
            context.startActivity(intent);
        } else {
            // A purchase while one is in progress is refused with -1000, and the current
            // purchase's listener and state are left alone.
            logger.e("[HiveIAP] OneStore purchase error: now Purchasing!");
            HiveIAP.getInstance(context).onPurchaseFinish(new HiveIAPResult(-1000,"[HiveIAP] OneStore purchase error: now Purchasing!"), null, _listener);

        }
    }

    @Override
    public void restore(final HiveIAPUser user, final HiveIAPInterface.OnRestoreListener _listener) {
        logger.v("[HiveIAP] OneStore restore");

        // A restore is refused while a purchase or an earlier replay has not yet reported.
        if(this.isPurchasing) {
            logger.e("[HiveIAP] OneStore restore error: now Purchasing!");
            HiveIAP.getInstance(context).onRestoreFinish(new HiveIAPResult(-1000,"[HiveIAP] OneStore restore error: now Purchasing!"), null, _listener);
            return;
        }

        // Properties are loaded before the three keys are read. These are the keys that
        // finishPurchaseTransaction resets after a confirmed server report.
        HiveIAPProperties.getInstance(context).loadProperties();
        String transaction = HiveIAPProperties.getInstance(context).getProperty("purchase_transaction");
        
        // An empty marker, or one equal to purchase_transaction_none, means nothing is saved and
        // is reported with code 10.
        if (!TextUtils.isEmpty(transaction) && !TextUtils.equals(transaction, "purchase_transaction_none")) {
            // Only the local marker for this store is replayed. Any other marker is reported as
            // -1000 and left stored.
            if(TextUtils.equals(transaction, HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE)) {
                logger.i("[HiveIAP] OneStore try restore transaction");
                String pid = HiveIAPProperties.getInstance(context).getProperty("purchase_transaction_game_pid");
                String response = HiveIAPProperties.getInstance(context).getProperty("purchase_transaction_onestore_response");
                // An empty saved response resets the marker and the response and stores them
                // before reporting -1000. The saved game pid is left as it is.
                if(TextUtils.isEmpty(response)) {
                    logger.w("[HiveIAP] OneStore transaction data error");
                    HiveIAPProperties.getInstance(context).setProperty("purchase_transaction", "purchase_transaction_none");
                    HiveIAPProperties.getInstance(context).setProperty("purchase_transaction_onestore_response", "");
                    HiveIAPProperties.getInstance(context).storeProperties();
                    HiveIAP.getInstance(context).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] OneStore transaction data error"), null, _listener);
                } else {
                    // Restore resends the saved store response through the purchase path with a
                    // null purchase listener, so the outcome goes to the restore listener. The
                    // market pid passed here is null; the product is found by the response's.
                    this.isPurchasing = true;
                    // The replay starts from a success result with code 0, so it always takes the
                    // parse-and-report branch.
                    finishPurchaseTransaction(new HiveIAPResult(0, "[HiveIAP] OneStore purchase success"), user,
                            pid, null,
                            response, null, _listener);
                }

            } else {
                // unexpected
                logger.w("[HiveIAP] OneStore restore transaction other market: " + transaction);
                HiveIAP.getInstance(context).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] restore transaction other market: " + transaction), null, _listener);
            }
        } else {
            logger.i("[HiveIAP] OneStore restore transaction is nothing");
            // Code 10 tells the caller that nothing is owned, which differs from the -1000 errors
            // above.
            HiveIAP.getInstance(context).onRestoreFinish(new HiveIAPResult(10, "[HiveIAP] restore HIVEIAP_RESTORE_NOT_OWNED"), null, _listener);
        }
    }

    @Override
    public void balance(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] OneStore balance");

        logger.w("[HiveIAP] OneStore balance not supported api");
        // Not supported by this store. The listener is called at once with -1005 and a balance of
        // 0.
        listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore balance not supported api"), 0);
    }

    @Override
    public void badge(HiveIAPUser user, String locationCode, String worldName, String gameLanguage, HiveIAPInterface.OnBadgeListener listener) {
        logger.v("[HiveIAP] OneStore badge");
        // Delegates to the shared base routine with this store's logger tag.
        internalBadge(logger, "OneStore", user, locationCode, worldName, gameLanguage, listener);
    }

    @Override
    public void showPayment(String gameLanguage, HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] OneStore showPayment");

        logger.w("[HiveIAP] OneStore showPayment not supported api");
        // Not supported. The listener is called at once with -1005 and a second argument of 0.
        listener.onMarketListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore showPayment not supported api"), 0);
    }

    @Override
    public void showCharge(HiveIAPUser user, String gameLanguage, HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] OneStore showCharge");

        logger.w("[HiveIAP] OneStore showCharge not supported api");
        // Not supported. The listener is called at once with -1005 and a balance of 0.
        listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore showCharge not supported api"), 0);
    }

    @Override
    public void resume() {
        // The base resume runs before the pause flag is cleared and any held result is released.
        super.resume();

        logger.v("[HiveIAP] OneStore resume");
        this.isPause = false;
        // A purchase still in flight on resume either releases the deferred result through
        // purchaseHandler, once, or, if no handler exists, clears isPurchasing so new purchases
        // and restores are accepted again.
        if(isPurchasing) {
            logger.i("[HiveIAP] OneStore isPurchasing, finish market transaction");
            if(purchaseHandler != null) {
                // Message 0 is the only value the waiting handler acts on.
                purchaseHandler.sendEmptyMessage(0);
                // Dropped so a later resume cannot deliver the same result twice.
                purchaseHandler = null;
            } else {
                logger.e("[HiveIAP] OneStore purchaseHandler error");
                this.isPurchasing = false;
            }
        }
    }

    @Override
    public void pause() {
        logger.v("[HiveIAP] OneStore pause");
        // The flag is set before the base pause runs, so a result that arrives from then on is
        // held.
        this.isPause = true;
        super.pause();
    }

    @Override
    public void destroy() {
        logger.v("[HiveIAP] OneStore destroy");
        // Only the two flags are reset. The cached products, the listeners and the shared instance
        // remain.
        this.isInitialized = false;
        isPurchasing = false;
        super.destroy();
    }

    public interface OnOneStoreProductInfoFinishiedListener {
        /**
         * Takes the module result and the store's parsed answer, whose result.product list fills
         * the cache.
         */
        public void onOneStoreProductInfoFinishiedListener(HiveIAPResult result, Response response);
    }

    public interface OnOneStorePurchaseFinishedListener {
        /**
         * The receipt string is parsed as a store Response in finishPurchaseTransaction, and for a
         * restore it is the saved response.
         */
        public void onOneStorePurchaseFinishedListener(HiveIAPResult result, String pid, String marketPid, String receipt);
    }

    public OnOneStoreProductInfoFinishiedListener getOnProductInfoFinishedListener() {
        // Null until initialize has run with market data.
        return internalOnOneStoreProductInfoFinishiedListener;
    }

    public OnOneStorePurchaseFinishedListener getOnPurchaseFinishedListener() {
        // Null until a purchase has passed its checks.
        return internalOnOneStorePurchaseFinishedListener;
    }

    /**
     * Reports one purchase outcome. A non-null purchaseListener gets it; otherwise the restore
     * listener does. A failure result is logged to the server with status 0 and reported at once.
     * A success parses data, sends the receipt with status 1, and reports only when the server
     * answers. Parse or JSON errors are reported at the end.
     */
    private void finishPurchaseTransaction(HiveIAPResult result, final HiveIAPUser user, String pid, final String marketPid, final String data, final HiveIAPInterface.OnPurchaseListener purchaseListener, final HiveIAPInterface.OnRestoreListener restoreListener) {
        logger.d("[HiveIAP] OneStore finish purchase transaction: " + result);

        // Stays null on the success path, where the network callback reports. Any other outcome
        // sets it, and the block at the end reports it.
        HiveIAPResult purchaseResult = null;
        final Handler handler = new Handler(Looper.getMainLooper());

        if (result.isFailure()) {
            purchaseResult = result;

            //requestPurchase
            JSONObject purchaseData;
            try {
                purchaseData = new JSONObject();
                // A failure sends an explicit JSON null receipt, together with the store's failure
                // message.
                purchaseData.put("receipt", JSONObject.NULL);
                purchaseData.put("pid", pid);
                purchaseData.put("market_pid", marketPid);
                purchaseData.put("market_purchase_status", 0);
                purchaseData.put("market_fail_msg", result.getResultMsg());
                // The server's answer to the failure log is only logged, because the outcome is
                // already fixed in purchaseResult.
                HiveIAPNetwork.requestNetworkTask(context, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, purchaseData, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API cmd, final HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] OneStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
                    }
                });
            } catch (JSONException e) {
                logger.w("[HiveIAP] OneStore REQUEST_PURCHASE(Fail log) error: " + e.toString());
            }

        } else {
            // A null here means data could not be turned into a store Response, which leads to
            // -1008 below.
            final Response responseTransaction = ConverterFactory.getConverter().fromJson(data);

            if (null != responseTransaction) {
                //requestPurchase
                JSONObject purchaseData = new JSONObject();
                try {
                    // The receipt copies the top-level fields of the store response, with its
                    // result block nested under "result".
                    JSONObject jsonOneStoreReceipt = new JSONObject();
                    jsonOneStoreReceipt.put("api_version", responseTransaction.api_version);
                    jsonOneStoreReceipt.put("identifier", responseTransaction.identifier);
                    jsonOneStoreReceipt.put("method", responseTransaction.method);

                    final JSONObject jsonOneStoreResult = new JSONObject();
                    jsonOneStoreResult.put("code", responseTransaction.result.code);
                    jsonOneStoreResult.put("message", responseTransaction.result.message);
                    jsonOneStoreResult.put("txid", responseTransaction.result.txid);
                    jsonOneStoreResult.put("receipt", responseTransaction.result.receipt);
                    jsonOneStoreResult.put("count", responseTransaction.result.count);
                    // Only the first product in the response is serialized, using the same
                    // OneStoreProduct form as the cache.
                    jsonOneStoreResult.put("product", new OneStoreProduct(responseTransaction.result.product.get(0)).toJSONObject());
                    jsonOneStoreReceipt.put("result", jsonOneStoreResult);
                    
                    purchaseData.put("receipt", jsonOneStoreReceipt);
                    purchaseData.put("pid", pid);
                    // The market pid sent is taken from the response, not from the argument, which
                    // matters for a restore, where marketPid is null.
                    purchaseData.put("market_pid", responseTransaction.result.product.get(0).id);
                    // Status 1 marks a success, where the failure log sends 0.
                    purchaseData.put("market_purchase_status", 1);
                    HiveIAPNetwork.requestNetworkTask(context, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, purchaseData, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                        @Override
                        public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API cmd, final HiveIAPNetwork.Response response) {
                            logger.i("[HiveIAP] OneStore onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);
                            HiveIAPResult result = null;
                            // A null answer gives -1011, and so does a success of the wrong type.
                            // A success of type ResponsePurchase gives 0, and a server failure
                            // passes on the server's own result.
                            if (response == null) {
                                logger.w("[HiveIAP] OneStore purchase onRequestNetworkTaskListener response null");
                                result = new HiveIAPResult(-1011, "[HiveIAP] OneStore purchase response error");
                            } else if (response.isSuccess()) {
                                if (response instanceof HiveIAPNetwork.ResponsePurchase) {
                                    logger.d("[HiveIAP] OneStore purchase REQUEST_PURCHASE was successful. " + response.mResult);

                                    // Only after a confirmed success are the saved-transaction
                                    // keys reset. Every other outcome leaves them for a later
                                    // restore.
                                    HiveIAPProperties.getInstance(context).loadProperties();
                                    HiveIAPProperties.getInstance(context).setProperty("purchase_transaction", "purchase_transaction_none");
                                    HiveIAPProperties.getInstance(context).setProperty("purchase_transaction_game_pid", "");
                                    HiveIAPProperties.getInstance(context).setProperty("purchase_transaction_onestore_response", "");
                                    HiveIAPProperties.getInstance(context).storeProperties();

                                    result = new HiveIAPResult(0, "[HiveIAP] OneStore purchase REQUEST_PURCHASE was successful.");
                                } else {
                                    logger.w("[HiveIAP] OneStore REQUEST_PURCHASE ResponsePurchase instance error");
                                    result = new HiveIAPResult(-1011, "[HiveIAP] OneStore ResponsePurchase instance error");
                                }
                            } else {
                                logger.w("[HiveIAP] OneStore REQUEST_PURCHASE error: " + response.mResult);
                                result = response.mResult;
                            }

                            final HiveIAPResult _result = result;
                            // Posted so the cache lookup, the flag reset and the listener call all
                            // run on the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MarketProduct marketProduct = null;
                                    if (_result.isSuccess() && oneStoreProducts != null) {
                                        // The receipt is attached to the cached product whose
                                        // market pid matches the store response's. With no match,
                                        // or no products cached yet, the product stays null, and
                                        // restore then reports a null array.
                                        for (OneStoreProduct oneStoreProduct : oneStoreProducts) {
                                            if (TextUtils.equals(responseTransaction.result.product.get(0).id, oneStoreProduct.getMarketPid())) {
                                                marketProduct = oneStoreProduct;
                                                marketProduct.setReceipt(jsonOneStoreResult.toString());
                                                break;
                                            }
                                        }
                                    }
                                    // Cleared on the main thread just before the listener runs, so
                                    // the listener can start a new purchase.
                                    isPurchasing = false;

                                    // A restore replay passes a null purchase listener, which
                                    // routes its outcome to the restore listener.
                                    if (purchaseListener != null) {
                                        HiveIAP.getInstance(context).onPurchaseFinish(_result, marketProduct, response, purchaseListener);
                                    } else {
                                        // A restore receives a one-element array, or null when no
                                        // cached product matched.
                                        HiveIAP.getInstance(context).onRestoreFinish(_result, marketProduct == null ? null : new MarketProduct[] {marketProduct}, restoreListener);
                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    logger.e("[HiveIAP] OneStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + e.toString());
                    // Reported through the shared block below with -1011 and the exception text.
                    purchaseResult = new HiveIAPResult(-1011, "[HiveIAP] OneStore purchase Error : " + e.toString());
                }
            } else {
                logger.w("[HiveIAP] OneStore invalid response data");
                // Unparseable store data is reported as -1008 through the shared block below.
                purchaseResult = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() invalid response data");
            }
        }

        // Reports every outcome that did not reach the server call. It clears isPurchasing on the
        // calling thread, where the success path clears it on the main thread.
        if (purchaseResult != null) {
            this.isPurchasing = false;
            if (purchaseListener != null) {
                HiveIAP.getInstance(context).onPurchaseFinish(purchaseResult, null, purchaseListener);
            } else {
                HiveIAP.getInstance(context).onRestoreFinish(purchaseResult, null, restoreListener);
            }
        }
    }
}

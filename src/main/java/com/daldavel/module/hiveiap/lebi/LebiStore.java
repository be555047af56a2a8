/*
 * Connects the in-app purchase module to the Lebi store market. A single lazily created instance
 * loads the store's products through LebiStoreHelper and then serves shop info, balance, purchase
 * and restore requests. initialize must run first, because it creates the helper that the other
 * calls use. A purchase first reads the user's balance; if the price is higher, a charge dialog
 * can open a charge activity, and the balance is re-read on the next resume before the purchase
 * goes ahead. Purchases and restores that reach the helper end in finishPurchaseTransaction, which
 * reports to the gateway and clears the saved pending transaction on success. While the
 * isPurchasing flag is set, new purchases and restores are rejected.
 */
package com.daldavel.module.hiveiap.lebi;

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

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LebiStore extends BaseMarketAPI {
	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");
	/**
	 * Shared instance. getInstance keeps the context and market from its first call and ignores
	 * the arguments of later calls.
	 */
	private static LebiStore mLebiStore = null;

	/**
	 * Created in initialize. balance, purchase, restore and showCharge dereference it, so they
	 * need initialize to have run first.
	 */
	LebiStoreHelper mHelper = null;
	/**
	 * Products from a successful initialize. finishPurchaseTransaction searches them by market pid
	 * to attach the receipt, and shopInfo passes them to the base class.
	 */
	LebiStoreProduct[] lebiStoreProducts;

	boolean isPause = false;
	/**
	 * Set when a purchase or restore starts and cleared when its outcome is reported. While it is
	 * set, purchase and restore fail at once with -1000.
	 */
	boolean isPurchasing = false;

	/**
	 * Non-null only from the time showCharge opens the charge screen until the next resume, which
	 * uses it once to re-read the balance.
	 */
	ShowChargeHandler showChargeHandler = null;

	/**
	 * Built by showCharge with the no-argument Handler constructor, so it binds to the looper of
	 * the thread that calls showCharge.
	 */
	static class ShowChargeHandler extends Handler {
	}

	private LebiStore(Context context, Market market) {
		logger.v("[HiveIAP] create LebiStore");
		// Holding the application context, not the caller's context, keeps this long-lived
		// singleton from retaining an activity.
		this.context = context.getApplicationContext();

		this.market = market;
	}

	/**
	 * Returns the one instance and creates it on the first call only. The check is not
	 * synchronized.
	 */
	public static LebiStore getInstance(Context context, Market market) {
		logger.v("[HiveIAP] LebiStore getInstance");
		if (mLebiStore == null) {
			mLebiStore = new LebiStore(context, market);
		}
		return mLebiStore;
	}

	@Override
	public void initialize(final HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] LebiStore initialize");

		// Posting through this handler delivers the listener result on the main thread, whatever
		// thread the helper calls back on.
		final Handler handler = new Handler(Looper.getMainLooper());

		mHelper = new LebiStoreHelper(context);
		// The server state from ModuleManager sets the helper's staging mode before it
		// initializes.
		mHelper.setStaging(ModuleManager.getInstance().getServerState());
		if(this.market != null) {
			// The market pids are only logged here. The products used later come from the helper's
			// item list.
			for(String pid : market.getMarketPidList()){
				logger.i("[HiveIAP] LebiStore pid : " + pid);
			}
			mHelper.initialize(new LebiStoreHelper.OnLebiStoreInitializeListener() {
				@Override
				public void onLebiStoreInitializeListener(final HiveIAPResult result, final ItemList itemList) {
                    logger.i("[HiveIAP] LebiStore onLebiStoreInitializeListener: " + result + ", itemList: " + itemList);

					// On failure, lebiStoreProducts keeps its previous value, which is null if no
					// initialize has ever succeeded.
					if (result.isFailure()) {
                        logger.w("[HiveIAP] LebiStore initialize failed");
						LebiStore.this.isInitialized = false;
					} else {
                        logger.i("[HiveIAP] LebiStore initialize success");
						lebiStoreProducts  = itemList.getLebiStoreProductList();

						LebiStore.this.isInitialized = true;
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onMarketListener(result, 3);
						}
					});
                }
            });
		} else {
			logger.e("[HiveIAP] LebiStore market data is nothing.");
			LebiStore.this.isInitialized = false;
			// Without market data, the listener is called directly on the caller's thread with
			// -1008.
			listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] LebiStore market data is nothing."), 3);
		}
	}

	@Override
	public void shopInfo(final HiveIAPUser user, String locationCode, final String worldName, final String gameLanguage, final HiveIAPInterface.OnShopInfoListener listener) {
	    logger.v("[HiveIAP] LebiStore shopInfo");

	    // Passes the products loaded by initialize to the shared base-class logic, along with the
	    // caller's arguments.
	    internalShopInfo(logger, "LebiStore", lebiStoreProducts, user, locationCode, worldName, gameLanguage, listener);
	}

	@Override
	public synchronized void purchase(final HiveIAPUser user, final String pid, final HiveIAPInterface.OnPurchaseListener listener) {
        logger.v("[HiveIAP] LebiStore purchase");

		final Handler handler = new Handler(Looper.getMainLooper());

		// The shop list is needed to map the game pid to a market pid and a price, so the purchase
		// fails with -1000 until shop is set.
		if (this.shop == null) {
			logger.w("[HiveIAP] LebiStore purchase error: need shop info");
			HiveIAP.getInstance(this.context).onPurchaseFinish(new HiveIAPResult(-1000, "[HiveIAP] LebiStore purchase error: need shop info"), null, listener);
		} else if(isPurchasing){
            logger.e("[HiveIAP] LebiStore purchase error: now Purchasing!");
            HiveIAP.getInstance(this.context).onPurchaseFinish(new HiveIAPResult(-1000, "[HiveIAP] LebiStore purchase error: now Purchasing!"), null, listener);
        } else {
		    isPurchasing = true;

            // The balance is fetched before anything else. Because balance posts its result to the
            // main looper, this callback and the dialog built in it run on the main thread.
            balance(user, new HiveIAPInterface.OnBalanceListener() {
                @Override
                public void onBalanceListener(HiveIAPResult result, final int balance) {
					double productPrice = 0.0d;
					String marketPid = null;
					// The loop does not break, so if two products share the pid the last one wins.
					// If no product matches, marketPid stays null.
					for(Product product : LebiStore.this.shop.getProductList()){
						if (TextUtils.equals(pid, product.getPid())) {
							marketPid = product.getMarketPid();
							productPrice = product.getPrice();
                        }
                    }

					logger.i("[HiveIAP] LebiStore purchase marketPid: " + marketPid);
                    // No helper call will follow here, so this branch must report -1001 and
                    // release isPurchasing itself.
                    if (TextUtils.isEmpty(marketPid)) {
                        logger.w("[HiveIAP] LebiStore purchase error: need shop info for market pid: " + marketPid);
                        HiveIAP.getInstance(LebiStore.this.context).onPurchaseFinish(new HiveIAPResult(-1001, "[HiveIAP] LebiStore purchase error: need shop info for market pid"), null, listener);
						LebiStore.this.isPurchasing = false;
                    } else {
						final String finalMarketPid = marketPid;

						logger.i("[HiveIAP] LebiStore purchase - productPrice : " + productPrice + ", balance : " + balance);
						// Example: a price of 1200 with a balance of 1000 opens the charge dialog,
						// while a price of 1000 with a balance of 1000 buys directly. A failed
						// balance query arrives as 0, so any positive price leads to the dialog.
						if (productPrice > balance) {
							LebiChargeDialog lebiChargePopup = new LebiChargeDialog(
									LebiStore.this.context,
									balance,
									new LebiChargeDialog.LebiChargeDialogListener() {
										@Override
										public void onCharge() {
											// The charge screen opens, and on resume the refreshed
											// balance arrives here. The purchase then goes ahead
											// with the saved market pid, without comparing the new
											// balance to the price.
											LebiStore.this.showCharge(user, getGameLanguage(), new HiveIAPInterface.OnBalanceListener() {
												@Override
												public void onBalanceListener(final HiveIAPResult result, final int balance) {
													LebiStore.this.mHelper.purchase(user, pid, finalMarketPid, new LebiStoreHelper.OnLebiStorePurchaseListener() {
														@Override
														public void onLebiStorePurchaseListener(final HiveIAPResult result, final String pid, final String marketPid, final PurchaseInfo purchaseInfo) {
															handler.post(new Runnable() {
																@Override
																public void run() {
																	LebiStore.this.finishPurchaseTransaction(result, user, pid, marketPid, purchaseInfo, listener, null);
																}
															});
														}
													});
												}
											});
										}

										@Override
										public void onCancel() {
											// Cancelling the dialog ends the transaction with
											// -1006 and releases the purchasing flag.
											logger.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.");
											HiveIAP.getInstance(LebiStore.this.context).onPurchaseFinish(new HiveIAPResult(-1006, "[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."), null, listener);
											LebiStore.this.isPurchasing = false;
										}
									}
							);
							// Showing the dialog is posted to the main looper, so it runs after
							// the current balance callback returns.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									lebiChargePopup.show();
								}
							});
						} else {
							// With enough balance, the helper's purchase result is posted to the
							// main thread and finished with the purchase listener and no restore
							// listener.
							LebiStore.this.mHelper.purchase(user, pid, marketPid, new LebiStoreHelper.OnLebiStorePurchaseListener() {
								@Override
								public void onLebiStorePurchaseListener(final HiveIAPResult result, final String pid, final String marketPid, final PurchaseInfo purchaseInfo) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											LebiStore.this.finishPurchaseTransaction(result, user, pid, marketPid, purchaseInfo, listener, null);
										}
									});
								}
							});
						}
					}
                }
            });
		}
	}

	@Override
	public void restore(final HiveIAPUser user, final HiveIAPInterface.OnRestoreListener listener) {
        logger.v("[HiveIAP] LebiStore restore");

		final Handler handler = new Handler(Looper.getMainLooper());

		// A restore is refused while a purchase or another restore holds isPurchasing.
		if(isPurchasing){
            logger.e("[HiveIAP] LebiStore restore error: now Purchasing!");
            HiveIAP.getInstance(this.context).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] LebiStore restore error: now Purchasing!"), null, listener);
        }else{
            // Reloads the stored properties so that the pending-transaction keys below reflect
            // what the last purchase saved.
            HiveIAPProperties.getInstance(this.context).loadProperties();
            String purchaseTransaction = HiveIAPProperties.getInstance(this.context).getProperty("purchase_transaction");

            // An empty value or the none marker means nothing is pending. This is reported with
            // code 10 as not owned.
            if (TextUtils.isEmpty(purchaseTransaction) || TextUtils.equals(purchaseTransaction, "purchase_transaction_none")) {
                logger.i("[HiveIAP] LebiStore restore transaction is nothing");
                HiveIAP.getInstance(this.context).onRestoreFinish(new HiveIAPResult(10, "[HiveIAP] restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener);
            } else {
                // A pending transaction that belongs to another market is left stored and is
                // reported as -1000.
                if (!TextUtils.equals(purchaseTransaction, HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI)) {
                    logger.w("[HiveIAP] LebiStore restore transaction other market: " + purchaseTransaction);
					HiveIAP.getInstance(this.context).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] restore transaction other market: " + purchaseTransaction), null, listener);
                } else {
                    logger.i("[HiveIAP] LebiStore request verify order");

                    // The flag is set before the trade number is parsed, so the parse error path
                    // below has to clear it again.
                    isPurchasing = true;
                    final String pid = HiveIAPProperties.getInstance(this.context).getProperty("purchase_transaction_game_pid");
                    final String lebiTradeno = HiveIAPProperties.getInstance(this.context).getProperty("purchase_transaction_lebi_tradeno");

					long tradeno;
					try{
						// A stored trade number that is not a decimal long fails here. That clears
						// all three transaction keys, so the next restore reports not owned.
						tradeno = Long.parseLong(lebiTradeno);
					} catch (NumberFormatException e) {
						logger.w("[HiveIAP] LebiStore PURCHASE_TRANSACTION_LEBI_TRADENO error");
						HiveIAPProperties.getInstance(this.context).setProperty("purchase_transaction", "purchase_transaction_none");
                        HiveIAPProperties.getInstance(this.context).setProperty("purchase_transaction_game_pid", "");
                        HiveIAPProperties.getInstance(this.context).setProperty("purchase_transaction_lebi_tradeno", "");
                        HiveIAPProperties.getInstance(this.context).storeProperties();
                        isPurchasing = false;
                        HiveIAP.getInstance(this.context).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] LebiStore PURCHASE_TRANSACTION_LEBI_TRADENO error"), null, listener);
                        return;
					}

                    // The helper checks the stored trade number. Its result goes through the same
                    // finish path as a purchase, but only the restore listener is passed, so the
                    // outcome goes to onRestoreFinish.
                    mHelper.verifyOrder(user, tradeno, new LebiStoreHelper.OnLebiStoreVerifyOrderListener() {
                        @Override
                        public void onLebiStoreVerifyOrderListener(final HiveIAPResult result, final PurchaseInfo purchaseInfo) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The verified order's bill item id is the market pid the
                                    // success lookup matches.
                                    LebiStore.this.finishPurchaseTransaction(result, user, pid, purchaseInfo == null ? null : purchaseInfo.getBillItemId(), purchaseInfo, null, listener);
                                }
                            });
                        }
                    });
                }
            }
        }
	}

	@Override
	public void balance(final HiveIAPUser user, final HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] LebiStore balance");

		final Handler handler = new Handler(Looper.getMainLooper());

		// lebiBalance is read only when the result succeeds. A failed query reports a balance of 0
		// on the main thread.
		mHelper.balance(user, new LebiStoreHelper.OnLebiStoreBalanceListener() {
			@Override
			public void onLebiStoreBalanceListener(final HiveIAPResult result, final LebiBalance lebiBalance) {
				handler.post(
						new Runnable() {
							@Override
							public void run() {
								listener.onBalanceListener(result, result.isSuccess() ? lebiBalance.getTotal() : 0);
							}
						}
				);
			}
		});
	}

	@Override
	public void badge(final HiveIAPUser user, final String locationCode, final String worldName, final String gameLanguage, HiveIAPInterface.OnBadgeListener listener) {
		logger.v("[HiveIAP] LebiStore badge");

		// Delegates to the base class with this market's logger and name.
		internalBadge(logger, "LebiStore", user, locationCode, worldName, gameLanguage, listener);
	}

	@Override
	public void showPayment(final String gameLanguage, final HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] LebiStore showPayment");
        logger.w("[HiveIAP] LebiStore showPayment not supported api");
		// This market does not support this call, so the listener is called at once on the
		// caller's thread with -1005.
		listener.onMarketListener(
				new HiveIAPResult(
						-1005,
						"[HiveIAP] LebiStore showPayment not supported api"
				),
				0
		);
	}

	@Override
	public void showCharge(final HiveIAPUser user, final String gameLanguage, final HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] LebiStore showCharge");

		// Collects the user's session identifiers and the app and device ids into the body posted
		// to the charge page.
		String uid = user.getUid();
		String uidSessionKey = user.getUidSessionkey();
		String vid = user.getVid();
		String sessionKey = user.getVidSessionkey();
		String appId = ModuleManager.getDatas(context).getAppID();
		String did = ModuleManager.getDatas(context).getDID();

		Map<String, String> body = new HashMap<>();
		// Null or empty values are replaced by empty strings, while appid is put exactly as
		// returned.
		body.put("uid", (uid == null || TextUtils.isEmpty(uid)) ? "" : uid);
		body.put("sessionKey_hive", (uidSessionKey == null || TextUtils.isEmpty(uidSessionKey)) ? "" : uidSessionKey);
		body.put("vid", (vid == null || TextUtils.isEmpty(vid)) ? "" : vid);
		body.put("sessionKey_lc", (sessionKey == null || TextUtils.isEmpty(sessionKey)) ? "" : sessionKey);
		body.put("appid", appId);
		body.put("did", (did == null || TextUtils.isEmpty(did)) ? "" : did);

		// Joins the entries as key=value pairs separated by '&', in HashMap iteration order, with
		// the values appended unencoded. For example, uid a and did b give uid=a&did=b or the
		// reverse order.
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = body.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			sb.append(entry.getKey());
			sb.append('=').append(entry.getValue());
			if(iterator.hasNext()) {
				sb.append('&');
			}
		}
		final String strBody = sb.toString();

		// Replacing any earlier handler means only the latest showCharge gets a balance refresh on
		// resume.
		this.showChargeHandler = new ShowChargeHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0, sent by resume, re-reads the balance for this listener. It then
				// clears the handler, so later resumes send nothing.
				if (msg.what == 0) {
					LebiStore.this.balance(user, listener);

					LebiStore.this.showChargeHandler = null;
				}

				super.handleMessage(msg);
			}
		};

		// The charge page runs in HiveIAPActivity. NEW_TASK is required because the activity is
		// started from the application context.
		Intent lebiStoreActivityIntent = new Intent(context, HiveIAPActivity.class);
		lebiStoreActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		lebiStoreActivityIntent.setAction(Constants.Action.ACTIVITY_ACTION_NAME.LEBISTORE_ACTION.getValue());
		lebiStoreActivityIntent.putExtra("show_charge_url", mHelper.getChargeUrl());
		lebiStoreActivityIntent.putExtra("show_charge_body_data", strBody);
		context.startActivity(lebiStoreActivityIntent);
	}

	@Override
	public void resume() {
        logger.v("[HiveIAP] LebiStore resume");
		super.resume();
        isPause = false;

		// When the app comes back from the charge activity, this sends the one-shot balance
		// refresh that showCharge set up.
		if (this.showChargeHandler != null) {
			this.showChargeHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void pause() {
        logger.v("[HiveIAP] LebiStore pause");
		isPause = true;
		super.pause();
	}

	@Override
	public void destroy() {
		logger.v("[HiveIAP] LebiStore destroy");
        // Resets the state flags. mLebiStore is not cleared, so getInstance returns this same
        // object afterwards.
        isInitialized = false;
        isPurchasing = false;
		super.destroy();
	}

	/**
	 * Reports a finished market purchase or restore to the gateway, then to one of the two
	 * listeners, chosen by whether purchaseListener is non-null.
	 */
	private void finishPurchaseTransaction(HiveIAPResult responseResult, final HiveIAPUser user, final String pid, final String marketPid, final PurchaseInfo purchaseInfo, final HiveIAPInterface.OnPurchaseListener purchaseListener, final HiveIAPInterface.OnRestoreListener restoreListener) {
        logger.d("[HiveIAP] LebiStore finish purchase transaction: " + responseResult);

        // Just Log the Fail Log
        HiveIAPResult rtnResult = null;
        if (responseResult.isFailure()) {
			rtnResult = responseResult;

            // Failure path: sends a fail log with no receipt and status 0, and reports without
            // waiting for the gateway's reply.
            JSONObject objPurchaseData = new JSONObject();
            try {
                objPurchaseData.put("receipt", JSONObject.NULL);
                objPurchaseData.put("pid", pid);
                objPurchaseData.put("market_pid", marketPid);
                objPurchaseData.put("market_purchase_status", 0);
                objPurchaseData.put("market_fail_msg", responseResult.getResultMsg());

                HiveIAPNetwork.requestNetworkTask(context, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, objPurchaseData, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API cmd, HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
                    }
                });
            } catch (JSONException e) {
                logger.w("[HiveIAP] LebiStore REQUEST_PURCHASE(Fail log) error: " + e.toString());
            }
        } else {
			// Success path: builds the receipt from the helper's purchase info, which is
			// dereferenced here.
			JSONObject objPurchaseData = new JSONObject();
            try {
                JSONObject purchaseReceipt = new JSONObject();
                purchaseReceipt.put("uid", purchaseInfo.getUid());
                purchaseReceipt.put("vid", purchaseInfo.getVid());
                purchaseReceipt.put("tradeno", purchaseInfo.getTradeNo());
				// An empty bill item id is sent as JSON null, both here and in market_pid.
				purchaseReceipt.put("billitemid", TextUtils.isEmpty(purchaseInfo.getBillItemId()) ? JSONObject.NULL : purchaseInfo.getBillItemId());

                objPurchaseData.put("receipt", purchaseReceipt);
                objPurchaseData.put("pid", pid);
                objPurchaseData.put("market_pid", TextUtils.isEmpty(purchaseInfo.getBillItemId()) ? JSONObject.NULL : purchaseInfo.getBillItemId());
                objPurchaseData.put("market_purchase_status", 1);

                HiveIAPNetwork.requestNetworkTask(context, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, objPurchaseData, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API cmd, HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);

                        HiveIAPResult rtnResult;
                        MarketProduct marketProduct = null;
                        if (response == null) {
                            logger.w("[HiveIAP] LebiStore purchase onRequestNetworkTaskListener response null");

                            rtnResult = new HiveIAPResult(-1011, "[HiveIAP] LebiStore purchase response error");
                        } else {
                            if (response.isSuccess()) {
                                if (response instanceof HiveIAPNetwork.ResponsePurchase) {
                                    logger.d("[HiveIAP] LebiStore purchase REQUEST_PURCHASE was successful. " + response.mResult);

                                    // The gateway accepted the purchase, so the
                                    // pending-transaction keys are cleared and a later restore
                                    // reports not owned.
                                    HiveIAPProperties.getInstance(LebiStore.this.context).loadProperties();
                                    HiveIAPProperties.getInstance(LebiStore.this.context).setProperty("purchase_transaction", "purchase_transaction_none");
                                    HiveIAPProperties.getInstance(LebiStore.this.context).setProperty("purchase_transaction_game_pid", "");
									HiveIAPProperties.getInstance(LebiStore.this.context).setProperty("purchase_transaction_lebi_tradeno", "");
                                    HiveIAPProperties.getInstance(LebiStore.this.context).storeProperties();

									rtnResult = new HiveIAPResult(0, "[HiveIAP] LebiStore purchase successful");
                                } else {
                                    logger.w("[HiveIAP] LebiStore REQUEST_PURCHASE ResponsePurchase instance error");

                                    rtnResult = new HiveIAPResult(-1011, "[HiveIAP] LebiStore ResponsePurchase instance error");
                                }
                            } else {
                                logger.w("[HiveIAP] LebiStore REQUEST_PURCHASE error: " + response.mResult);

								rtnResult = response.mResult;
                            }

							// On success only, the loaded product whose market pid matches gets
							// the receipt JSON. If none matches, the listener receives no product.
							if (rtnResult.isSuccess()) {
								for (LebiStoreProduct lebiStoreProduct : lebiStoreProducts) {
									if (TextUtils.equals(marketPid, lebiStoreProduct.getMarketPid())) {
										marketProduct = lebiStoreProduct;
										marketProduct.setReceipt(purchaseReceipt.toString());

										break;
									}
								}
							}
                        }
						// The flag is released before the listener runs, so the listener can start
						// another purchase or restore.
						LebiStore.this.isPurchasing = false;
						if (purchaseListener != null) {
							HiveIAP.getInstance(LebiStore.this.context).onPurchaseFinish(rtnResult, marketProduct, response, purchaseListener);
						} else {
							// A restore receives a one-element array, or null when no product
							// matched.
							HiveIAP.getInstance(LebiStore.this.context).onRestoreFinish(rtnResult, marketProduct == null ? null : new MarketProduct[]{marketProduct}, restoreListener);
						}
                    }
                });
            } catch (JSONException e) {
                logger.e("[HiveIAP] LebiStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + e.toString());
				rtnResult = new HiveIAPResult(-1011, "[HiveIAP] LebiStore purchase Error : " + e.toString());
            }
        }

		// Reached only when the gateway callback will not report. The listener gets the market's
		// responseResult and no product.
		if (rtnResult != null) {
			this.isPurchasing = false;
			if (purchaseListener != null) {
				HiveIAP.getInstance(this.context).onPurchaseFinish(responseResult, null, purchaseListener);
			} else {
				HiveIAP.getInstance(this.context).onRestoreFinish(responseResult, null, restoreListener);
			}
		}
    }
}

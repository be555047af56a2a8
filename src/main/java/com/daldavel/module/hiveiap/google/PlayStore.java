/*
 * Connects the in-app purchase module to the Play Store billing helper. One shared instance loads
 * store product details, launches purchases through a separate activity, and restores and consumes
 * owned purchases. Outcomes are reported to listeners, mostly through HiveIAP. initialize must
 * succeed first: it creates the helper, registers a receiver for purchase-update broadcasts and
 * fills playStoreProducts, which purchase and restore search later. A purchase is handed to
 * HiveIAPActivity, and its result comes back through the listener that
 * getOnPurchaseFinishedListener exposes. finishPurchaseTransaction then sends the receipt to the
 * server and consumes only after a success response. The shared flags isPurchasing and isPause
 * keep transactions from overlapping and hold results and broadcasts while paused until resume
 * releases them.
 */
package com.daldavel.module.hiveiap.google;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends BaseMarketAPI {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	/**
	 * Singleton holder set by the public getInstance; the protected getInstance returns it
	 * unchanged, null if that has not run yet.
	 */
	private static PlayStore mPlayStore = null;

	/**
	 * Created in initialize and disposed and nulled in destroy; the setup callback checks it for
	 * null to detect a destroy that happened while setup was pending.
	 */
	PlayStoreHelper mHelper = null;
	/**
	 * One entry per market pid, in the same order as market.getMarketPidList(); stays null until
	 * an inventory query in initialize succeeds.
	 */
	PlayStoreProduct[] playStoreProducts;

	/**
	 * Set to the last broadcast received; the listener and resume only read it while forwarding.
	 */
	PlayStoreBroadcastReceiver mBroadcastReceiver = null;
	/**
	 * True between pause and resume; while set, broadcasts and purchase results are held instead
	 * of delivered.
	 */
	boolean isPause = false;
	/**
	 * Guards against overlapping purchase and restore flows; each exit path of those flows clears
	 * it before reporting.
	 */
	boolean isPurchasing = false;
	/**
	 * Keys of the developer payload JSON that purchase builds and passes to the purchase activity.
	 */
	static protected final String JSONTOKEN_PID = "pid";
	static protected final String JSONTOKEN_VID = "vid";
	static protected final String JSONTOKEN_UID = "uid";
	static protected final String JSONTOKEN_MARKET_CURRENCY = "market_currency";
	static protected final String JSONTOKEN_MARKET_PRICE = "market_price";
	static protected final String JSONTOKEN_GAME_CURRENCY = "game_currency";
	static protected final String JSONTOKEN_GAME_PRICE = "game_price";

	/**
	 * Created only when a purchase result arrives while paused; resume sends it message 0 once and
	 * then drops it.
	 */
	PurchaseHandler purchaseHandler = null;
	OnPlayStorePurchaseFinishedListener internalOnPlayStorePurchaseFinishedListener = null;
	/**
	 * Together with savedPurchaseUpdatedIntent, holds a broadcast that arrived while paused so
	 * resume can forward it; a later broadcast overwrites the earlier one, so only the last is
	 * replayed.
	 */
	boolean isPurchaseUpdated = false;
	Intent savedPurchaseUpdatedIntent = null;

	/**
	 * Callback for the end of a purchase flow; purchase installs an implementation, and
	 * getOnPurchaseFinishedListener hands it out to whatever finishes the flow.
	 */
	public interface OnPlayStorePurchaseFinishedListener {
		void onPurchaseFinishedListener(HiveIAPResult result, String pid, String marketPid, Purchase info);
	}

	/**
	 * Only anonymous subclasses overriding handleMessage are created, inside purchase; the
	 * no-argument Handler constructor binds each one to the looper of the thread that builds it.
	 */
	static class PurchaseHandler extends Handler {

	}

	/**
	 * The application context is kept so the long-lived singleton never holds an Activity that was
	 * passed in.
	 */
	private PlayStore(Context context, Market market) {
		logger.v("[HiveIAP] create PlayStore");
		this.context = context.getApplicationContext();
		this.market = market;
	}

	/**
	 * Creates the instance lazily; later calls return the same object and ignore their arguments,
	 * so a second call with a different Market still returns the first instance.
	 */
	public static PlayStore getInstance(Context context, Market market) {
		logger.v("[HiveIAP] PlayStore getInstance");
		if (mPlayStore == null) {
			mPlayStore = new PlayStore(context, market);
		}
		return mPlayStore;
	}

	protected static PlayStore getInstance() {
		logger.v("[HiveIAP] PlayStore getProtectedInstance");
		return mPlayStore;
	}

	// NOTE : PlayStore의 initialize는 Callback주기 위해서 mBroadcastReceiver를 등록 및 구현해야 한다.
	// NOTE : 만일 상품 설정이 되어 있지 않다면 isInitialized 값이 false가 된다.
	@Override
	public void initialize(final HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] PlayStore initialize");
		// A new helper is created on every call, even when the pid check below fails and returns
		// early.
		mHelper = new PlayStoreHelper(context);

		// With no market or an empty pid list, setup never starts; the listener gets -1008 at
		// once. Every listener call in this method passes 2 as its second argument.
		if (market == null || market.getMarketPidList().length <= 0) {
			logger.e("[HiveIAP] PlayStore pids is nothing.");
			isInitialized = false;
			listener.onMarketListener(new HiveIAPResult(
					-1008,
					"[HiveIAP] PlayStore pids is nothing"),
					2);
			return;
		}

		for (String pid : market.getMarketPidList()) {
			logger.i("[HiveIAP] PlayStore pid : " + pid);
		}

		// Builds playStoreProducts in pid order. A pid with store details gets a product built
		// from those details; otherwise a placeholder is built from the pid alone. For example,
		// pids [a, b] with details only for a give [product from a's details, placeholder for b].
		final PlayStoreHelper.QueryInventoryFinishedListener mGotInventoryForItemListListener = new PlayStoreHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(PlayStoreResult result,
					Inventory inventory) {
				logger.i("[HiveIAP] PlayStore Query inventory for Itemlist finished.");

				// A failed query leaves playStoreProducts untouched and reports -1000.
				if (result.isFailure()) {
					logger.w("[HiveIAP] PlayStore Inventory Error : Failed to query inventory: "
							+ result);
					// failed
					isInitialized = false;
					listener.onMarketListener(
							new HiveIAPResult(-1000,
									"[HiveIAP] PlayStore Inventory Error : Failed to query inventory: "
											+ result),
							2);
					return;
				}

				logger.i("[HiveIAP] PlayStore Query inventory was successful.");
				// Any exception while building the array is caught and reported as -1000, so the
				// listener is always called on this path.
				try {
					if (market.getMarketPidList() != null) {
						playStoreProducts = new PlayStoreProduct[market
								.getMarketPidList().length];
						for (int i = 0; i < market.getMarketPidList().length; i++) {
							if (inventory.hasDetails(market.getMarketPidList()[i])) {
								SkuDetails skuDetails = inventory
										.getSkuDetails(market.getMarketPidList()[i]);
								playStoreProducts[i] = new PlayStoreProduct(
										skuDetails);
							} else {
								playStoreProducts[i] = new PlayStoreProduct(
										market.getMarketPidList()[i]);
							}
							logger.i("[HiveIAP] PlayStore playStoreProducts["
									+ i + "]: " + playStoreProducts[i].toString());
						}
					} else {
						logger.w("[HiveIAP] PlayStore Inventory Error, itemListData is nothing");
						isInitialized = false;
						listener.onMarketListener(
								new HiveIAPResult(
										-1000,
										"[HiveIAP] PlayStore Inventory Error, itemListData is nothing"),
								2);
						return;
					}
					logger.d("[HiveIAP] PlayStore Query inventory was successful. HIVEIAP_RESULT_OK");
					// isInitialized becomes true only after every pid has an entry, which is why a
					// second initialize can skip the query.
					isInitialized = true;
					listener.onMarketListener(
							new HiveIAPResult(
									0,
									"[HiveIAP] PlayStore success"),
							2);
					return;
				} catch (Exception e) {
					logger.w("[HiveIAP] PlayStore Inventory Error, itemListData Exception: "
							+ e.toString());
					// failed
					isInitialized = false;
					listener.onMarketListener(
							new HiveIAPResult(-1000,
									"[HiveIAP] PlayStore Inventory Error, itemListData Exception: "
											+ e.toString()),
							2);
				}
			}
		};

		logger.i("[HiveIAP] PlayStore starting setup");

		// Receiver registration and helper setup are posted to the main looper, so initialize
		// returns before the listener is called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Each broadcast is recorded first; it is forwarded to HiveIAP's listener at once
				// only when not paused, and otherwise stays saved for resume.
				mBroadcastReceiver = new PlayStoreBroadcastReceiver(
						new PlayStoreBroadcastReceiver.GooglePlayBroadcastListener() {
							@Override
							public void receivedBroadcast(Context context,
									Intent intent) {
								logger.i("[HiveIAP] PlayStore receivedBroadcast: "
										+ intent.toString());

								isPurchaseUpdated = true;
								savedPurchaseUpdatedIntent = intent;

								if (isPause == false) {
									logger.i("[HiveIAP] PlayStore savedPurchaseUpdatedIntent : "
											+ savedPurchaseUpdatedIntent
													.toString());

									PlayStoreBroadcastReceiver.GooglePlayBroadcastListener googleListener = HiveIAP
											.getGooglePlayBroadcastListener();
									if (googleListener != null) {
										googleListener.receivedBroadcast(
												context,
												savedPurchaseUpdatedIntent);
									}

									// Cleared after forwarding so resume does not deliver the same
									// broadcast a second time.
									isPurchaseUpdated = false;
									savedPurchaseUpdatedIntent = null;
								}
							}
						});
				// destroy unregisters this receiver, also on the main looper.
				IntentFilter broadcastFilter = new IntentFilter(
						"com.android.vending.billing.PURCHASES_UPDATED");
				context.registerReceiver(mBroadcastReceiver, broadcastFilter);
				// Start setup. This is asynchronous and the specified listener
				// will be called
				// once setup completes.
				try {
					// startSetup reports through its callback; an exception thrown synchronously
					// lands in the catch below and is reported as -1005.
					mHelper.startSetup(new PlayStoreHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(PlayStoreResult result) {
							logger.i("[HiveIAP] PlayStore setup finished");

							// A failed setup stops here without querying, leaving
							// playStoreProducts as it was.
							if (!result.isSuccess()) {
								// Oh noes, there was a problem.
								logger.w("[HiveIAP] PlayStore Setting Error : Problem setting up in-app billing: "
										+ result);
								isInitialized = false;
								listener.onMarketListener(
										new HiveIAPResult(
												-1000,
												"[HiveIAP] PlayStore Start Setup Error"),
										2);
								return;
							}

							// Have we been disposed of in the meantime? If so,
							// quit.
							if (mHelper == null) {
								logger.i("[HiveIAP] PlayStore helper been disposed.");
								isInitialized = false;
								listener.onMarketListener(
										new HiveIAPResult(
												-1000,
												"[HiveIAP] PlayStore helper been disposed"),
										2);
								return;
							}

							// When an earlier call already completed the query, the query is
							// skipped and success is reported with the existing products.
							if (!isInitialized) {
								// IAB is fully set up. Now, let's get an
								// inventory of stuff we own.
								List<String> skus = new ArrayList<String>();
								// The query asks for exactly the configured pids, which keeps the
								// index match with playStoreProducts built in the inventory
								// listener.
								if (market.getMarketPidList() != null) {
									for (String pid : market
											.getMarketPidList()) {
										skus.add(pid);
									}
									mHelper.queryInventoryAsync(true, skus,
											mGotInventoryForItemListListener);
								} else {
									mHelper.queryInventoryAsync(mGotInventoryForItemListListener);
								}
								logger.i("[HiveIAP] PlayStore Setup successful. Querying inventory.");
							} else {
								logger.i("[HiveIAP] PlayStore was isInitialized, skip.");
								isInitialized = true;
								listener.onMarketListener(
										new HiveIAPResult(
												0,
												"[HiveIAP] PlayStore success (skip)"),
										2);
							}
						}
					});
				} catch (Exception e) {
					// Reached only for exceptions thrown while starting setup, not for failures
					// reported later through the callback.
					logger.w("[HiveIAP] PlayStore Setting Error : "
							+ e.toString());
					isInitialized = false;
					listener.onMarketListener(
							new HiveIAPResult(
									-1005,
									"PlayStore Start Setup Error: Billing service unavailable on device."),
							2);
				}
			}
		});
	}

	@Override
	public void shopInfo(final HiveIAPUser user, final String locationCode,
			final String worldName, final String gameLanguage,
			final HiveIAPInterface.OnShopInfoListener listener) {
		logger.v("[HiveIAP] PlayStore shopInfo");

		// Delegates to the shared base implementation with this store's products, which are null
		// if no inventory query has succeeded.
		internalShopInfo(logger, "PlayStore", playStoreProducts, user,
				locationCode, worldName, gameLanguage, listener);
	}

	/**
	 * Synchronized so two concurrent callers cannot both pass the isPurchasing check before it is
	 * set.
	 */
	@Override
	public synchronized void purchase(final HiveIAPUser user, final String pid,
			final HiveIAPInterface.OnPurchaseListener listener) {
		logger.v("[HiveIAP] PlayStore purchase");

		// Captured by the finished listener so finishPurchaseTransaction always runs on the main
		// thread, whichever thread delivers the result.
		final Handler handler = new Handler(Looper.getMainLooper());

		// shop is inherited state holding the game product list; without it the game pid cannot be
		// mapped to a market pid.
		if (shop == null) {
			logger.w("[HiveIAP] PlayStore purchase error: need shop info");
			HiveIAP.getInstance(context).onPurchaseFinish(
					new HiveIAPResult(-1000,
							"[HiveIAP] PlayStore purchase error: need shop info"),
					null, listener);
			return;
		}

		// A second purchase while one is in flight fails with -1000 and leaves the running flow
		// untouched.
		if (isPurchasing) {
			logger.e("[HiveIAP] PlayStore purchase error: now Purchasing!");
			HiveIAP.getInstance(context).onPurchaseFinish(
					new HiveIAPResult(-1000,
							"[HiveIAP] PlayStore purchase error: now Purchasing!"),
					null, listener);
			return;
		}

		// Two lookups: game pid to Product in shop, then that product's market pid to the
		// PlayStoreProduct whose product id matches. For example, pid p1 maps to a Product with
		// market pid m1, then to the store entry with product id m1.
		Product product = null;
		PlayStoreProduct pProduct = null;
		String marketPid = null;
		for (Product p : shop.getProductList()) {
			if (TextUtils.equals(pid, p.getPid())) {
				product = p;
				break;
			}
		}
		if (product != null) {
			marketPid = product.getMarketPid();
			logger.i("[HiveIAP] PlayStore purchase marketPid: " + marketPid);
			for (PlayStoreProduct p : playStoreProducts) {
				if (TextUtils.equals(marketPid, p.getProductId())) {
					pProduct = p;
					break;
				}
			}
		}

		// Any broken link in that chain, including an empty market pid, fails with -1001 before
		// isPurchasing is set.
		if (TextUtils.isEmpty(marketPid) || product == null || pProduct == null) {
			logger.w("[HiveIAP] PlayStore purchase error: need shop info for market pid: "
					+ marketPid);
			HiveIAP.getInstance(context).onPurchaseFinish(
					new HiveIAPResult(
							-1001,
							"[HiveIAP] PlayStore purchase error: need shop info for market pid"),
					null, listener);
			return;
		}

		logger.i("[HiveIAP] PlayStore Purchasing");
		// Set only after validation, so the early returns above never leave the flag stuck.
		isPurchasing = true;

		// Replaced on every validated purchase. If a result arrives while paused, delivery is
		// deferred to a handler that resume triggers; otherwise it is posted straight to the main
		// looper.
		internalOnPlayStorePurchaseFinishedListener = new OnPlayStorePurchaseFinishedListener() {
			@Override
			public void onPurchaseFinishedListener(
					final HiveIAPResult result,
					final String pid, final String marketPid, final Purchase info) {

				if (isPause == true) {
					purchaseHandler = new PurchaseHandler() {
						@Override
						public void handleMessage(Message msg) {
							// 0 is the only message resume sends; any other message is ignored
							// apart from the base handling.
							if (msg.what == 0) {
								handler.post(new Runnable() {
									public void run() {
										finishPurchaseTransaction(result, user,
												pid, marketPid, info, listener);
									}
								});
							}
							super.handleMessage(msg);
						}
					};
				} else {
					handler.post(new Runnable() {
						public void run() {
							finishPurchaseTransaction(result, user, pid,
									marketPid, info, listener);
						}
					});
				}
			}
		};

		// Empty vid or uid become JSON null rather than empty strings. Market price and currency
		// come from the store entry, and game price and currency from the shop product. An
		// exception is only logged, and the purchase continues with whatever fields were added.
		JSONObject developerPayload = new JSONObject();
		try {
			developerPayload.put(JSONTOKEN_PID, pid);
			developerPayload.put(
					JSONTOKEN_VID,
					TextUtils.isEmpty(user.getVid()) ? JSONObject.NULL : user
							.getVid());
			developerPayload.put(
					JSONTOKEN_UID,
					TextUtils.isEmpty(user.getUid()) ? JSONObject.NULL : user
							.getUid());

			developerPayload.put(JSONTOKEN_MARKET_CURRENCY,
					pProduct.getPriceCurrencyCode());
			developerPayload.put(JSONTOKEN_MARKET_PRICE,
					pProduct.getPriceAmountMicros());
			developerPayload.put(JSONTOKEN_GAME_CURRENCY,
					product.getCurrency());
			developerPayload.put(JSONTOKEN_GAME_PRICE, product.getPrice());
		} catch (Exception e) {
			logger.w("[HiveIAP] PlayStore developer payload exception: "
					+ e.toString());
		}
		logger.i("[HiveIAP] PlayStore developer payload "
				+ developerPayload.toString());

		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(context, HiveIAPActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Constants.Action.ACTIVITY_ACTION_NAME.PLAYSTORE_ACTION
				.getValue());
		// The payload is passed as a JSON string alongside the game and market pids.
		intent.putExtra("hiveiap_pid", pid);
		intent.putExtra("hiveiap_marketPid", marketPid);
		intent.putExtra("hiveiap_developer_payload",
				developerPayload.toString());

		// Returns right after launching; the outcome arrives later through
		// internalOnPlayStorePurchaseFinishedListener.
		context.startActivity(intent);
	}

	@Override
	public void restore(final HiveIAPUser user,
			final HiveIAPInterface.OnRestoreListener listener) {
		logger.v("[HiveIAP] PlayStore restore");

		// Shares the isPurchasing flag with purchase, so a restore and a purchase cannot run at
		// once. The flag is set here and cleared on each exit path below.
		if (isPurchasing) {
			logger.e("[HiveIAP] PlayStore restore error: now Purchasing!");
			HiveIAP.getInstance(context).onRestoreFinish(
					new HiveIAPResult(-1000,
							"[HiveIAP] PlayStore restore error: now Purchasing!"),
					null, listener);
			return;
		} else
			isPurchasing = true;

		// Runs after the verified purchases are consumed. It pairs purchases[i] with results[i]
		// and stops at the first failure, so results [ok, fail, ok] return only the first product.
		final PlayStoreHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new PlayStoreHelper.OnConsumeMultiFinishedListener() {

			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases,
					List<PlayStoreResult> results) {
				logger.d("[HiveIAP] PlayStore Multi Consumption finished. Purchases: "
						+ purchases + ", results: " + results);

				logger.i("[HiveIAP] PlayStore Restore End consumption flow.");
				// Overwrites the stored transaction keys with the none value and an empty game
				// pid, as finishPurchaseTransaction does after a successful server response.
				HiveIAPProperties prop = HiveIAPProperties.getInstance(context);
				prop.loadProperties();
				prop.setProperty(
						"purchase_transaction",
						"purchase_transaction_none");
				prop.setProperty(
						"purchase_transaction_game_pid",
						"");
				prop.storeProperties();

				List<MarketProduct> mProducts = new ArrayList<MarketProduct>();
				for (int i = 0; i < purchases.size(); i++) {
					if (results.get(i).isFailure()) {
						break;
					} else {
						// consumption was successful
						for (PlayStoreProduct p : playStoreProducts) {
							// Matched by market pid. The receipt is written onto the shared store
							// entry, so a later restore or purchase of the same item overwrites
							// it.
							if (TextUtils.equals(purchases.get(i).getSku(),
									p.getMarketPid())) {
								p.setReceipt(purchases.get(i).getOriginalJson());
								mProducts.add(p);
								break;
							}
						}
					}
				}

				isPurchasing = false;
				logger.i("[HiveIAP] PlayStore restore success: "
						+ purchases.size());
				// The message counts the products returned, which can be fewer than the purchases
				// logged just above.
				HiveIAP.getInstance(context).onRestoreFinish(
						new HiveIAPResult(0,
								"[HiveIAP] PlayStore restore success: "
										+ mProducts.size()),
						mProducts.toArray(new MarketProduct[mProducts.size()]),
						listener);
			}
		};

		// Queries everything owned, without a pid list, and hands owned purchases to a worker
		// thread for server checks.
		final PlayStoreHelper.QueryInventoryFinishedListener mGotInventoryForRestoreListener = new PlayStoreHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(PlayStoreResult result,
					Inventory inventory) {
				logger.d("[HiveIAP] PlayStore Query inventory for Restore finished.");

				// A failed query reports -1009 with the store's response code in the message.
				if (result.isFailure()) {
					logger.w("[HiveIAP] PlayStore Restore Inventory Error : Failed to query inventory: "
							+ result);
					// failed
					isPurchasing = false;
					HiveIAP.getInstance(context).onRestoreFinish(
							new HiveIAPResult(-1009, "[HiveIAP] PlayStore inventory error. code-"
									+ result.getResponse()
									+ ", "
									+ result.toString()), null, listener);

					return;
				}

				logger.i("[HiveIAP] PlayStore Restore Query inventory was successful.");
				try {
					final List<Purchase> purchasedItemList = inventory
							.getAllPurchases();
					// Owning nothing is reported with code 10 and no products instead of a failure
					// code.
					if (purchasedItemList == null
							|| purchasedItemList.isEmpty()) {
						logger.i("[HiveIAP] PlayStore restore not owned.");
						isPurchasing = false;
						HiveIAP.getInstance(context).onRestoreFinish(
								new HiveIAPResult(
										10,
										"[HiveIAP] PlayStore restore not owned"),
								null, listener);
						return;
					}

					logger.i("[HiveIAP] PlayStore Restore owned.");

					// synchronizedRequestNetworkTask blocks, and Android does not allow network
					// calls on the main thread, so the checks run on a new thread.
					new Thread(new Runnable() {
						public void run() {
							// Verify each owned purchase with the server; only verified ones are consumed
							List<Purchase> consumeItemList = new ArrayList<Purchase>();
							// Purchases are sent one at a time, each as a receipt object of
							// purchase data and signature plus the pid. A null response, a failed
							// response or an exception skips only that purchase.
							for (Purchase purchasedItem : purchasedItemList) {
								JSONObject jsonPurchaseData = new JSONObject();
								try {
									JSONObject jsonPlayStoreReceipt = new JSONObject();
									jsonPlayStoreReceipt
											.put("purchase_data",
													purchasedItem
															.getOriginalJson());
									jsonPlayStoreReceipt.put(
											"signature",
											purchasedItem.getSignature());
									jsonPurchaseData.put(
											"receipt",
											jsonPlayStoreReceipt);
									jsonPurchaseData.put(
											"pid",
											purchasedItem.getPid());

									HiveIAPNetwork.Response mResponse = HiveIAPNetwork
											.synchronizedRequestNetworkTask(
													context,
													Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE,
													user, jsonPurchaseData);

									logger.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask REQUEST_PURCHASE: "
											+ mResponse);
									if (mResponse == null) {
										logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response null");
										continue;
									} else {
										if (mResponse.isSuccess()) {
											// Server Success
											// require
											// consumeAsync
											logger.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response success");
											consumeItemList.add(purchasedItem);
										} else {
											logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response: "
													+ mResponse.mResult);
										}
									}
								} catch (Exception e) {
									logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask Exception: "
													+ e.toString());
								}
							}
							// Consumption is posted back to the main looper, where the other
							// helper calls in this class are made.
							if (consumeItemList.isEmpty() == false && consumeItemList.size() > 0) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											public void run() {
												logger.i("[HiveIAP] PlayStore Restore Starting Multi consumption.");
												try {
													mHelper.consumeAsync(
															consumeItemList,
															mConsumeMultiFinishedListener);
												} catch (Exception e) {
													logger.w("[HiveIAP] PlayStore Restore consumeAsync Exception : "
															+ e.toString());
													isPurchasing = false;
													HiveIAP.getInstance(context).onRestoreFinish(
															new HiveIAPResult(
																	-1000,
																	"[HiveIAP] PlayStore Restore consumeAsync Exception : "
																			+ e.toString()),
															null, listener);
													return;
												}
											}
										});
							} else {
								// Reached when no purchase was accepted by the server, including
								// when every request failed; nothing is consumed and -1009 is
								// reported.
								logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response failed");
								isPurchasing = false;
								HiveIAP.getInstance(context).onRestoreFinish(
										new HiveIAPResult(
												-1009,
												"[HiveIAP] PlayStore restore synchronizedRequestNetworkTask response failed"),
										null, listener);
								return;
							}
						}
					}).start();
				} catch (Exception e) {
					logger.w("[HiveIAP] PlayStore Restore Inventory Exception : Failed to query inventory: "
							+ e.toString());
					// failed
					isPurchasing = false;
					HiveIAP.getInstance(context).onRestoreFinish(
							new HiveIAPResult(-1000,
									"[HiveIAP] PlayStore restore inventory exception. "
											+ e.toString()), null, listener);
					return;
				}
			}

		};

		// The restore query starts on the main looper; an exception thrown while starting it is
		// reported as -1000 and clears isPurchasing.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					mHelper.queryInventoryAsync(mGotInventoryForRestoreListener);
				} catch (Exception e) {
					logger.w("[HiveIAP] PlayStore Restore queryInventoryAsync Exception : Failed to query inventory: "
							+ e.toString());
					isPurchasing = false;
					HiveIAP.getInstance(context).onRestoreFinish(
							new HiveIAPResult(-1000,
									"[HiveIAP] PlayStore restore queryInventoryAsync exception. "
											+ e.toString()), null, listener);
					return;
				}
			}
		});
	}

	// NOT SUPPORTED IN marketAPI
	@Override
	public void balance(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] PlayStore balance");
		logger.w("[HiveIAP] PlayStore balance not supported api");
		// Answers synchronously with -1005 and a balance of 0.
		listener.onBalanceListener(new HiveIAPResult(
				-1005,
				"[HiveIAP] PlayStore balance not supported api"), 0);
	}

	@Override
	public void badge(HiveIAPUser user, String locationCode, String worldName,
			String gameLanguage, HiveIAPInterface.OnBadgeListener listener) {
		logger.v("[HiveIAP] PlayStore badge");
		// Delegates to the shared base implementation; no store state is used.
		internalBadge(logger, "PlayStore", user, locationCode, worldName,
				gameLanguage, listener);
	}

	// NOT SUPPORTED IN marketAPI
	@Override
	public void showPayment(String gameLanguage, HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] PlayStore showPayment");
		logger.w("[HiveIAP] PlayStore showPayment not supported api");
		// Answers synchronously with -1005 and 0 as the second argument.
		listener.onMarketListener(
				new HiveIAPResult(
						-1005,
						"[HiveIAP] PlayStore showPayment not supported api"),
				0);
		return;
	}

	// NOT SUPPORTED IN marketAPI
	@Override
	public void showCharge(HiveIAPUser user, String gameLanguage,
			HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] PlayStore showCharge");
		logger.w("[HiveIAP] PlayStore showCharge not supported api");
		// Answers synchronously with -1005 and a balance of 0.
		listener.onBalanceListener(
				new HiveIAPResult(
						-1005,
						"[HiveIAP] PlayStore showCharge not supported api"), 0);
	}

	@Override
	public void resume() {
		super.resume();
		logger.v("[HiveIAP] PlayStore resume");
		// isPause is cleared before the replay, so broadcasts arriving from now on are forwarded
		// directly by the receiver.
		isPause = false;

		// Replays the broadcast the receiver saved while paused, then clears it so it is delivered
		// only once.
		if (isPurchaseUpdated) {
			logger.i("[HiveIAP] PlayStore savedPurchaseUpdatedIntent : "
					+ savedPurchaseUpdatedIntent.toString());

			PlayStoreBroadcastReceiver.GooglePlayBroadcastListener googleListener = HiveIAP
					.getGooglePlayBroadcastListener();
			if (googleListener != null) {
				googleListener.receivedBroadcast(context,
						savedPurchaseUpdatedIntent);
			}

			isPurchaseUpdated = false;
			savedPurchaseUpdatedIntent = null;
		}
		if (isPurchasing == true) {
			logger.i("[HiveIAP] PlayStore isPurchasing, finish market transaction");
			// This releases a result held in onPurchaseFinishedListener while paused, once. With
			// no handler, the flag is cleared here so later purchases are not blocked.
			if (purchaseHandler != null) {
				purchaseHandler.sendEmptyMessage(0);
				purchaseHandler = null;
			} else {
				logger.e("[HiveIAP] PlayStore purchaseHandler error");
				isPurchasing = false;
			}
		}
	}

	@Override
	public void pause() {
		logger.v("[HiveIAP] PlayStore pause");
		// Set before the base pause runs, so results arriving during that call are already
		// deferred.
		isPause = true;
		super.pause();
	}

	@Override
	public void destroy() {
		logger.v("[HiveIAP] PlayStore destroy");

		// Both flags are reset at once, so a flow still pending in the helper no longer blocks a
		// new purchase or restore.
		isInitialized = false;
		isPurchasing = false;

		if (mBroadcastReceiver != null) {
			// Unregistering is posted to the main looper like the registration in initialize. An
			// error, such as when the receiver was never registered, is only logged, and the field
			// is cleared either way.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					try {
						context.unregisterReceiver(mBroadcastReceiver);
					} catch (Exception e) {
						logger.w("[HiveIAP] PlayStore destroy unregisterReceiver error: "
								+ e.toString());
					} finally {
						mBroadcastReceiver = null;
					}
				}
			});
		}
		// The helper is disposed and nulled so a pending setup callback sees null and reports the
		// disposal.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		super.destroy();
	}

	/**
	 * Null before initialize or after destroy.
	 */
	public PlayStoreHelper getGooglePlayHelper() {
		return mHelper;
	}

	/**
	 * Null until the first purchase passes validation; afterwards it keeps the listener of the
	 * latest one.
	 */
	public OnPlayStorePurchaseFinishedListener getOnPurchaseFinishedListener() {
		return internalOnPlayStorePurchaseFinishedListener;
	}

	/**
	 * Called on the main looper through the handler captured in purchase. On failure it sends a
	 * fail log and reports. On success it sends the receipt to the server, consumes after a
	 * ResponsePurchase success and then reports with the product and server response.
	 */
	private void finishPurchaseTransaction(final HiveIAPResult result,
			HiveIAPUser user, String pid, String marketPid, Purchase info,
			HiveIAPInterface.OnPurchaseListener listener) {
		logger.d("[HiveIAP] PlayStore finish purchase transaction: " + result);

		// Fail log
		if (result.isFailure()) {
			try {
				JSONObject jsonPurchaseData = new JSONObject();
				jsonPurchaseData.put("receipt",
						JSONObject.NULL);
				jsonPurchaseData.put("pid", pid);
				jsonPurchaseData.put(
						"market_pid",
						marketPid);
				jsonPurchaseData
						.put("market_purchase_status",
								0);
				jsonPurchaseData.put("market_fail_msg", result.getResultMsg());

				HiveIAPNetwork.requestNetworkTask(context,
						Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user,
						jsonPurchaseData,
						new HiveIAPNetwork.OnRequestNetworkTaskListener() {
							@Override
							public void onRequestNetworkTaskListener(
									Constants.Network.Gateway.REQUEST_NETWORK_API requestCmd,
									HiveIAPNetwork.Response mResponse) {
								logger.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): "
										+ mResponse);
							}
						});
			} catch (JSONException e) {
				logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE(Fail log) error: "
						+ e.toString());
			}
			isPurchasing = false;
			HiveIAP.getInstance(context).onPurchaseFinish(result, null, listener);
			return;
		}

		try {
			JSONObject jsonPurchaseData = new JSONObject();
			JSONObject jsonPlayStoreReceipt = new JSONObject();
			jsonPlayStoreReceipt.put(
					"purchase_data",
					info.getOriginalJson());
			jsonPlayStoreReceipt.put(
					"signature",
					info.getSignature());
			jsonPurchaseData.put("receipt",
					jsonPlayStoreReceipt);
			// The pid and market pid are taken from the Purchase record, not from the arguments
			// passed in.
			jsonPurchaseData.put("pid", info.getPid());
			jsonPurchaseData.put("market_pid", info.getSku());
			jsonPurchaseData.put("market_purchase_status", 1);

			HiveIAPNetwork.requestNetworkTask(
					context,
					Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE,
					user,
					jsonPurchaseData,
					new HiveIAPNetwork.OnRequestNetworkTaskListener() {
						@Override
						public void onRequestNetworkTaskListener(
								Constants.Network.Gateway.REQUEST_NETWORK_API requestCmd,
								final HiveIAPNetwork.Response mResponse) {
							logger.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: "
									+ mResponse);
							// No response means the server outcome is unknown; nothing is consumed
							// and -1011 is reported.
							if (mResponse == null) {
								logger.w("[HiveIAP] PlayStore purchase onRequestNetworkTaskListener response null");
								HiveIAPResult mHiveIAPResult = new HiveIAPResult(
										-1011,
										"[HiveIAP] PlayStore purchase response error");
								isPurchasing = false;
								HiveIAP.getInstance(context).onPurchaseFinish(
										mHiveIAPResult, null, listener);
								return;
							}

							// The purchase is consumed only for a successful response of the
							// ResponsePurchase type; any other successful response fails with
							// -1011.
							if (mResponse.isSuccess()) {
								// Server Success require consumeAsync
								if (mResponse instanceof HiveIAPNetwork.ResponsePurchase) {
									logger.d("[HiveIAP] PlayStore purchase REQUEST_PURCHASE was successful. "
											+ mResponse.mResult);

									HiveIAPProperties prop = HiveIAPProperties
											.getInstance(context);
									prop.loadProperties();
									prop.setProperty(
											"purchase_transaction",
											"purchase_transaction_none");
									prop.setProperty(
											"purchase_transaction_game_pid",
											"");
									prop.storeProperties();

									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											try {
												mHelper.consumeAsync(
														info,
														new PlayStoreHelper.OnConsumeFinishedListener() {
															public void onConsumeFinished(
																	Purchase purchase,
																	PlayStoreResult consumeResult) {
																HiveIAPResult mHiveIAPResult = null;
																MarketProduct mProduct = null;

																// A successful consume with no matching store entry
																// still reports 0, with a null product.
																if (consumeResult.isSuccess()) {
																	// consumption was successful
																	logger.i("[HiveIAP] PlayStore purchase successful");
																	mHiveIAPResult = new HiveIAPResult(
																			0,
																			"[HiveIAP] PlayStore purchase successful");

																	for (PlayStoreProduct playStoreProduct : playStoreProducts) {
																		if (TextUtils.equals(purchase.getSku(),playStoreProduct.getMarketPid())) {
																			mProduct = playStoreProduct;
																			mProduct.setReceipt(purchase.getOriginalJson());
																			break;
																		}
																	}
																} else {
																	logger.w("[HiveIAP] PlayStore finish purchase transaction consume error");
																	mHiveIAPResult = new HiveIAPResult(
																			-1011,
																			"[HiveIAP] PlayStore finish purchase transaction consume error");
																}

																// Cleared before the listener runs, so the listener
																// may start another purchase right away.
																isPurchasing = false;
																HiveIAP.getInstance(context).onPurchaseFinish(
																		mHiveIAPResult,
																		mProduct,
																		mResponse,
																		listener);
																return;
															}
														});
											} catch (Exception e) {
												logger.w("[HiveIAP] PlayStore finish purchase transaction consume exception : "
																+ e.toString());
												isPurchasing = false;
												HiveIAPResult mHiveIAPResult = new HiveIAPResult(
														-1011,
														"[HiveIAP] PlayStore finish purchase transaction consume exception : "
																+ e.toString());
												HiveIAP.getInstance(context)
														.onPurchaseFinish(
																mHiveIAPResult,
																null,
																mResponse,
																listener);
												return;
											}
										}
									});
								} else {
									logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE ResponsePurchase instance error");
									HiveIAPResult mHiveIAPResult = new HiveIAPResult(
											-1011,
											"[HiveIAP] PlayStore ResponsePurchase instance error");
									isPurchasing = false;
									HiveIAP.getInstance(context)
											.onPurchaseFinish(mHiveIAPResult,
													null, listener);
									return;
								}
							} else {
								logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE error: "
										+ mResponse.mResult);
								isPurchasing = false;
								// A server failure passes the server's own result to the listener
								// unchanged.
								HiveIAP.getInstance(context).onPurchaseFinish(
										mResponse.mResult, null, listener);
								return;
							}
						}
					});
		} catch (JSONException e) {
			// Reached only if building the JSON fails; no request is sent and -1011 is reported.
			logger.e("[HiveIAP] PlayStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: "
					+ e.toString());
			HiveIAPResult mHiveIAPResult = new HiveIAPResult(
					-1011,
					"[HiveIAP] PlayStore purchase Error : " + e.toString());
			isPurchasing = false;
			HiveIAP.getInstance(context).onPurchaseFinish(mHiveIAPResult,
					null, listener);
			return;
		}
	}
}

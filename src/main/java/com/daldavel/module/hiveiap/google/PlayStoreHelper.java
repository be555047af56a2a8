/*
 * The billing service must be bound by startSetup before the other calls. onServiceConnected
 * stores the service in mService and reports the isBillingSupported check to the setup listener.
 * queryInventoryAsync and consumeAsync take that service on the caller's thread, make the service
 * calls on a new thread and post the listener call to the main handler. launchPurchaseFlow stores
 * its request code and listener, and the activity must pass its activity result to
 * handleActivityResult for that listener to be called. dispose unbinds, clears the shared state
 * and makes a late connection be ignored.
 */
package com.daldavel.module.hiveiap.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of Google Play's in-app billing service (version 3): binds it, queries owned purchases
 * and product details, launches the purchase screen and consumes purchases. Asynchronous calls
 * answer on the main thread.
 */
public class PlayStoreHelper {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	/**
	 * Response codes this helper compares against; any other code from the service passes through
	 * PlayStoreResult unchanged.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/** A failure of this helper rather than an answer of the service. */
	public static final int HELPER_ERROR = -1;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Bundle key, and in handleActivityResult the Intent extra key, under which the service puts
	 * its response code.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(PlayStoreResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(PlayStoreResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, PlayStoreResult result);
	}

	/**
	 * Gets parallel lists: results.get(i) is the outcome of purchases.get(i).
	 */
	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<PlayStoreResult> results);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(PlayStoreResult result, Purchase info);
	}

	private final Context mContext;
	/**
	 * Bound to the main looper, so worker threads can post listener calls back to the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set when the service connects, and cleared on disconnect or dispose; checkSetupDone and
	 * launchPurchaseFlow test it to know whether setup is done.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * Once true, a late onServiceConnected is ignored, so a helper disposed before the bind
	 * finished never stores a service or calls its setup listener.
	 */
	private boolean mDisposed = false;
	/**
	 * Request code of the purchase screen launched last; handleActivityResult only accepts results
	 * carrying this code.
	 */
	private int mRequestCode;
	/**
	 * Non-null only while a purchase screen is pending; clearing it makes each purchase answer at
	 * most once.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public PlayStoreHelper(Context context) {
		// The application context is kept, so the binding and package lookups hold no reference to
		// an activity.
		mContext = context.getApplicationContext();
	}

	/** Binds the billing service and checks it supports in-app products. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logger.d("[HiveIAP] PlayStoreHelper startSetup");
		// The connection callbacks run later on the main thread; until onServiceConnected runs,
		// mService stays null and the other operations fail.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service is cleared and the connection stays bound, so the system may
				// connect again and call onServiceConnected, which repeats the check and calls the
				// setup listener again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(binder);
				// asInterface gives null for a null binder, which is reported as billing
				// unavailable.
				if (mService == null) {
					listener.onIabSetupFinished(new PlayStoreResult(
							BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				PlayStoreResult result;
				try {
					// A non-zero code from isBillingSupported becomes the result's response as it
					// is, so the listener sees the service's own code.
					int response = mService.isBillingSupported(API_VERSION,
							mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new PlayStoreResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new PlayStoreResult(HELPER_ERROR,
							"RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, the listener answers at once on the caller's thread, and the
		// connection is dropped so dispose skips unbinding it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new PlayStoreResult(
					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logger.d("[HiveIAP] PlayStoreHelper dispose");
		// Set first, so a connection that completes after this call is ignored.
		mDisposed = true;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With no purchase listener, a later handleActivityResult returns false instead of calling
		// back.
		mPurchaseListener = null;
	}

	/**
	 * Returns the service as it is now, so a worker thread keeps this reference even if dispose
	 * later clears the field; throws IllegalStateException on the caller's thread while setup is
	 * not done.
	 */
	private IInAppBillingService checkSetupDone(String operation) {
		if (mService == null) {
			throw new IllegalStateException("PlayStoreHelper is not set up. Can't perform operation: "
					+ operation);
		}
		return mService;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/** Owned purchases, and with querySkuDetails the details of the given skus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
			final QueryInventoryFinishedListener listener) {
		// Checked before the thread starts, so a missing setup throws to the caller and never
		// reaches the listener.
		final IInAppBillingService service = checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				// A fresh Inventory for each query; on an error it still holds what was added
				// before the failure, and it goes to the listener with the failing result.
				final Inventory inventory = new Inventory();
				PlayStoreResult result;
				try {
					result = queryInventory(service, inventory, querySkuDetails, skus);
				} catch (RemoteException e) {
					result = new PlayStoreResult(HELPER_ERROR, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new PlayStoreResult(HELPER_ERROR, "Error parsing JSON response while refreshing inventory.");
				}
				final PlayStoreResult finalResult = result;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	private PlayStoreResult queryInventory(IInAppBillingService service, Inventory inventory,
			boolean querySkuDetails, List<String> skus) throws RemoteException, JSONException {
		String packageName = mContext.getPackageName();
		Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new PlayStoreResult(response, "Error refreshing inventory (querying owned items).");
		}
		// Parallel lists: entry i of each list belongs to the same purchase.
		ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		for (int i = 0; i < dataList.size(); i++) {
			// Purchase data that isn't valid JSON throws JSONException, which ends the whole query
			// with HELPER_ERROR.
			inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
		}

		// Details are fetched only when asked for and when there is at least one sku; otherwise
		// the inventory holds purchases only.
		if (querySkuDetails && skus != null && !skus.isEmpty()) {
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
			Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
			response = details.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new PlayStoreResult(response, "Error refreshing inventory (querying prices of items).");
			}
			// Each details entry is keyed by its productId, so the listener looks prices up with
			// getSkuDetails(sku).
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				inventory.addSkuDetails(new SkuDetails(json));
			}
		}
		return new PlayStoreResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// A one-element list lets single and multiple consumes share one worker; the single
		// listener then reads index 0 of both lists.
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsyncInternal(purchases, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsyncInternal(purchases, null, listener);
	}

	private void consumeAsyncInternal(final List<Purchase> purchases,
			final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		final IInAppBillingService service = checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<PlayStoreResult> results = new ArrayList<PlayStoreResult>();
				// Purchases are consumed one after another in list order; a failure fills its own
				// slot and the loop goes on, so results has one entry per purchase.
				for (Purchase purchase : purchases) {
					results.add(consume(service, purchase));
				}
				mMainHandler.post(new Runnable() {
					public void run() {
						// Only one of the two listeners is non-null, depending on which
						// consumeAsync was called.
						if (singleListener != null) {
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						}
						if (multiListener != null) {
							multiListener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	private PlayStoreResult consume(IInAppBillingService service, Purchase purchase) {
		try {
			// The service's code is returned unchanged; only a RemoteException becomes
			// HELPER_ERROR.
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(),
					purchase.getToken());
			return new PlayStoreResult(response, (response == BILLING_RESPONSE_RESULT_OK
					? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
		} catch (RemoteException e) {
			return new PlayStoreResult(HELPER_ERROR, "Remote exception while consuming " + purchase);
		}
	}

	/**
	 * Opens Google Play's purchase screen for the sku; the answer arrives through
	 * handleActivityResult of the activity, or at once when the screen can't be opened.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Unlike the async calls, a missing setup reaches the listener at once instead of
		// throwing.
		if (mService == null) {
			listener.onIabPurchaseFinished(new PlayStoreResult(HELPER_ERROR,
					"PlayStoreHelper is not set up."), null);
			return;
		}
		try {
			// The developer payload travels with the purchase and comes back in its JSON, where
			// Purchase reads the game pid from it.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
					sku, ITEM_TYPE_INAPP, developerPayload);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A non-zero code ends the flow here, before mRequestCode and mPurchaseListener are
			// touched.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new PlayStoreResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts, so handleActivityResult can match the result to
			// this flow; a second launch before the answer replaces both values.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The screen never opened, so the stored listener is cleared and the failure is
			// reported right away.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new PlayStoreResult(HELPER_ERROR, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new PlayStoreResult(HELPER_ERROR,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/** Returns false when the result is not the purchase screen's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code, or when no purchase is pending, so the activity
		// handles the result itself; for example, a second call with the same result returns false
		// because the first one cleared the listener.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a listener that launches a new purchase keeps the new
		// listener it stored.
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new PlayStoreResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new PlayStoreResult(HELPER_ERROR,
					"Unknown purchase response."), null);
		} else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			// A missing RESPONSE_CODE extra counts as OK; a non-zero code is passed through as the
			// result's response.
			listener.onIabPurchaseFinished(new PlayStoreResult(data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK),
					"Problem purchasing item."), null);
		} else {
			// If the data extra is absent or isn't valid JSON, the listener gets HELPER_ERROR and
			// a null purchase.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			Purchase purchase = null;
			try {
				if (purchaseData != null) {
					purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				}
			} catch (JSONException e) {
				logger.w("[HiveIAP] PlayStoreHelper purchase data error: " + e.toString());
			}
			listener.onIabPurchaseFinished(purchase != null
					? new PlayStoreResult(BILLING_RESPONSE_RESULT_OK, "Success")
					: new PlayStoreResult(HELPER_ERROR, "Failed to parse purchase data."), purchase);
		}
		return true;
	}
}

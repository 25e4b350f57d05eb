/*
 * Drives Play in-app billing over the bound IInAppBillingService. startSetup must succeed before
 * any purchase, query or consume, and dispose ends the helper for good. The flags mSetupDone,
 * mDisposed and mAsyncInProgress gate every public operation through checkSetupDone and
 * flagStartAsync. Each operation clears the async flag once its outcome is known, and any
 * operation started before then throws MyIllegalStateException. Worker threads use a copy of
 * mService and post their result back through mHandler, where the flag is cleared and the listener
 * runs unless the helper was disposed meanwhile.
 */
package com.lorbevio.sdk.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.google.MyIllegalStateException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing client, bound to the Play Store's billing service (API version 3, in-app
 * products). One async operation runs at a time: an inventory query, a consume, or a purchase
 * flow, which lasts until its result reaches handleActivityResult. Queries and consumes run on a
 * worker thread; every listener is called on the main thread.
 * The purchase signature is not checked here: the SDK server gets it with the purchase.
 */
public class IabHelper {

	/**
	 * Billing service response codes: 0 is the only success IabResult.isSuccess accepts, 3 marks
	 * billing unavailable and 6 is the generic error.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	// IabHelper's own result codes
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * Every service call passes this version and the inapp type, so only in-app products are
	 * checked, bought, listed or consumed.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * The bind intent is limited to this package, so startSetup finds and binds only the Play
	 * Store's billing service.
	 */
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context mContext;
	/**
	 * Listeners and flagEndAsync for queries and consumes run through this handler on the main
	 * thread, whatever thread the work ran on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; mAsyncOperation names the running
	 * operation in the exception thrown by a second start.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";
	private String mPackageName;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	// the running purchase flow
	private int mRequestCode;
	/**
	 * Non-null only while a purchase flow waits for its result; handleActivityResult takes it as
	 * the sign that a flow is running.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The public key is not used on the device (no signature check here).
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so no activity is held, and bindService and
		// unbindService both go through the same context.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the billing service and checks that it supports in-app products for packageName.
	 * querySkus and googlePayListener are not needed for that.
	 */
	public void startSetup(String packageName, Bundle querySkus, GooglePayListener googlePayListener, final OnIabSetupFinishedListener listener) throws MyIllegalStateException {
		// Disposal is final, so a disposed helper cannot be set up again; a non-null mServiceConn
		// means a bind is already made or pending.
		checkNotDisposed("startSetup");
		if (mServiceConn != null)
			throw new MyIllegalStateException("IAB helper is already set up.");
		mPackageName = packageName;
		logDebug("Starting in-app billing setup.");
		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(VENDING_PACKAGE);
		// When no service answers the intent, the listener gets 3 synchronously, before startSetup
		// returns, and no connection is made.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, so no listener runs for a
				// disposed helper.
				if (mDisposed)
					return;
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// mSetupDone turns true only when isBillingSupported answers 0; any other
					// code, e.g. 3, goes to the listener and later operations keep failing
					// checkSetupDone.
					int response = (mService == null) ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mSetupDone = true;
						result = new IabResult(response, "Setup successful.");
					} else {
						result = new IabResult(response, "Error checking for billing v3 support.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Losing the service clears mSetupDone, so operations throw until
				// onServiceConnected runs again, which repeats the support check and calls the
				// setup listener a second time.
				mService = null;
				mSetupDone = false;
			}
		};
		// When the bind fails, mServiceConn is cleared so startSetup may be called again, and the
		// listener gets 3.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds from the billing service. Every later call throws; pending results are dropped.
	 */
	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only when a connection exists; afterwards checkNotDisposed blocks every
		// operation and the !mDisposed checks drop results still being posted.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mDisposed = true;
		mSetupDone = false;
		mService = null;
		mServiceConn = null;
	}

	/**
	 * flagStartAsync throws instead of queueing, so callers can test this before starting an
	 * operation.
	 */
	public boolean ismAsyncInProgress() {
		return mAsyncInProgress;
	}

	/**
	 * Opens the Play Store's purchase screen for sku. Its result must be passed to
	 * handleActivityResult, which ends the flow and calls the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws MyIllegalStateException {
		// Both checks throw before any state changes; flagStartAsync goes last so that a refused
		// call leaves no flag set.
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			logDebug("Constructing buy intent for " + sku);
			// extraData goes to the Play Store as the purchase's developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// On success the flow stays open: the request code and listener are kept, the
				// async flag stays set, and the listener is not called until handleActivityResult
				// runs.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
		// Every failure path reaches this point; the flow and the flag are cleared before the
		// listener runs, so the listener may start a new operation.
		Log.d("SDK", "launchPurchaseFlow failed: " + result);
		mPurchaseListener = null;
		flagEndAsync();
		if (listener != null)
			listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Takes the purchase screen's result. Returns false when requestCode is not the running
	 * purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws MyIllegalStateException {
		// A result with another request code, or one that comes while no flow is running, is left
		// to the caller and changes nothing here.
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;
		checkSetupDone("handleActivityResult");
		// The flow is cleared before the result is worked out, so a second call with the same
		// request code returns false.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// Checks in order: cancel first, then missing data, then a non-OK result code or response;
		// e.g. RESULT_OK with response 0 but no purchase data gives -1002, and a non-OK result
		// code with response 0 is reported as 6.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
		} else {
			// Missing extras or a missing RESPONSE_CODE read as 6 through getResponseCode.
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Problem purchasing item.");
			} else if (purchaseData == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData.");
			} else {
				try {
					// The signature may be null; Purchase stores it as given.
					purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase flow finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Queries the owned in-app products.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws MyIllegalStateException {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// The worker uses this copy, so a later dispose or disconnect that sets mService to null
		// does not affect its call.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// Passes a null continuation token and reads only the lists in this answer.
					Bundle owned = service.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, null);
					int response = getResponseCode(owned);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					} else {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The two lists must match one for one; a missing list, a size mismatch or
						// a JSON error in any item fails the whole query, and inv may then be
						// partly filled when the listener gets it.
						if (data == null || signatures == null || data.size() != signatures.size()) {
							result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad owned items list while refreshing inventory.");
						} else {
							// Inventory is keyed by sku, so of two purchases with the same sku
							// only the later is kept.
							for (int i = 0; i < data.size(); i++)
								inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
							result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
						}
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared even after dispose, so no operation stays marked as
						// running.
						flagEndAsync();
						if (!mDisposed && listener != null)
							listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes an owned purchase, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws MyIllegalStateException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				// A purchase with a null or empty token fails with -1007 without calling the
				// service.
				if (purchase.mToken == null || purchase.mToken.length() == 0) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku: " + purchase.getSku());
				} else {
					try {
						// consumePurchase returns the response code itself rather than a Bundle.
						int response = service.consumePurchase(API_VERSION, mPackageName, purchase.mToken);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
					}
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						flagEndAsync();
						if (!mDisposed && listener != null)
							listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	private void checkNotDisposed(String operation) throws MyIllegalStateException {
		if (mDisposed)
			throw new MyIllegalStateException("IabHelper was disposed of, so it cannot perform " + operation + ".");
	}

	private void checkSetupDone(String operation) throws MyIllegalStateException {
		checkNotDisposed(operation);
		if (!mSetupDone)
			throw new MyIllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/**
	 * Only one operation may be flagged at a time; e.g. a consume started while an inventory
	 * refresh runs throws and names both.
	 */
	private void flagStartAsync(String operation) throws MyIllegalStateException {
		if (mAsyncInProgress)
			throw new MyIllegalStateException("Can't start async operation (" + operation + ") because another async operation ("
					+ mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	private void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	// A missing response code is an error.
	private static int getResponseCode(Bundle b) {
		// For example, a null Bundle and a Bundle without RESPONSE_CODE both give 6.
		return (b == null) ? BILLING_RESPONSE_RESULT_ERROR : b.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
	}

	/**
	 * Silent unless enableDebugLogging(true) was called.
	 */
	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d("SDK", "IabHelper: " + msg);
	}
}

/*
 * Runs Google Play in-app purchases for the SDK through one shared billing helper held in static
 * fields. init or initSDKGoogle must run first: setup is asynchronous, and on success it marks
 * billing usable and queries the inventory. showGameCoin or showSDKGameCoin stores the product,
 * price and context and asks PopApi for an order; payGameCoin then starts the purchase flow. Each
 * finished purchase leads to an inventory query whose listener consumes owned items, and each
 * successful consume is reported to PopApi through onPaySuccessed. The host activity must forward
 * its activity results to handleActivityResult so the helper sees the purchase flow's outcome.
 */
package com.lorbevio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.trivialdrivesample.util.IabHelper;
import com.lorbevio.sdk.trivialdrivesample.util.IabResult;
import com.lorbevio.sdk.trivialdrivesample.util.Inventory;
import com.lorbevio.sdk.trivialdrivesample.util.Purchase;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.util.ArrayList;

public class GooglePayApi {

	/**
	 * Each init or initSDKGoogle call replaces this helper, and onDestroy disposes whichever one
	 * is current; every public method except onDestroy and queryInventoryAsync dereferences it
	 * without a null check, so an init call must come first.
	 */
	private static IabHelper mHelper;
	/**
	 * The listeners use this context for crash logs; init and both show calls overwrite it, so
	 * logs use the latest caller's context.
	 */
	private static Context context;
	/**
	 * mGotInventoryListener loops over this array before checking its result, so it must be set by
	 * an init call before any inventory query completes.
	 */
	private static String[] google_skus;
	/**
	 * The request code passed to every launchPurchaseFlow call; handleActivityResult forwards all
	 * request codes to the helper unchanged.
	 */
	private static final int RC_REQUEST = 10001; // 用于识别购买activity
	public static final int REQUEST_CODE_SIGN_IN = 1;
	public static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	/**
	 * Set true only by a successful setup and never reset here; payGameCoin refuses to buy while
	 * it is false.
	 */
	private static boolean iap_is_ok = false;
	/**
	 * Stays empty until the first show call, so inventory results before then are checked only
	 * against the configured SKUs.
	 */
	private static String productId = "";
	/**
	 * Kept as text and parsed with Float.parseFloat only when a consumed purchase is reported.
	 */
	private static String productPrice = "0";
	// 判断Google支付
	private static boolean googlePayFlag = false;
	/**
	 * Only payGameCoin sets this to true; nothing here clears it, so callers reset it through this
	 * setter.
	 */
	public static void setGooglePayFlag(boolean googlePayFlag) {
		GooglePayApi.googlePayFlag = googlePayFlag;
	}
	public static boolean isGooglePayFlag() {
		return googlePayFlag;
	}
	public static IabHelper getIabHelper() {
		return mHelper;
	}


	/**
	 * Copies the SKUs into a list, wraps it in a Bundle under ITEM_ID_LIST, and starts
	 * asynchronous setup with the caller's listener passed through; failure is written to the
	 * crash log and leaves iap_is_ok unchanged.
	 */
	public static void init(Context ctx, String packageName, String googlePublicKey,final String[] google_skus, final GooglePayListener googlePayListener) {
		context = ctx;
		GooglePayApi.google_skus=google_skus;
		mHelper = new IabHelper(ctx, googlePublicKey);
		try {
			mHelper.enableDebugLogging(false);
			ArrayList<String> skuList = new ArrayList<String>();
			for (int i=0;i<google_skus.length;i++){
				skuList.add(google_skus[i]);
			}
			Log.d("SDK", "gg-skuList:" + skuList);
			Bundle querySkus = new Bundle();
			// An empty SKU array yields a Bundle without the ITEM_ID_LIST key rather than an empty
			// list.
			if (skuList.size() > 0) {
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			}
			mHelper.startSetup(packageName, querySkus, googlePayListener,new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d("SDK", "Setup finished.");
					if (!result.isSuccess()) {
						Log.d("SDK", "Error Problem setting up in-app billing: " + result);
						PopApi.crashLog(ctx, StringUtil.getDeviceInfo(ctx),new StringBuffer("productId:" + productId + "-----init:" + result.toString()), "googlepay");
						return;
					}
					// Set before the inventory query, so payGameCoin can proceed even if that
					// query throws.
					iap_is_ok = true;
					Log.d("SDK", "Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (MyIllegalStateException e) {
						PopApi.crashLog(ctx, StringUtil.getDeviceInfo(ctx),new StringBuffer("productId:" + productId + "-----initGoogle-e1:" + e.getMessage()), "googlepay");
					}
				}
			});
		} catch (MyIllegalStateException e) {
			PopApi.crashLog(context, StringUtil.getDeviceInfo(ctx),new StringBuffer("productId:" + productId + "-----initGoogle-e2:" + e.getMessage()), "googlepay");
		}
	}

	/**
	 * Same setup sequence as init, but with no SKU bundle and no listener; the SKUs are stored
	 * only for the inventory scan.
	 */
	public static void initSDKGoogle(Context ctx, String packageName, String googlePublicKey,String[] google_skus) {
		context = ctx;
		GooglePayApi.google_skus=google_skus;
		for (int i=0;i<google_skus.length;i++){
			Log.d("SDK", "i:" + i + "initSDKGoogle inventory was successful-id.:" +google_skus[i]);
		}
		mHelper = new IabHelper(ctx, googlePublicKey);
		try {
			mHelper.enableDebugLogging(false);
			mHelper.startSetup(packageName, null, null,new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d("SDK", "Setup finished.");
					if (!result.isSuccess()) {
						Log.d("SDK", "Error Problem setting up in-app billing: " + result);
						PopApi.crashLog(ctx, StringUtil.getDeviceInfo(ctx),new StringBuffer("productId:" + productId + "-----initSDKGoogle:" + result.toString()), "googlepay");
						return;
					}
					iap_is_ok = true;
					Log.d("SDK", "Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (MyIllegalStateException e) {
						PopApi.crashLog(ctx, StringUtil.getDeviceInfo(ctx),new StringBuffer("productId:" + productId + "-----initSDKGoogle-e1:" + e.getMessage()), "googlepay");
					}
				}
			});
		} catch (MyIllegalStateException e) {
			PopApi.crashLog(context, StringUtil.getDeviceInfo(ctx),new StringBuffer("productId:" + productId + "-----initSDKGoogle-e2:" + e.getMessage()), "googlepay");
		}
	}

	// 查询库存完成后的回调，消耗未完成的订单
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// On a failed query this only logs; on success it consumes an owned purchase of the
		// current productId, then each owned configured SKU, so a productId that is also in
		// google_skus is passed to consumeAsync in both passes.
		@Override
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			Log.d("SDK", "Query inventory finished-result" + result);

			for (int i=0;i<google_skus.length;i++){
				Log.d("SDK", "i:" + i + "mGotInventoryListener-Query inventory was successful-id.:" +google_skus[i]);
			}
			if (result.isFailure()) {
				PopApi.crashLog(context, StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----mGotInventoryListener:" + result.toString()), "googlepay");
				return;
			}
			Log.d("SDK", "mGotInventoryListener-productId： " + productId);
			if (productId!=null && inventory.hasPurchase(productId))
			{
				Log.d("SDK", "查询到有未完成订单，商品sku2： " + productId);
				try {
					mHelper.consumeAsync(inventory.getPurchase(productId), mConsumeFinishedListener);
				} catch (MyIllegalStateException e) {
					PopApi.crashLog(context, StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----mGotInventoryListener-e1:" + e.getMessage()), "googlepay");
				}
			}
			//获取游戏里的所有商品ID
			Log.d("SDK", "Query inventory was successful.:" + google_skus.toString() +"------length:"+google_skus.length);
			// This guard comes after the loops above have already read google_skus.length, so it
			// only skips the scan for an empty array.
			if (google_skus!=null && google_skus.length>0){
				for (String sku : google_skus) {
					if (inventory.hasPurchase(sku)) {
						Log.d("SDK", "查询到有未完成订单，商品sku3： " + sku);
						try {
							mHelper.consumeAsync(inventory.getPurchase(sku),mConsumeFinishedListener);
						} catch (MyIllegalStateException e) {
							// Unlike the other handlers, this logs the query result rather than
							// the exception message.
							PopApi.crashLog(context, StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----mGotInventoryListener-e2:" + result.toString()), "googlepay");
						}
					}
				}
			}
			Log.d("SDK", "查询完成; 接下来可以操作UI线程了..");
		}
	};

	// 支付当时的回调
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A successful purchase is not consumed here: the inventory is queried again, and
		// mGotInventoryListener consumes and reports it, so a purchase interrupted before
		// consumption is picked up by the next query too.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("SDK", "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				Log.d("SDK", "Error purchasing: " + result);
				PopApi.crashLog(context, StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----mPurchaseFinishedListener-result:" + result.toString()), "googlepay");
				return;
			}
			Log.d("SDK", "Purchase successful!!!.");
			// The second argument is "1" only on this success path; the other checkout logs pass
			// "0".
			FacebookLog.showInitiatedCheckout(productId,"1");
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (MyIllegalStateException e) {
				PopApi.crashLog(context, StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----mPurchaseFinishedListener-e:" + e.getMessage()), "googlepay");
			}
			
		}
	};

	// 支付完成后消耗
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success the purchase is reported with isRun true, which triggers one more inventory
		// query; on failure the payload and raw JSON are written to the crash log and nothing is
		// reported.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("SDK", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				Log.d("SDK", "支付成功");
				onPaySuccessed(context,purchase,true);
			} else {
				Log.d("SDK", "Error while consuming: " + result);
				PopApi.crashLog(context,StringUtil.getDeviceInfo(context),new StringBuffer("order:" + purchase.getDeveloperPayload() + "----------------purchase:" + purchase.getOriginalJson() + "-----mConsumeFinishedListener-result:" + result.toString()), "googlepay");
			}
		}
	};

	/**
	 * While the helper has an asynchronous operation running, this only shows a toast; otherwise
	 * it stores the product state, queries the inventory to consume leftovers, and asks PopApi for
	 * an order with zero and empty trailing values (Float.parseFloat("0") is 0.0f).
	 */
	public static void showSDKGameCoin(final Context context, final String productid,final String productPrice,String cpOrderId) {
		Log.d("SDK", "showGameCoin2-ismAsyncInProgress:" + mHelper.ismAsyncInProgress() );
		if(mHelper.ismAsyncInProgress()) {
			Log.d("SDK", "showGameCoin2-ismAsyncInProgress:" + mHelper.ismAsyncInProgress() );
			UiUtil.showToast(context, "Operate too frequently, please try later");
		}
		else {
			GooglePayApi.context = context;
			GooglePayApi.productId = productid;
			GooglePayApi.productPrice = productPrice;
			Log.d("SDK", "showGameCoin2");
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (MyIllegalStateException e) {
				e.printStackTrace();
			}
			PopApi.sharedInstance().initSDKPayOrder(context, PopApi.PAY_TYPE_GOOGLE, productid, productPrice, cpOrderId, 0,"", Float.parseFloat("0"));
		}
	}

	/**
	 * Same busy check and stored state as showSDKGameCoin, but with no inventory query; the server
	 * and role IDs go to PopApi.initPayOrder.
	 */
	public static void showGameCoin(final Context context,final String productid,final String productPrice,String serverId, String roleId,String cpOrderId) {
		if(mHelper.ismAsyncInProgress()) {
			Log.d("SDK", "showGameCoin-ismAsyncInProgress:" + mHelper.ismAsyncInProgress() );
			UiUtil.showToast(context, "Operate too frequently, please try later");
		}
		else {
			GooglePayApi.context = context;
			GooglePayApi.productId = productid;
			GooglePayApi.productPrice = productPrice;
			Log.d("SDK", "showGameCoin2");
			// 调用PopApi生成支付订单
			PopApi.sharedInstance().initPayOrder(context, PopApi.PAY_TYPE_GOOGLE, serverId, productid, productPrice, roleId, cpOrderId, 0, "",Float.parseFloat("0"));
		}
	}

	/**
	 * Runs on the UI thread: if setup succeeded, it queries the inventory first; an owned purchase
	 * of this SKU is consumed and reported, then the purchase flow starts, carrying orderId in
	 * launchPurchaseFlow's last argument.
	 */
	public static void payGameCoin(final Activity activity ,final String productid ,final String productPrice, final String orderId, String cpOrderId){
		//GP支付时 将标识改为 true
		googlePayFlag = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("SDK", "showGameCoin-productID=" +productid);
				if (iap_is_ok) {
					Log.d("SDK", "showGameCoin-iap_is_ok");
					try {
						mHelper.queryInventoryAsync(
								new IabHelper.QueryInventoryFinishedListener() {
									@Override
									public void onQueryInventoryFinished(IabResult result,
																		 Inventory inv) {
										Log.d("SDK", "result:" + result.getMessage());
										// A failed query does not block payment; the purchase flow
										// is launched straight away.
										if (result.isFailure()) {
											try {
												mHelper.launchPurchaseFlow(activity, productid, RC_REQUEST, mPurchaseFinishedListener, orderId);
											} catch (MyIllegalStateException e) {
												PopApi.crashLog(context,StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----payGameCoin-e1:" + e.getMessage()), "googlepay");
											}
										} else {
											if (inv.hasPurchase(productid))
											{
												Log.d("SDK","payGameCoin-查询到有未完成订单，商品sku1： " + inv);
												try {
													mHelper.consumeAsync(inv.getPurchase(productid),
															new IabHelper.OnConsumeFinishedListener() {
																@Override
																public void onConsumeFinished(Purchase purchase, IabResult result) {
																	if (result.isSuccess()) {
																		Log.d("SDK", "支付成功");
																		// isRun is false here because the purchase flow
																		// launches right after, and its own listener queries
																		// the inventory again.
																		onPaySuccessed(activity,purchase,false);
																	} else {
																		Log.d("SDK", "Error while consuming: " + result);
																		PopApi.crashLog(context, StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----payGameCoin:" + result.toString()), "googlepay");
																	}
																	// Runs whether or not the consume succeeded, so the
																	// buyer always reaches the purchase flow.
																	try {
																		mHelper.launchPurchaseFlow(activity, productid, RC_REQUEST,mPurchaseFinishedListener, orderId);
																	} catch (MyIllegalStateException e) {
																		e.printStackTrace();
																	}
																}
															});
												} catch (MyIllegalStateException e) {
													e.printStackTrace();
												}
											} else {
												try {
													mHelper.launchPurchaseFlow(activity, productid, RC_REQUEST, mPurchaseFinishedListener, orderId);
												} catch (MyIllegalStateException e) {
													e.printStackTrace();
												}
												// Logged with "0" as soon as the flow is launched;
												// the "1" event comes later from
												// mPurchaseFinishedListener.
												FacebookLog.showInitiatedCheckout(productid,"0");
											}
										}
									}
								});
					} catch (MyIllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					// Shown when setup failed or has not finished yet, because iap_is_ok is still
					// false.
					Log.d("SDK", "showGameCoin-else:Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试");
					UiUtil.showToast(activity, "Google Play failed to initialize and is currently unable to pay. Please make sure your region supports Google Play payments or restart the game.");
					FacebookLog.showInitiatedCheckout(productid,"0");
				}
			}
		});
	}

	//支付成功回调接口
	private static void onPaySuccessed(Context ctx,Purchase purchase, boolean isRun){
		//原始订单消息
		String originalJson = purchase.getOriginalJson();
		//签名
		String signature = purchase.getSignature();
		//CP订单号
		String orderId = purchase.getDeveloperPayload();
		// This local shadows the static productId, so the report names the purchased SKU even if a
		// later show call changed the stored product.
		String productId = purchase.getSku();
		// Worked chain: a consume succeeds, the purchase is reported, isRun is true, so the
		// inventory is queried again; any further owned SKU is consumed and reported in turn until
		// a query finds none.
		Log.d("SDK", "gg-orderId：" + orderId +"----productId:"+productId);
		try {
			// The price is the static value from the last showGameCoin or showSDKGameCoin call ("0"
			// before the first), not read from the purchase. A non-numeric price makes parseFloat throw, which is
			// caught below and logged, so this purchase is not reported.
			PopApi.sharedInstance().lorbevioSDKPaySuccess(ctx, PopApi.PAY_TYPE_GOOGLE, productId,"", originalJson, signature, Float.parseFloat(productPrice), "", orderId,0);
			// 未绑定账号时提示用户绑定
			if (!PopApi.sharedInstance().isBindStatus()){
				// Opens the bind notice from the given context on each report made while PopApi
				// says the account is unbound.
				Intent intent=new Intent(ctx, NoticeBindActivity.class);
				ctx.startActivity(intent);
			}
			if(isRun) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		} catch (Exception e) {
			// Catches any failure, including a bad price or an exception from the query, and logs
			// the payload and raw JSON; the purchase has already been consumed by this point.
			PopApi.crashLog(context, StringUtil.getDeviceInfo(context),new StringBuffer("order:" + purchase.getDeveloperPayload() + "----------------purchase:" + purchase.getOriginalJson() + "-----onPaySuccessed-e:" + e.getMessage()), "googlepay");
		}
	}

	/**
	 * Safe to call before init because of the null check; later calls must re-run init before
	 * using the helper again.
	 */
	public static void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
	}

	// 查询已购买的商品并消耗未完成的订单
	public static void queryInventoryAsync(){
		Log.d("SDK", "gg-requestCode-queryInventoryAsync：" );
		// Does nothing before init, so it can be called at any time, for example on resume, to
		// consume owned purchases and report them.
		if(mHelper !=null){
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (MyIllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the helper's answer, or false if it throws, so the host can treat the result as not
	 * handled; the request and result codes are kept in the crash log.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SDK", "gg-requestCode：" + requestCode +"----resultCode:"+resultCode);
		boolean flag=false;
		try {
			flag=getIabHelper().handleActivityResult(requestCode, resultCode, data);
		} catch (MyIllegalStateException e) {
			PopApi.crashLog(context,StringUtil.getDeviceInfo(context),new StringBuffer("productId:" + productId + "-----handleActivityResult-e:" + e.getMessage()+"-requestCode："+requestCode +"----resultCode:"+resultCode), "googlepay");
		}
		return flag;
	}
}

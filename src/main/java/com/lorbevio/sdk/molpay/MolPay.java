/*
 * Takes a payment in two steps that share static fields. A buy method picks test or live
 * credentials, records the currency, description and product, and asks PopApi to create an order.
 * showMolPay then builds the payment request from those fields plus the order id, and opens the
 * payment flow. showMolPay therefore relies on a buy method having run earlier in the same
 * process. After any callback it opens the blank pay activity and finishes the current one.
 */
package com.lorbevio.sdk.molpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.payinterface.PayBlankLandScapeActivity;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.daltanor.payment.PaymentListener;
import com.daltanor.payment.RazerGoldPayment;

import java.math.BigDecimal;

public class MolPay {
	
	/**
	 * Key and application code chosen by the most recent buy call; showMolPay reads them when it
	 * creates the payment object.
	 */
	private static String secret_key;
	private static String application_code;
	private static String currencyCode;
	private static String description;
	private static String productId;
	
	public static void onBuyPressed(Activity _context, 
			
			final String sanboxSecretKey,
			final String sandboxApplicationCode,
			final String productSecretKey,
			final String productApplicationCode,
			final String serverId,
			final String gameUserId,
			final String price, 
			final String curryCode, 
			final String desc,
			final String roleId,
			final String productid,
			final String otherCurrency,
			final Float otherCurrrencyPrice
			) {  

			Log.d("SDK","MolPay-onBuyPressed-price:" + price+"-----productId:"+productid+"-----roleId:"+roleId);
			// PopApi's test flag chooses between the sandbox and live credential pairs supplied by
			// the caller.
			if(PopApi.isTestflag()){
				secret_key = sanboxSecretKey;
				application_code =sandboxApplicationCode;
			}else{
				secret_key = productSecretKey;
				application_code = productApplicationCode;
			}
			
			currencyCode = curryCode;
			description = desc;
			productId = productid;
			
			PopApi.sharedInstance().initPayOrder(_context, PopApi.PAY_TYPE_MOL, serverId, productid, price, 
					roleId, gameUserId, 0, otherCurrency, otherCurrrencyPrice);
			
	} 
	
	public static void onSDKBuyPressed(Activity _context, 
			
			final String gameUserId,
			final String price, 
			final String curryCode, 
			final String desc,
			final String productid,
			final String otherCurrency,
			final Float otherCurrrencyPrice
			) {  

			Log.d("SDK","MolPay-onBuyPressed-price:" + price+"-----productId:"+productid+"");
			// Here the credentials come from preferences under fixed keys rather than from
			// parameters, and the payment library's test mode is set to match the flag.
			if(PopApi.isTestflag()){
				
				RazerGoldPayment.setTestMode(true);
				
				secret_key = PreferenceUtil.getString(_context,"molSanboxSecretKey");
				application_code = PreferenceUtil.getString(_context,"molSanboxApplicationCode");
			}else{
				
				RazerGoldPayment.setTestMode(false);
				
				secret_key = PreferenceUtil.getString(_context,"molProductSecretKey");
				application_code = PreferenceUtil.getString(_context,"molProductApplicationCode");
			}
			
			currencyCode = curryCode;
			description = desc;
			productId = productid;
			
			// Unlike onBuyPressed, no server id or role id goes into the order.
			PopApi.sharedInstance().initSDKPayOrder(_context, PopApi.PAY_TYPE_MOL, productid, price, 
					gameUserId, 0, otherCurrency, otherCurrrencyPrice);
			
	} 
	
	public static void showMolPay(
			final Activity _context,
			final String orderId,
			final String gameUserId,
			final Float productPrice,
			final String roleId,
			final String otherCurrency,
			final Float otherCurrrencyPrice
			){  

	        // The payment object is built and launched on the UI thread.
	        _context.runOnUiThread (new Runnable() {
        	   public void run (){
	        		  
        		RazerGoldPayment molPayment = new RazerGoldPayment(_context,secret_key,application_code);
        		Bundle input = new Bundle();
        		
				input.putString( "referenceId", orderId);
				
				BigDecimal bdOtherCurrecnyPrice;
				 
			   // A non-empty otherCurrency switches both the amount and the currency code to the
			   // alternate pair. In that case otherCurrrencyPrice must be non-null. Otherwise
			   // productPrice and the stored currencyCode are used.
			   if(otherCurrency!=null && !"".equals(otherCurrency)){
					
					bdOtherCurrecnyPrice = new BigDecimal(Float.toString(otherCurrrencyPrice));
					input.putString( "currencyCode",otherCurrency);
				}else{
					
					bdOtherCurrecnyPrice = new BigDecimal(Float.toString(productPrice));					
					input.putString( "currencyCode",currencyCode);
				}
				
				// The amount is in hundredths. For example, 4.99f becomes the text 4.99 through
				// Float.toString; times 100 gives 499.00, and floatValue plus the int cast give
				// 499. Going through the string keeps the printed decimal digits instead of the
				// float's binary expansion.
				BigDecimal bigNum = new BigDecimal(Float.toString(100.0f));					
				input.putLong( "amount",(int)(bdOtherCurrecnyPrice.multiply(bigNum).floatValue()));
				input.putString( "customerId", PopApi.getNowLoginUser());

				// The order id is appended to the stored description, as in "Gems(Ref.ID:123)".
				input.putString( "description", description + "(Ref.ID:" + orderId + ")");
				
				try {
					molPayment.pay(_context, input,new PaymentListener(){
						public void onBack(int resultCode,Bundle result)
						{
					
							Long amount = result.getLong("amount");
							String resultStr = result.getString("result");
							String currenryCode = result.getString("currencyCode");
							String customerId = result.getString("customerId");
							String paymentId = result.getString("paymentId");
							String referenceId = result.getString("referenceId");
							String resultInfo = result.getString("resultInfo");
							Log.d("SDK","mol-amount:"+amount+"---result:"+resultStr+"-----currencyCode:"+currenryCode+"-----customerId:"+customerId+"------paymentId:"+paymentId+"-----referenceId:"+referenceId+"-----resultInfo:"+resultInfo);
							
							// Only the result string A10000 triggers the purchase events. They
							// report productPrice even when an alternate currency was charged.
							if("A10000".equals(resultStr)){
								Log.d("SDK","MOLPAY-SUCCESS");
								FacebookLog.showPurchased(productId, String.valueOf(productPrice), "1", "molpay");
								Kochava.purchase("molpay purchase", productPrice, orderId);		
							}
							
							// Runs after every callback, success or not. It resets the
							// double-click guard and replaces this activity with the blank pay
							// screen.
							NoDoubleClickUtil.initLastClickTime();
							Intent intent = new Intent(_context, PayBlankLandScapeActivity.class);     
				            _context.startActivity(intent); 
				            _context.finish();
						}
					});
				} catch (Exception e) {
					
					// An exception thrown while starting the payment is only logged, and the
					// current activity stays open.
					Log.d("SDK","onShowMolPay-Exception:",e);
				}
        	}
		});
	}  
}

/*
 * Wraps the tracker library in static helpers. init configures the tracker with an app id and
 * currency, and registers a listener that parses attribution results, copies their fields into the
 * KochavaEventByGame singleton and saves the raw result in preferences. Each other method builds
 * one tracker event and sends it, filling in the user id and currency held in static fields, so
 * setUserId and init should run before events are sent.
 */
package com.lorbevio.sdk.kochava;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.kochava.base.AttributionListener;
import com.kochava.base.Tracker;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Kochava {
	
	/**
	 * Attached to checkout and purchase events; stays "usd" until init replaces it with whatever
	 * is passed, null included.
	 */
	private static String currency ="usd";
	/**
	 * Null until setUserId is called, so events sent earlier carry no user id.
	 */
	private static String userId;
	
	public static void setUserId(String userId){
		Log.d("SDK","Kochava-setUserId:"+userId);
		Kochava.userId = userId;		 
	}
	public static void openDeug(boolean errorFlag,boolean logFlag){
	}
	
	/**
	 * Every other method sends through the tracker configured here. The listener below may fire
	 * later, whenever an attribution result arrives.
	 */
	public static void init(Context context,String mykochavaappguid,String _currency){
		
		currency = _currency;
		Tracker.configure(new Tracker.Configuration(context)
			.setAppGuid(mykochavaappguid)
			.setLogLevel(5)
			.setAttributionListener(new AttributionListener() {
				@Override
				public void onAttributionReceived(@NonNull String value) {
					Log.d("SDK","Kochava-init-onAttributionReceived:"+value);
					try {
						// An empty result is skipped without parsing, and malformed JSON ends in
						// the empty catch, so nothing is stored.
						if(!"".equals(value)){
							JSONObject jsonObj = new JSONObject(value);
							Log.d("SDK","Kochava-init-onAttributionReceived2:"+value);
							// optString yields an empty string for a missing key, so a result
							// without an attribution key is still accepted; only the literal
							// "false" is rejected.
							if(!"false".equals(jsonObj.optString("attribution"))){
								putSDKServerData(jsonObj);
								// The saved copy is read before it is overwritten below, so the
								// install source event fires only while no earlier accepted result
								// is stored, such as the first one on a fresh install.
								String attributionData =  PreferenceUtil.getString(context, "kochavaAttributionData");
								if("".equals(attributionData)){
									PopApi.sharedInstance().kochavaSourceEvent(context, "install");
								}
								PreferenceUtil.pubString(context, "kochavaAttributionData", value);
							}
						}					
					} catch (JSONException e) {
					}
				}
			})
		);
	}

	public static String myKochavaDeviceId(){
		
		String deviceId = Tracker.getDeviceId();
		Log.d("SDK","Kochava-myKochavaDeviceId:"+deviceId);
		return deviceId;
	}
	
	/**
	 * The game user id is sent as content id and the virtual currency name as content type.
	 */
	public static void checkoutStart(String productName,String virtualCurrencyName,String gameuser_id){		
		
		Log.d("SDK","Kochava-checkoutStart");
		Tracker.sendEvent(new Tracker.Event(2)
				.setName(productName)
				.setUserId(userId)
				.setCurrency(currency)
				.setContentId(gameuser_id)
				.setContentType(virtualCurrencyName));
	}
	
	public static void purchase(String productName,float price,String transactionId){		

		Log.d("SDK","Kochava-purchase");
		Tracker.sendEvent(new Tracker.Event(6)
				.setName(productName)
				.setUserId(userId)
				.setCurrency(currency)
				.setPrice(price)
				.setOrderId(transactionId));
	}
	
	public static void levelComplete( String description){ 
		Log.d("SDK","Kochava-levelComplete" + description);
         Tracker.sendEvent(new Tracker.Event(5)
         .setUserId(userId)
         .setLevel(description));
	}
	
	public static void achievement( String description){ 
		Log.d("SDK","Kochava-achievement:"+description);
         Tracker.sendEvent(new Tracker.Event(1)
         .setUserId(userId)
         .setDescription(description));
	}	

	public static void registrationComplete(String username,String registrationMethod){ 
		Log.d("SDK","Kochava-registrationComplete");
         Tracker.sendEvent(new Tracker.Event(8)
         .setName(username)
         .setUserId(userId)
         .setRegistrationMethod(registrationMethod));
	}
	
	public static void view(String contentId){ 
		Log.d("SDK","Kochava-view()");
         Tracker.sendEvent(new Tracker.Event(11)
         .setName(contentId)
         .setUserId(userId));
	}
	
	/**
	 * Unlike purchase, this sends no user id or order id; the name is fixed, and the receipt and
	 * signature travel with the event.
	 */
	public static void onGooglePlayPurchaseResult(float price,String receipt,String signature){
		
		Log.d("SDK","Kochava-onGooglePlayPurchaseResult");
		
		Tracker.sendEvent(new Tracker.Event(6)
				.setGooglePlayReceipt(receipt,signature)
				.setPrice(price)
				.setCurrency(currency)
				.setName("in app purchase"));
	}
	
	/**
	 * The product string is the event type, the event name and the custom key, with itemNumber as
	 * that key's value.
	 */
	public static void CustomEvents(String product,String itemNumber){
		Log.d("SDK","Kochava-CustomEvents:"+product);
		Tracker.sendEvent(new Tracker.Event(product)
			.addCustom(product, itemNumber)
			.setName(product));
	}
	
	/**
	 * One guarded setter call per known key. opt returns null for a missing key, so absent keys
	 * keep the earlier value or the empty default. A JSON null is not Java null and is stored as
	 * the text "null". id_type feeds setDeviceType, and install_matched_by feeds setMatchedBy.
	 */
	public static void putSDKServerData(JSONObject jsonObj){
		
		try {
				if(jsonObj.opt("ip_address")!=null)
					KochavaEventByGame.sharedInstance().setDeviceIp(jsonObj.get("ip_address").toString());		
				if(jsonObj.opt("network")!=null)
					KochavaEventByGame.sharedInstance().setNetworkName(jsonObj.get("network").toString());
				if(jsonObj.opt("campaign_id")!=null)			
					KochavaEventByGame.sharedInstance().setCampaignId(jsonObj.get("campaign_id").toString());
				if(jsonObj.opt("campaign")!=null)	
					KochavaEventByGame.sharedInstance().setCampaignName(jsonObj.get("campaign").toString());
				if(jsonObj.opt("tracker")!=null)
					KochavaEventByGame.sharedInstance().setTrackerName(jsonObj.get("tracker").toString());
				if(jsonObj.opt("tracker_id")!=null)        
					KochavaEventByGame.sharedInstance().setTrackerId(jsonObj.get("tracker_id").toString());
				if(jsonObj.opt("site_id")!=null)        
					KochavaEventByGame.sharedInstance().setSiteId(jsonObj.get("site_id").toString());
				if(jsonObj.opt("creative_id")!=null)        
					KochavaEventByGame.sharedInstance().setCreativeId(jsonObj.get("creative_id").toString());
				if(jsonObj.opt("country")!=null)        
					KochavaEventByGame.sharedInstance().setCountry(jsonObj.get("country").toString());
				if(jsonObj.opt("device_ver")!=null)        
					KochavaEventByGame.sharedInstance().setDeviceVer(jsonObj.get("device_ver").toString());
				if(jsonObj.opt("id_type")!=null)        
					KochavaEventByGame.sharedInstance().setDeviceType(jsonObj.get("id_type").toString());
				if(jsonObj.opt("install_matched_by")!=null)        
					KochavaEventByGame.sharedInstance().setMatchedBy(jsonObj.get("install_matched_by").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  	
	}
}

/*
 * Holds attribution details in one shared instance, which Kochava.putSDKServerData fills from
 * parsed attribution results. Two static helpers also turn a purchase into a custom tracker event.
 * Every field starts as an empty string, so a getter returns "" until a matching key has arrived.
 */
package com.lorbevio.sdk.kochava;

import android.util.Log;

public class KochavaEventByGame {

	private String deviceIp="";
	private String networkName="";
	private String campaignId="";
	private String campaignName="";
	private String trackerName="";
	private String trackerId="";
	private String siteId="";
	private String creativeId="";
	private String city="";
	private String country="";
	private String deviceVer="";
	private String deviceType="";
	private String matchedBy="";
	
    /**
     * Four product ids map to fixed event names. Any other id, such as com.bladewings.lorbevio.04,
     * falls through to the else branch, and the price string itself becomes the event name.
     */
    public static void bwPrice(String productId,String price){
   	 
   	 	if("com.bladewings.lorbevio.01".equals(productId)){
   	 		Kochava.CustomEvents("Halfyearcard","");
   	 	}else if("com.bladewings.lorbevio.02".equals(productId)){
   	 		Kochava.CustomEvents("Quartercard","");
   	 	}else if("com.bladewings.lorbevio.03".equals(productId)){
   	 		Kochava.CustomEvents("Monthlycard","");
   	 	}else if("com.bladewings.lorbevio.05".equals(productId)){
   	 		Kochava.CustomEvents("INFund","");
   	 	}else{
   	 		Kochava.CustomEvents(price,"");
   	 	}
   }
   
   /**
    * Only the seven listed price strings send an event, named after the price. Matching is exact
    * text equality, so "4.99" sends one while "5.00" or "4.990" send nothing.
    */
   public static void licPrice(String price){
		 
		 if("0.99".equals(price)
				 || "4.99".equals(price)
				 || "14.99".equals(price)
				 || "29.99".equals(price)
				 || "49.99".equals(price)
				 || "74.99".equals(price)
				 || "99.99".equals(price)
				 ){
   	 		Kochava.CustomEvents(price,"");
		 }
  }

	/**
	 * Private, so instances come only from sharedInstance.
	 */
	private KochavaEventByGame() {

	}
	public String getMatchedBy() {
		return matchedBy;
	}
	public void setMatchedBy(String matched_by) {
		this.matchedBy = matched_by;
	}
	/**
	 * Created lazily on the first sharedInstance call and reused afterwards, so every caller reads
	 * and writes the same field values.
	 */
	private static KochavaEventByGame  instance;
	public static KochavaEventByGame sharedInstance(){
		if(instance == null){
			Log.i("SDK","KochavaEventByGame instance is null ");
			instance = new KochavaEventByGame();
		}
		return instance;
	}

	public String getDeviceIp() {
		return deviceIp;
	}
	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}
	public String getNetworkName() {
		return networkName;
	}
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}
	public String getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}
	public String getCampaignName() {
		return campaignName;
	}
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}
	public String getTrackerName() {
		return trackerName;
	}
	public void setTrackerName(String trackerName) {
		this.trackerName = trackerName;
	}
	public String getTrackerId() {
		return trackerId;
	}
	public void setTrackerId(String trackerId) {
		this.trackerId = trackerId;
	}
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public String getCreativeId() {
		return creativeId;
	}
	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getDeviceVer() {
		return deviceVer;
	}
	public void setDeviceVer(String deviceVer) {
		this.deviceVer = deviceVer;
	}	
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}

package com.sdk.common;

/**
 * The purchase requested by the game through Pay.
 */
public class PayInfo {
	public int price;
	public int currencyType;
	public int commodityId;
	public String commodityName = "";
	public String sdkCommodityId = "";
	public int count;
	public int soulCount;
	public String customStr = "";
	public String callbackUrl = "";
	public String platformId = "";
}

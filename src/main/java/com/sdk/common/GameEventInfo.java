/*
 * Plain holder whose fields the game fills; strings start empty rather than null, and numbers
 * start at zero.
 */
package com.sdk.common;

/**
 * Player state reported by the game through SendPlayerInfo.
 */
public class GameEventInfo {
	public int eventType;
	public int serverId;
	public String serverName = "";
	public long accountId;
	public long playerId;
	public int playerLevel;
	public String playerName = "";
	public long playerCreateTime;
	public int vipLevel;
	public int soul;
	public int gold;
	public int charge;
	public String gangName = "";
}

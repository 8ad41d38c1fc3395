package com.solbelor.rpc.ads.model;

/**
 * 礼品卡兑换的奖励
 */
public class Gift {
	/** 0 金币, 1 宝石 */
	public int type;
	public int count;
}

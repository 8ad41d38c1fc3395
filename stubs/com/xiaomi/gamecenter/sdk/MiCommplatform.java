package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Stand-in for the Xiaomi game-center SDK, a sign-in and billing service that is
 * not rebuilt here. It writes to the log (tag MiCommplatform) what it is asked and
 * answers each call through its listener: sign-in fails (-102) and payment is
 * unpaid (-1) unless a test's own call sets another answer.
 */
public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	private static MiCommplatform instance = new MiCommplatform();

	private int loginCode = -102;
	private MiAccountInfo account;
	private int payCode = -1;

	public static void Init(Context context, MiAppInfo appInfo) {
		Log.i(TAG, "Init");
		instance = new MiCommplatform();
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** For tests only: the answer that the next sign-ins get. */
	public void setLoginResult(int code, MiAccountInfo account) {
		this.loginCode = code;
		this.account = account;
	}

	/** For tests only: the answer that the next payments get. */
	public void setPayResult(int code) {
		this.payCode = code;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		Log.i(TAG, "miLogin: " + loginCode);
		listener.finishLoginProcess(loginCode, account);
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay " + buyInfo + ": " + payCode);
		listener.finishPayProcess(payCode);
	}
}

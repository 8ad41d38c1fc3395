/*
 * Hosts the Unity player and bridges it to Android dialogs, a paycode.properties asset, a
 * gift-card RPC and the MiCommplatform SDK for login and payment. onCreate loads the asset into
 * PayCodeMap, pushes display flags to the Unity receiver object as string messages, initialises
 * MiCommplatform and schedules a login five seconds later. The public methods order, OnGameExit,
 * OnAbout and showGiftDialog post their UI work with runOnUiThread. order stores the requested key
 * in the static LEASE_PAYCODE; MiPay then maps that key to a product code and, on success, echoes
 * the key back to Unity.
 */
package com.solbelor.unityandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solbelor.rpc.ads.AdsTransport;
import com.solbelor.rpc.ads.model.Gift;
import com.solbelor.rpc.exception.RpcException;
import com.solbelor.rpc.util.StringUtil;
import com.solbelor.util.AndroidUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class UnityAndroidActivity extends UnityPlayerActivity {

	/**
	 * Same object as this, assigned in onCreate; MiLogin and MiPay pass it to MiCommplatform.
	 */
	private Activity activity;
	/**
	 * Static handle set in onCreate; the gift flow uses it for the inflater, the ProgressDialog
	 * and the device ID.
	 */
	public static UnityAndroidActivity currentActivity = null;
	public static boolean isRunning = false;

	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage sent from this class.
	 */
	public static String UnityGameObjectName = "AndroidMessageReceiver";
	/**
	 * Unity method invoked on that object when a payment finishes with code 0.
	 */
	public static String unityRecallNameString = "PaySuccess";

	/**
	 * PayCodeMap key of the item last passed to order; MiPay and its callback read it later.
	 */
	public static String LEASE_PAYCODE = "";

	/**
	 * 从配置文件获取paycode
	 */
	private Map<String, String> PayCodeMap = new HashMap<String, String>();

	/**
	 * Must be set before InitPayCode, which opens the asset through it; dialogs and Toasts also
	 * use it.
	 */
	private Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.LogCat("onCreate");

		// Keeps the screen on while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		currentActivity = this;
		isRunning = true;

		context = this;
		// Must run before the messages below, because they read show_get_or_buy, imsi_type and
		// show_more_btn from PayCodeMap. For show_more_btn, Boolean.valueOf gives true only for
		// "true" in any case; anything else, including null, sends "0".
		InitPayCode();

		// 更新是否显示“获取”或“购买”
		if (PayCodeMap.get("show_get_or_buy").compareTo("get") == 0) {
			// Only the exact value "get" sends 1/0, which selects the "get" wording. Any other
			// value sends 0/1, which shows buying in the shop.
			UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsPurchseShowGet", "1");
			UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsShowBuyInShop", "0");
		} else {
			UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsPurchseShowGet", "0");
			UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsShowBuyInShop", "1");
		}
		// 更新IMSI
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIMSI", PayCodeMap.get("imsi_type"));
		// 更新列表中是否加显示更多游戏按钮
		if (Boolean.valueOf(PayCodeMap.get("show_more_btn")))
			UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsShowMoreGame", "1");
		else
			UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsShowMoreGame", "0");
		// 是否显示一毛市场按钮
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsShowOneMaoBtn", "1");
		// 是否屏蔽引导信息
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateDisableRight", "0");
		// 是否点击开始时显示获取购买页面
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsPurchseShowShort", "0");
		// 是否屏蔽主界面广任务弹窗
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateDisablePop", "0");
		// 是否显示额外的除获取天女动作后的额外任务奖励
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateShowExMissionReward", "1");
		// 显示额外任务，梳子上是否显示字样
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateShowExMissionRewardShowWord", "1");
		// 是否显示额外梳子任务资费
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateShowExMissionBtnBuyWithMoney", "1");
		// 额外任务梳子和止否在天女页面右上角显示大图标
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateIsExBuyBtnShowDetial", "1");
		// 如果梳子和天女的文字描述看不太清楚，可以设置成较大的值
		UnityPlayer.UnitySendMessage(UnityAndroidActivity.UnityGameObjectName, "updateinfoSize", "1.6");
		
		
		// Nothing earlier in onCreate reads activity, but MiLogin and MiPay do, so it is set
		// before they can run.
		activity = this;
	    
	    // The app ID and key are registered through MiCommplatform.Init before the delayed login,
	    // which is the first MiCommplatform call made here.
	    MiAppInfo appInfo =new MiAppInfo();
	    appInfo.setAppId("YOUR_MI_APP_ID");
	    appInfo.setAppKey("YOUR_MI_APP_KEY");
	        
	   MiCommplatform.Init(this, appInfo);
	   
	   // onCreate runs on the UI thread, so this Handler posts to the main looper and MiLogin runs
	   // there after 5000 ms.
	   Handler handler = new Handler(); // 在当前线程中获取当前线程的Handler对象。

       // 相当于开启一个定时器，5秒之后运行内部代码
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               // 5秒之后调用
               MiLogin();
           }
       }, 5000);
	   
	}

	/**
	 * Starts a purchase for a PayCodeMap key such as "ft_zas_s_1". The key is stored statically,
	 * then MiPay is posted to the UI thread, where any exception it throws is only logged.
	 */
	public void order(final String mPaycode) {
		LEASE_PAYCODE = mPaycode;

		LogUtil.LogCat(LEASE_PAYCODE);
		LogUtil.LogCat(PayCodeMap.get(LEASE_PAYCODE));

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.LogCat("提交订单购买中...");
				try {
					MiPay();
				} catch (Exception e) {
					LogUtil.LogCat("购买道具失败！");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.LogCat("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.LogCat("onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.LogCat("onDestroy");
	}

	/**
	 * Asks for confirmation before leaving. Only the confirm button calls finish(); cancel just
	 * closes the dialog.
	 */
	@SuppressLint("NewApi")
	public void OnGameExit() {
		LogUtil.LogCat("OnGameExit");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("温馨提示");
				builder.setMessage("确认要退出游戏吗？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * The posted Runnable is empty, so apart from logging this has no effect.
	 */
	public void OnMore() {
		LogUtil.LogCat("OnMore");

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Shows a five-line read-only list built from the about-related entries in PayCodeMap.
	 */
	public void OnAbout() {
		LogUtil.LogCat("OnAbout");

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String[] info = new String[5];

				String AppName = "";
				String DevelopCompanyName = "";
				String PublishCompanyName = "";

				try {
					// Properties.load reads its stream as ISO-8859-1, so re-encoding to those
					// bytes and decoding as UTF-8 restores text stored as UTF-8 in the asset. For
					// example, a two-character Chinese name arrives as six Latin-1 characters and
					// becomes two again.
					AppName = new String(PayCodeMap.get("app_name").getBytes("ISO-8859-1"), "utf-8");
					DevelopCompanyName = new String(PayCodeMap.get("develop_company_name").getBytes("ISO-8859-1"), "utf-8");
					PublishCompanyName = new String(PayCodeMap.get("publish_company_name").getBytes("ISO-8859-1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					// The try stops at the first failure, so names not yet decoded stay as empty
					// strings.
					e.printStackTrace();
				}

				info[0] = "游戏名称：" + AppName;
				info[1] = "开发商：" + DevelopCompanyName;
				info[2] = "发行商：" + PublishCompanyName;
				// The phone number and version are shown as loaded, without the re-decoding
				// applied to the names.
				info[3] = "客服电话：" + PayCodeMap.get("tele_number");
				info[4] = "版本号：" + PayCodeMap.get("version_name");

				new AlertDialog.Builder(context).setTitle("关于信息").setItems(info, null)
						.setNegativeButton("确定", null).show();
			}
		});
	}

	/**
	 * Copies a fixed set of keys from paycode.properties. The loop adds ten of them, ft_zas_g_1 to
	 * _5 and ft_zas_c_1 to _5. A key missing from the file is stored with a null value.
	 */
	private void InitPayCode() {
		Properties properties = new Properties();
		// Try-with-resources closes the stream. Any exception, such as a missing asset, is
		// printed, and PayCodeMap keeps only the entries put before the failure.
		try (InputStream in = context.getAssets().open("paycode.properties")) {

			properties.load(in);

			PayCodeMap.put("appid", properties.getProperty("appid"));
			for (int i = 1; i <= 5; ++i) {
				PayCodeMap.put("ft_zas_g_" + i, properties.getProperty("ft_zas_g_" + i)); // 梳子
				PayCodeMap.put("ft_zas_c_" + i, properties.getProperty("ft_zas_c_" + i)); // 天女（传说）
			}
			PayCodeMap.put("ft_zas_s_1", properties.getProperty("ft_zas_s_1")); // 枪
			PayCodeMap.put("ft_zas_bigpack_1", properties.getProperty("ft_zas_bigpack_1"));// 最大礼包-第一关
			PayCodeMap.put("ft_zas_onemaopack", properties.getProperty("ft_zas_onemaopack"));// 一毛市场礼包
			PayCodeMap.put("ft_zas_mr", properties.getProperty("ft_zas_mr"));// 永久2倍
			PayCodeMap.put("ft_zas_akpkg", properties.getProperty("ft_zas_akpkg"));// AK任务

			PayCodeMap.put("show_get_or_buy", properties.getProperty("show_get_or_buy"));

			PayCodeMap.put("imsi_type", properties.getProperty("imsi_type"));

			PayCodeMap.put("show_more_btn", properties.getProperty("show_more_btn"));

			PayCodeMap.put("app_name", properties.getProperty("app_name"));
			PayCodeMap.put("develop_company_name", properties.getProperty("develop_company_name"));
			PayCodeMap.put("publish_company_name", properties.getProperty("publish_company_name"));
			PayCodeMap.put("tele_number", properties.getProperty("tele_number"));
			PayCodeMap.put("version_name", properties.getProperty("version_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 礼品卡输入框.
	 */
	public void showGiftDialog() {

		LogUtil.LogCat("showGiftDialog");
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Layout and view are found by name through getIdentifier, so the package needs a
				// layout input_text that contains an EditText with ID ftinput.
				LayoutInflater inflator = (LayoutInflater) UnityAndroidActivity.currentActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflator.inflate(getResources().getIdentifier("input_text", "layout",
						UnityAndroidActivity.this.getPackageName()), null);
				final EditText et = view.findViewById(getResources().getIdentifier("ftinput", "id",
						UnityAndroidActivity.this.getPackageName()));
				new AlertDialog.Builder(context).setTitle("礼品卡").setView(view)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The text is read when confirm is pressed, not when the dialog
								// opens.
								final String giftID = et.getText().toString();

								// An empty ID only shows a Toast; no request is made and no
								// progress dialog opens.
								if (StringUtil.isNotEmpty(giftID)) {
									final ProgressDialog progressdialog = new ProgressDialog(
											UnityAndroidActivity.currentActivity);
									progressdialog.setMessage("兑换中...");
									progressdialog.show();
									// The network lookup runs on a new thread. The progress dialog
									// stays up until it either succeeds or throws RpcException.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												// The lookup sends a fixed package string, this
												// device's unique ID and the entered gift ID.
												final Gift gift = AdsTransport.INSTANCE.getGift(
														"com.solbelor.sniperzombie.jj", AndroidUtil
																.getAndroidUniqueID(UnityAndroidActivity.currentActivity),
														giftID);

												// A count of zero or less, or a type other than 0
												// (gold) or 1 (gem), is thrown as RpcException so it
												// shares the error path. For example, type 2 with
												// count 10 sends nothing to Unity and shows the
												// error Toast.
												if (gift.count > 0) {
													if (gift.type == 0) {
														LogUtil.LogCat("Add Gold from gift:" + gift.count);
														UnityPlayer.UnitySendMessage(
																UnityAndroidActivity.UnityGameObjectName,
																"AddGiftGold",
																"" + gift.count);
													} else if (gift.type == 1) {
														LogUtil.LogCat("Add Gem from gift:" + gift.count);
														UnityPlayer.UnitySendMessage(
																UnityAndroidActivity.UnityGameObjectName,
																"AddGiftGem",
																"" + gift.count);
													} else {
														throw new RpcException("unknown gift type " + gift.type);
													}
												} else {
													throw new RpcException("empty gift");
												}
												progressdialog.dismiss();
												// This runs on the worker thread, so the Toast is
												// posted back to the UI thread.
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(context, "礼品卡使用成功！", Toast.LENGTH_SHORT).show();
													}
												});
											} catch (RpcException e) {
												e.printStackTrace();
												progressdialog.dismiss();
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(context, "输入的礼品卡ID错误！", Toast.LENGTH_SHORT).show();
													}
												});
											}
										}
									}).start();
								} else {
									Toast.makeText(context, "礼品卡ID不能为空！", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/**
	 * Login results are only logged; on success the uid and session ID are read but not kept.
	 */
	private void MiLogin() {

		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				switch (code) {
					// Per the log messages, -12 means cancelled, -102 failed and 0 succeeded;
					// other codes are ignored.
					case -12:
						// 取消登录
						LogUtil.LogCat("取消登录");
						break;
					case -102:
						// 登录失败
						LogUtil.LogCat("登陆失败");
						break;
					case 0:
						LogUtil.LogCat("登陆成功");
						accountInfo.getUid(); // 用户ID
						accountInfo.getSessionId(); // SessionId
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * Each call gets a fresh random UUID as its order ID. The product code is the PayCodeMap value
	 * for LEASE_PAYCODE, and the count is fixed at 1.
	 */
	private void MiPay() {
		MiBuyInfo miBuyInfo =new MiBuyInfo();
	    miBuyInfo.setCpOrderId(UUID.randomUUID().toString());//订单号唯一
	    miBuyInfo.setProductCode(PayCodeMap.get(LEASE_PAYCODE)); //指派计费代码
	    
	    LogUtil.LogCat(PayCodeMap.get(LEASE_PAYCODE));
	    
	    miBuyInfo.setCount(1); //设置购买数量
	    MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {          
	    	public void finishPayProcess(int code) {
	    		switch (code) {
	    		// Only code 0 notifies Unity, calling PaySuccess with the LEASE_PAYCODE value
	    		// current when the callback fires. Other codes send nothing.
	    		case 0:
	    			// 支付成功
	    			UnityPlayer.UnitySendMessage(UnityGameObjectName, unityRecallNameString, LEASE_PAYCODE);
	    			break;
	    		}
	        }
	    });
	}

}

/*
 * Robolectric tests that drive UnityAndroidActivity and check what it does by reading the Android
 * log. The Unity and Xiaomi classes it calls write each call to the log, so messages to the game
 * appear under tag UnitySendMessage and SDK calls under MiCommplatform. Each test gets a freshly
 * built and set-up activity. Dialogs are driven by clicking their buttons and then draining the
 * main looper, so that posted work runs before the asserts.
 */
package com.solbelor.unityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.solbelor.sniperzombie.youmeng.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidActivityTest {

	private UnityAndroidActivity activity;

	@Before
	public void start() {
		// setup() takes the activity through its start-up lifecycle, so onCreate's messages and
		// timers are already in place when each test begins.
		activity = Robolectric.buildActivity(UnityAndroidActivity.class).setup().get();
	}

	/**
	 * Keeps only each entry's message text, in the order the entries were logged.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Each UnitySendMessage call is logged as object.method(message), so this list holds
	 * everything sent to the game so far.
	 */
	private static List<String> toGame() {
		return logs("UnitySendMessage");
	}

	/**
	 * Idling the main looper after the click runs the button's listener and whatever it posts
	 * before the caller checks the result.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSendsTheGameItsSettings() {
		// The lists are compared element by element, so the activity must send exactly these
		// thirteen settings, in this order.
		assertEquals(Arrays.asList("AndroidMessageReceiver.updateIsPurchseShowGet(0)",
				"AndroidMessageReceiver.updateIsShowBuyInShop(1)", "AndroidMessageReceiver.updateIMSI(0)",
				"AndroidMessageReceiver.updateIsShowMoreGame(0)", "AndroidMessageReceiver.updateIsShowOneMaoBtn(1)",
				"AndroidMessageReceiver.updateDisableRight(0)", "AndroidMessageReceiver.updateIsPurchseShowShort(0)",
				"AndroidMessageReceiver.updateDisablePop(0)", "AndroidMessageReceiver.updateShowExMissionReward(1)",
				"AndroidMessageReceiver.updateShowExMissionRewardShowWord(1)",
				"AndroidMessageReceiver.updateShowExMissionBtnBuyWithMoney(1)",
				"AndroidMessageReceiver.updateIsExBuyBtnShowDetial(1)", "AndroidMessageReceiver.updateinfoSize(1.6)"),
				toGame());
	}

	@Test
	public void signsInFiveSecondsAfterStart() {
		// Sign-ins are answered with code 0 and this account; without this call the answer is
		// -102.
		MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("10001", "session"));
		// setup() itself moves the clock a few frames on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		// Nothing is logged at 4900 ms, and the sign-in is logged once 100 ms more have passed,
		// which pins the delay at about five seconds.
		assertFalse(logs("MiCommplatform").contains("miLogin: 0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(logs("MiCommplatform").contains("miLogin: 0"));
	}

	@Test
	public void orderChargesTheProductCodeAndTellsTheGameOnlyWhenPaid() {
		// The pay answer still defaults to -1 here, so the game must not be told that this order
		// was paid.
		activity.order("ft_zas_g_1");
		assertFalse(toGame().contains("AndroidMessageReceiver.PaySuccess(ft_zas_g_1)"));

		MiCommplatform.getInstance().setPayResult(0);
		activity.order("ft_zas_c_2");
		List<String> asked = logs("MiCommplatform");
		// The last MiCommplatform line is the charge, logged as "order id: code xcount: result".
		// For ft_zas_c_2 it must contain ": zas_c_2 x1: 0", which means the "ft_" prefix is
		// dropped, one item is bought and the payment succeeded.
		String charge = asked.get(asked.size() - 1);
		assertTrue(charge, charge.contains(": zas_c_2 x1: 0"));
		assertTrue(toGame().contains("AndroidMessageReceiver.PaySuccess(ft_zas_c_2)"));
	}

	/**
	 * Types the id into the gift dialog, presses OK and returns the text of the latest toast.
	 */
	private String redeem(String giftId) throws InterruptedException {
		activity.showGiftDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("礼品卡", shadowOf(dialog).getTitle());
		((EditText) dialog.findViewById(R.id.ftinput)).setText(giftId);
		// Counting toasts before the click spots a new toast even when its text repeats the
		// previous one.
		int shown = ShadowToast.shownToastCount();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Polls 200 times at 25 ms, about five seconds. Real sleeps give work on other threads
		// time to finish, and each idle runs what that work posts. With no new toast, the text of
		// an older toast is returned.
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void giftCardsAddGoldOrGemsAndWrongOrEmptyIdsAddNothing() throws InterruptedException {
		assertEquals("礼品卡使用成功！", redeem("GOLD1000"));
		assertTrue(toGame().contains("AndroidMessageReceiver.AddGiftGold(1000)"));
		assertEquals("礼品卡使用成功！", redeem("GEM50"));
		assertTrue(toGame().contains("AndroidMessageReceiver.AddGiftGem(50)"));

		// The message count before the wrong id proves that the wrong id sends nothing to the
		// game.
		int sent = toGame().size();
		assertEquals("输入的礼品卡ID错误！", redeem("NOSUCHCARD"));
		assertEquals(sent, toGame().size());

		assertEquals("礼品卡ID不能为空！", redeem(""));
		// No progress dialog may be the latest dialog after an empty id.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void aboutShowsTheNamesFromPaycodeProperties() {
		activity.OnAbout();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于信息", shadowOf(dialog).getTitle());
		// Items are compared in order, each one a label joined to its value.
		assertEquals(Arrays.asList("游戏名称：示例游戏", "开发商：示例开发公司", "发行商：示例发行公司", "客服电话：000-00000000",
				"版本号：1.0.0"), Arrays.asList(shadowOf(dialog).getItems()));
	}

	@Test
	public void exitFinishesOnlyWhenConfirmed() {
		activity.OnGameExit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要退出游戏吗？", shadowOf(dialog).getMessage());
		// The negative button must leave the activity running, and the positive button on a second
		// dialog must finish it.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.OnGameExit();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}

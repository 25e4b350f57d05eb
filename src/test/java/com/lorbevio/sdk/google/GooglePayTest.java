/*
 * Drives the in-app billing purchase path under Robolectric. SDKManager.Pay or
 * GooglePayApi.showSDKGameCoin makes an order on SdkServer, the IabHelper launches the buy intent,
 * and BillingHost plays the purchase screen. The tests then check what SdkServer received on
 * /pay/order, /pay/success and /crash, whether the purchase was consumed, and whether the helper's
 * in-progress flag cleared. setUp runs before each test: it launches MainActivity, clears
 * SdkServer and waits for a guest login and an idle helper. The last tests call IabHelper directly
 * to check its rules: setup before use, one async operation at a time, dispose, and setup failing
 * without the billing service.
 */
package com.lorbevio.sdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.trivialdrivesample.util.IabHelper;
import com.lorbevio.sdk.trivialdrivesample.util.IabResult;
import com.sdk.common.SDKManager;
import com.talralix.lorbevio.BillingHost;
import com.talralix.lorbevio.Hosts;
import com.talralix.lorbevio.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

	/**
	 * Product id passed to every purchase; orders and success reports must carry it back unchanged
	 * as productId.
	 */
	static final String SKU = "101291633";

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Hosts.launchMain().get();
		// Clearing after the launch keeps the requests made while MainActivity started out of the
		// counts the tests assert, such as exactly one /pay/order.
		SdkServer.clear();
		// a guest account: not bound
		final AccountSession[] session = new AccountSession[1];
		// A one-element array lets the lambda store the session, since captured locals must be
		// effectively final.
		PopApi.sharedInstance().initLogin(main, s -> session[0] = s);
		// The helper allows one async operation at a time (see oneAsyncOperationAtATime), so a
		// purchase started while MainActivity's own billing work still runs would meet that rule;
		// waiting for idle avoids it.
		Hosts.await(() -> session[0] != null && billingIdle());
	}

	static boolean billingIdle() {
		return !GooglePayApi.getIabHelper().ismAsyncInProgress();
	}

	// Unity's Pay: 4.99 of SKU; waits until the purchase screen is open.
	void payAndAwaitScreen() {
		// The amount 499 comes back as the price "4.99" on the order and on the success report.
		SDKManager.getInstance().Pay(499, 0, 1, "Gems", SKU, 1, "cp", "");
		// A recorded IntentSender request means the helper reached the point of launching the buy
		// intent on main.
		Hosts.await(() -> shadowOf(main).getLastIntentSenderRequest() != null);
	}

	static boolean crashLogged(String text) {
		// Returns true as soon as any /crash report's log contains the text; it is false when no
		// report has arrived yet, so callers poll it through Hosts.await.
		for (Map<String, String> crash : SdkServer.received("/crash")) {
			if (crash.get("log").contains(text))
				return true;
		}
		return false;
	}

	@Test
	public void unpaidPurchaseEndsInFailureAndCrashLog() {
		payAndAwaitScreen();
		List<Map<String, String>> orders = SdkServer.received("/pay/order");
		assertEquals(1, orders.size());
		assertEquals(SKU, orders.get(0).get("productId"));
		assertEquals("4.99", orders.get(0).get("price"));

		BillingHost.finishPurchase(main);
		// Without payNext the purchase screen returns an unpaid result, and the purchase
		// listener's failure shows up only as a crash log.
		Hosts.await(() -> crashLogged("mPurchaseFinishedListener-result"));
		assertTrue(SdkServer.received("/pay/success").isEmpty());
		// Even a failed purchase must give the helper's single async slot back.
		assertFalse(GooglePayApi.getIabHelper().ismAsyncInProgress());
	}

	@Test
	public void paidPurchaseIsConsumedReportedAndGuestToldToBind() {
		BillingHost.payNext();
		payAndAwaitScreen();
		BillingHost.finishPurchase(main);
		Hosts.await(() -> !SdkServer.received("/pay/success").isEmpty() && billingIdle());
		Map<String, String> report = SdkServer.received("/pay/success").get(0);
		assertEquals(SKU, report.get("productId"));
		assertEquals("4.99", report.get("price"));
		// The purchase's developerPayload must equal the SDK order id, which links the billing
		// purchase to the server's order.
		assertTrue(report.get("originalJson").contains("\"developerPayload\":\"" + report.get("orderId") + "\""));
		// consumed: the Play Store no longer lists it
		assertTrue(BillingHost.service().getPurchases(3, main.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

		// setUp logged in as a guest, so the account is still unbound and a paid purchase starts
		// NoticeBindActivity.
		assertFalse(PopApi.sharedInstance().isBindStatus());
		assertTrue(started(NoticeBindActivity.class));
	}

	@Test
	public void purchaseOwnedAtStartIsConsumedAndReported() throws Exception {
		BillingHost.payNext();
		payAndAwaitScreen();
		// paid on the Play Store, but the app died before it got the result
		BillingHost.purchaseScreen(main);
		assertTrue(SdkServer.received("/pay/success").isEmpty());

		// A fresh MainActivity must find the owned purchase itself, consume it and report it.
		Hosts.launchMain();
		Hosts.await(() -> !SdkServer.received("/pay/success").isEmpty() && billingIdle());
		assertEquals(SKU, SdkServer.received("/pay/success").get(0).get("productId"));
		// Exactly one report: the purchase found at start is reported once, not again.
		assertEquals(1, SdkServer.received("/pay/success").size());
	}

	@Test
	public void sdkGameCoinMakesAnOrderWithoutRoleAndLaunchesThePurchase() {
		// Unlike Pay, this path has no role, so the order's serverId is empty.
		GooglePayApi.showSDKGameCoin(main, SKU, "4.99", "cp-sdk");
		Hosts.await(() -> shadowOf(main).getLastIntentSenderRequest() != null);
		Map<String, String> order = SdkServer.received("/pay/order").get(0);
		assertEquals("", order.get("serverId"));
		assertEquals("cp-sdk", order.get("cpOrderId"));
		assertEquals("9", order.get("payType"));
	}

	@Test
	public void secondRequestWhileOneRunsIsRefused() {
		payAndAwaitScreen();
		// The first purchase still holds the helper, so this request is refused with a toast
		// before it makes an order.
		SDKManager.getInstance().Pay(99, 0, 2, "Gold", "101291634", 1, "cp2", "");
		Hosts.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Operate too frequently, please try later", ShadowToast.getTextOfLatestToast());
		assertEquals(1, SdkServer.received("/pay/order").size());
	}

	/**
	 * Returns whether any started activity matches the class. Each call consumes the
	 * started-activity queue as it scans it, so a second call sees only activities started after
	 * the first.
	 */
	boolean started(Class<?> activity) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName()))
				return true;
		}
		return false;
	}

	// IabHelper's rules

	static IabHelper setUpHelper() throws MyIllegalStateException {
		Application app = RuntimeEnvironment.getApplication();
		IabHelper helper = new IabHelper(app, "YOUR_BILLING_PUBLIC_KEY");
		final IabResult[] setup = new IabResult[1];
		// The result arrives through the callback; the loop in Hosts.await lets the service
		// binding complete.
		helper.startSetup(app.getPackageName(), null, null, r -> setup[0] = r);
		Hosts.await(() -> setup[0] != null);
		// The result's text is the assertion message, so a failed setup explains itself.
		assertTrue(setup[0].toString(), setup[0].isSuccess());
		return helper;
	}

	@Test
	public void callsBeforeSetupOrAfterDisposeThrow() throws Exception {
		IabHelper helper = new IabHelper(main, "YOUR_BILLING_PUBLIC_KEY");
		// Before startSetup has succeeded, both async calls must throw MyIllegalStateException
		// instead of running.
		assertThrows(() -> helper.queryInventoryAsync((r, inv) -> fail()));
		assertThrows(() -> helper.launchPurchaseFlow(main, SKU, 1, (r, p) -> fail(), "o"));

		IabHelper ready = setUpHelper();
		ready.dispose();
		assertFalse(ready.ismAsyncInProgress());
		assertThrows(() -> ready.queryInventoryAsync((r, inv) -> fail()));
		ready.dispose();
	}

	@Test
	public void oneAsyncOperationAtATime() throws Exception {
		IabHelper helper = setUpHelper();
		final boolean[] mainThread = new boolean[1];
		helper.queryInventoryAsync((r, inv) -> mainThread[0] = Thread.currentThread() == main.getMainLooper().getThread());
		// The flag is set when the call is made, not when the query starts running, so a second
		// call is refused right away.
		assertTrue(helper.ismAsyncInProgress());
		assertThrows(() -> helper.queryInventoryAsync((r, inv) -> fail()));
		Hosts.await(() -> mainThread[0]);
		assertFalse(helper.ismAsyncInProgress());

		// a purchase flow holds the slot until its own result comes back
		final IabResult[] bought = new IabResult[1];
		// A separate activity receives the buy intent, so main's own billing state plays no part.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper.launchPurchaseFlow(activity, SKU, 7, (r, p) -> bought[0] = r, "order");
		assertThrows(() -> helper.queryInventoryAsync((r, inv) -> fail()));
		// Request code 8 does not match the flow's 7, so the result is ignored and the slot stays
		// held; only code 7 ends the flow with the cancelled result.
		assertFalse(helper.handleActivityResult(8, Activity.RESULT_CANCELED, null));
		assertTrue(helper.ismAsyncInProgress());
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_CANCELED, null));
		assertTrue(bought[0].isFailure());
		assertFalse(helper.ismAsyncInProgress());
	}

	@Test
	public void setupWithoutPlayStoreFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no billing service to bind, setup reports failure, and the helper then refuses
		// calls as if never set up.
		shadowOf(app.getPackageManager()).removeService(standin.PlayBillingService.COMPONENT);
		final IabResult[] setup = new IabResult[1];
		IabHelper helper = new IabHelper(app, "YOUR_BILLING_PUBLIC_KEY");
		helper.startSetup(app.getPackageName(), null, null, r -> setup[0] = r);
		Hosts.await(() -> setup[0] != null);
		assertTrue(setup[0].isFailure());
		assertThrows(() -> helper.queryInventoryAsync((r, inv) -> fail()));
	}

	/**
	 * Runnable cannot throw the checked MyIllegalStateException, hence this interface.
	 */
	interface Call {
		void run() throws MyIllegalStateException;
	}

	static void assertThrows(Call call) {
		try {
			call.run();
			// The AssertionError from fail is not a MyIllegalStateException, so it passes through
			// the catch and fails the test.
			fail("no MyIllegalStateException");
		} catch (MyIllegalStateException expected) {
			// the rule held
		}
	}
}

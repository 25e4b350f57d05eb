/*
 * Tests the MolPay purchase from MolPay.onSDKBuyPressed to its result. buy() checks that an order
 * reached SdkServer, that the WebView opened the payment page, and what RazerPaymentServer
 * received. finish() sends the page to the return URL, waits for PayBlankLandScapeActivity and
 * reads the result from the "SDK" log. Both tests run buy() and then finish(); only the paid one
 * calls RazerPaymentServer.pay in between, and then a Tracker event and an AppEventsLogger
 * purchase must follow.
 */
package com.lorbevio.sdk.molpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.daltanor.payment.RazerGoldPaymentTest;
import com.daltanor.payment.callback.BasePaymentHandler;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.payinterface.PayBlankLandScapeActivity;
import com.talralix.lorbevio.Hosts;
import com.talralix.lorbevio.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.RazerPaymentServer;
import standin.SdkServer;

/**
 * The MOL purchase: onSDKBuyPressed with the keys that sdkPayInit stored, the order on the
 * SDK server, the payment page, and the status after the return URL.
 */
@RunWith(RobolectricTestRunner.class)
public class MolPayTest {

	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = Hosts.launchMain().get();
		// The app's placeholder pairs (application code, secret key) as sdkPayInit stored them.
		RazerPaymentServer.register("YOUR_PAY_KEY_2", "YOUR_PAY_KEY_1");
		// The two pairs match what SDKManagerTest sees stored: YOUR_PAY_KEY_1 as the sandbox
		// secret and YOUR_PAY_KEY_4 as the production application code.
		RazerPaymentServer.register("YOUR_PAY_KEY_4", "YOUR_PAY_KEY_3");
		List<Object> sessions = new ArrayList<Object>();
		PopApi.sharedInstance().initLogin(main, sessions::add);
		// The purchase needs a logged-in user, since the payment's customerId must equal
		// PopApi.getNowLoginUser().
		Hosts.await(() -> !sessions.isEmpty());
	}

	/** Buys 4.99 USD of gems and returns the payment page. */
	private WebView buy() {
		// SdkServer is not cleared here, so the order check is relative to the count before the
		// purchase.
		int orders = SdkServer.received("/pay/order").size();
		MolPay.onSDKBuyPressed(main, "role1", "4.99", "USD", "Gems", "101291633", "", 0f);
		WebView page = RazerGoldPaymentTest.awaitPage();
		assertEquals(orders + 1, SdkServer.received("/pay/order").size());
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/pay/"));
		Map<String, String> made = last(RazerPaymentServer.received("/payments"));
		// The price string "4.99" is sent as "499".
		assertEquals("499", made.get("amount"));
		assertEquals("USD", made.get("currencyCode"));
		assertEquals(PopApi.getNowLoginUser(), made.get("customerId"));
		return page;
	}

	/** The payment page goes to the return URL; the blank activity follows the result. */
	private String finish(WebView page) {
		String returnUrl = last(RazerPaymentServer.received("/payments")).get("returnUrl");
		// The page's WebViewClient must claim the return URL (return true) instead of loading it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, returnUrl + "?done=1"));
		Hosts.await(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && PayBlankLandScapeActivity.class.getName().equals(next.getComponent().getClassName());
		});
		assertTrue(main.isFinishing());
		String result = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDK")) {
			if (item.msg.startsWith("mol-amount:")) {
				// Keeps the text between "---result:" and the next "-". For example
				// "mol-amount:4.99---result:X---" yields "X". The loop keeps the last matching
				// line, and the result is null if no line matches.
				result = item.msg.replaceAll(".*---result:([^-]*)---.*", "$1");
			}
		}
		return result;
	}

	@Test
	public void sdkBuyReportsUnpaidPayment() {
		WebView page = buy();
		int events = Tracker.events().size();
		assertEquals(BasePaymentHandler.RESULT_INCOMPLETE, finish(page));
		// An incomplete payment must leave the Tracker event count unchanged.
		assertEquals(events, Tracker.events().size());
	}

	@Test
	public void paidPaymentIsTracked() {
		WebView page = buy();
		String orderId = last(RazerPaymentServer.received("/payments")).get("referenceId");
		// Marks the payment paid on the server, so the status read after the return URL is
		// success.
		assertTrue(RazerPaymentServer.pay(orderId));
		int logged = AppEventsLogger.loggedEvents().size();
		assertEquals(BasePaymentHandler.RESULT_SUCCESS, finish(page));
		Tracker.Event event = last(Tracker.events());
		assertEquals("molpay purchase", event.data.get("name"));
		assertEquals(orderId, event.data.get("order_id"));
		assertEquals(logged + 1, AppEventsLogger.loggedEvents().size());
		assertTrue(last(AppEventsLogger.loggedEvents()).startsWith("fb_mobile_purchase 4.99 "));
	}

	private static <T> T last(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list; each caller reads a list that a
		// preceding step has just added to.
		return list.get(list.size() - 1);
	}
}

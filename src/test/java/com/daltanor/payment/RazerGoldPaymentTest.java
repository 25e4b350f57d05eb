/*
 * Each test opens the app's main activity through Hosts, registers a key pair with
 * RazerPaymentServer, turns on test mode and builds a fresh RazerGoldPayment. The shared listener
 * only records result Bundles, so tests assert on their count and content. Dialogs come from
 * Robolectric's ShadowDialog and are searched recursively by find. Hosts.await waits for a
 * condition.
 */
package com.daltanor.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.network.HTTPRequest;
import com.android.network.HTTPResponse;
import com.daltanor.payment.callback.BasePaymentHandler;
import com.daltanor.payment.data.PaymentResult;
import com.daltanor.payment.dialog.ConfirmDialog;
import com.daltanor.payment.util.DisplayScaler;
import com.talralix.lorbevio.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.RazerPaymentServer;

/**
 * RazerGoldPayment as a library: the input checks of pay, paymentQuery, back during a
 * payment, a landscape start and a stalled server.
 */
@RunWith(RobolectricTestRunner.class)
public class RazerGoldPaymentTest {

	private Activity main;
	private RazerGoldPayment payment;
	private final List<Bundle> results = new ArrayList<Bundle>();
	/**
	 * The code is dropped and only the result Bundle is kept; every test reads outcomes from
	 * results.
	 */
	private final PaymentListener listener = (code, result) -> results.add(result);

	@Before
	public void start() throws Exception {
		main = Hosts.launchMain().get();
		// The app's placeholder sandbox pair: application code, secret key.
		RazerPaymentServer.register("YOUR_PAY_KEY_2", "YOUR_PAY_KEY_1");
		RazerGoldPayment.setTestMode(true);
		payment = new RazerGoldPayment(main, "YOUR_PAY_KEY_1", "YOUR_PAY_KEY_2");
	}

	/**
	 * The amount is in hundredths of the currency: 499 is shown as 4.99 USD in
	 * paymentQueryReportsPaidPayment.
	 */
	private static Bundle order(String referenceId, String customerId, String currencyCode, long amount) {
		Bundle b = new Bundle();
		b.putString("referenceId", referenceId);
		b.putString("customerId", customerId);
		b.putString("currencyCode", currencyCode);
		b.putLong("amount", amount);
		return b;
	}

	@Test
	public void payRefusesBadInput() {
		// nanoTime gives this test its own reference id.
		String ref = "R" + System.nanoTime();
		// A 51-character string, refused both as a reference id and as a customer id.
		String tooLong = new String(new char[51]).replace('\0', 'x');
		Bundle zeroOnChannel5 = order(ref, "c1", "USD", 0);
		zeroOnChannel5.putInt("channelId", 5);
		// Each row holds a context, an order, a listener and the PaymentResult constant expected
		// as the exception message; each changes one thing from the good call (main, c1, USD, 499,
		// listener), e.g. currency US fails as ERROR_INVALID_CURRENCY.
		Object[][] cases = {
				{ main, order(ref, "c1", "USD", 499), null, PaymentResult.ERROR_LISTENER_NULL },
				{ null, order(ref, "c1", "USD", 499), listener, PaymentResult.ERROR_CONTEXT_NULL },
				{ main, order("", "c1", "USD", 499), listener, PaymentResult.ERROR_REFERENCE_ID_REQUIRED },
				{ main, order(tooLong, "c1", "USD", 499), listener, PaymentResult.ERROR_INVALID_REFERENCE_ID },
				{ main, order(ref, "", "USD", 499), listener, PaymentResult.ERROR_CUSTOMER_ID_REQUIRED },
				{ main, order(ref, tooLong, "USD", 499), listener, PaymentResult.ERROR_CUSTOMER_ID_TOO_LONG },
				{ main, order(ref, "c1", "US", 499), listener, PaymentResult.ERROR_INVALID_CURRENCY },
				{ main, zeroOnChannel5, listener, PaymentResult.ERROR_INVALID_AMOUNT } };
		// Counting /payments first lets the later check show that no refused order reached the
		// server.
		int made = RazerPaymentServer.received("/payments").size();
		for (Object[] c : cases) {
			try {
				payment.pay((Context) c[0], (Bundle) c[1], (PaymentListener) c[2]);
				fail("accepted, expected " + c[3]);
			} catch (Exception e) {
				// fail throws AssertionError, which catch (Exception) does not take, so an
				// accepted row ends the test.
				assertEquals(c[3], e.getMessage());
			}
		}
		Hosts.await(() -> true);
		assertEquals(made, RazerPaymentServer.received("/payments").size());
		// No refusal calls the listener.
		assertTrue(results.isEmpty());
	}

	@Test
	public void paymentQueryReportsPaidPayment() throws Exception {
		String ref = "Q" + System.nanoTime();
		payment.pay(main, order(ref, "c1", "USD", 499), listener);
		awaitPage();
		// The order is paid at the server only after the payment page shows.
		assertTrue(RazerPaymentServer.pay(ref));

		Bundle query = new Bundle();
		query.putString("referenceId", ref);
		// With the last argument true the query shows a ConfirmDialog, and the listener hears
		// nothing until YES is clicked.
		payment.paymentQuery(main, query, listener, true);
		Hosts.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		Dialog shown = ShadowDialog.getLatestDialog();
		// The message is MESSAGE_PAYMENT_SUCCESS followed by amount and currency: 499 reads 4.99
		// USD.
		assertNotNull(find(shown, TextView.class, PaymentResult.MESSAGE_PAYMENT_SUCCESS + "4.99 USD"));
		assertTrue(results.isEmpty());
		find(shown, TextView.class, "YES").performClick();

		// One result after YES: success, with the order's reference id and the amount still 499.
		assertEquals(1, results.size());
		assertEquals(BasePaymentHandler.RESULT_SUCCESS, results.get(0).getString("result"));
		assertEquals(ref, results.get(0).getString("referenceId"));
		assertEquals(499, results.get(0).getLong("amount"));
	}

	@Test
	public void backDuringPaymentAsksToCancel() throws Exception {
		String ref = "C" + System.nanoTime();
		payment.pay(main, order(ref, "c1", "USD", 499), listener);
		awaitPage();
		Dialog page = ShadowDialog.getLatestDialog();

		// NO goes back to the payment page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back hides the payment page and shows a dialog asking to confirm the cancel.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertFalse(page.isShowing());
		assertNotNull(find(confirm, TextView.class, PaymentResult.MESSAGE_CONFIRM_CANCEL));
		find(confirm, TextView.class, "NO").performClick();
		assertTrue(page.isShowing());
		assertTrue(results.isEmpty());

		// A second back followed by YES ends the payment with one RESULT_CANCELLED result that
		// carries MESSAGE_USER_CANCELLED and the reference id.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		find(ShadowDialog.getLatestDialog(), TextView.class, "YES").performClick();
		assertEquals(1, results.size());
		assertEquals(BasePaymentHandler.RESULT_CANCELLED, results.get(0).getString("result"));
		assertEquals(PaymentResult.MESSAGE_USER_CANCELLED, results.get(0).getString("resultInfo"));
		assertEquals(ref, results.get(0).getString("referenceId"));
	}

	@Test
	public void landscapeStartLeavesTheScreenSizeAlone() throws Exception {
		RuntimeEnvironment.setQualifiers("land");
		// DisplayScaler sets itself up only once; clearing its static flag by reflection makes
		// this constructor run that setup again, now in landscape.
		Field initialized = DisplayScaler.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		Context app = RuntimeEnvironment.getApplication();
		new RazerGoldPayment(app, "YOUR_PAY_KEY_1", "YOUR_PAY_KEY_2");
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		assertTrue(screen.widthPixels > screen.heightPixels);
		// DisplayScaler ends with portrait metrics while the app's display stays landscape.
		assertTrue(DisplayScaler.metrics.widthPixels < DisplayScaler.metrics.heightPixels);
	}

	@Test
	public void stalledServerEndsTheRequest() throws Exception {
		// With backlog 1 and no accept, the connection is queued but nothing answers, so the fetch
		// can end only by timing out or failing.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			HTTPRequest request = new HTTPRequest(main, "http://127.0.0.1:" + stalled.getLocalPort() + "/", null, null);
			Future<HTTPResponse> fetch = Executors.newSingleThreadExecutor().submit(request::fetch);
			// The fetch must finish within 60 seconds with a status other than 200; otherwise get
			// throws TimeoutException and the test fails.
			assertNotEquals(200, fetch.get(60, TimeUnit.SECONDS).statusCode);
		}
	}

	/** Waits for the payment page's dialog and returns its WebView. */
	public static WebView awaitPage() {
		// Waits until the latest dialog holds a WebView, then searches again to return it.
		Hosts.await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog(), WebView.class, null) != null);
		return find(ShadowDialog.getLatestDialog(), WebView.class, null);
	}

	/** The dialog's first view of the type (a TextView with the text, if one is given). */
	public static <T extends View> T find(Dialog dialog, Class<T> type, String text) {
		return find(dialog.getWindow().getDecorView(), type, text);
	}

	private static <T extends View> T find(View view, Class<T> type, String text) {
		// Text is compared only when given, and the view is then cast to TextView, so a text
		// argument must go with TextView or a subclass.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		// Depth-first search in child order; the first match wins, e.g. the first TextView that
		// reads YES.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

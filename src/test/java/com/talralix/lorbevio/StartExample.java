package com.talralix.lorbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.aihelp.AIHelpSupport;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.sdk.common.PPWindowManager;
import com.sdk.common.SDKManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.SdkServer;

/**
 * Starts the program on Robolectric as a phone would, and calls SDKManager as the game's Unity
 * scripts do. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Hosts.startServers(app);
		BillingHost.register();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The player allows what the game asks for.
		String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		main.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		System.out.println("Started " + main.getLocalClassName() + ", crash handler " + Thread.getDefaultUncaughtExceptionHandler().getClass().getSimpleName());
		SDKManager sdk = SDKManager.getInstance();
		PPWindowManager.getInstance().SetSDKObject("SDK_Object");

		// Login: the player closes Google's account chooser, so the SDK's own (guest) login runs.
		sdk.Login("");
		ActivityController<GoogleLoginActivityApi> login =
				Robolectric.buildActivity(GoogleLoginActivityApi.class, shadowOf(main).getNextStartedActivity()).setup();
		shadowOf(login.get()).receiveResult(shadowOf(login.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
		Hosts.await(() -> UnityPlayer.messages().size() > 0);

		sdk.SendPlayerInfo(4, 1, "S1", 1001L, 1, "Hero", System.currentTimeMillis() / 1000, 0, 0, "");
		Hosts.await(() -> SdkServer.received("/role").size() > 0);

		// A purchase of 4.99; the player leaves the Play Store's purchase screen without paying.
		sdk.Pay(499, 2, 1, "Gems", "101291633", 1, "custom", "");
		Hosts.await(() -> shadowOf(main).getLastIntentSenderRequest() != null);
		BillingHost.finishPurchase(main);
		Hosts.await(() -> SdkServer.received("/crash").size() > 0);

		sdk.ShowCenter(0);
		sdk.QuitGame();

		for (String[] message : UnityPlayer.messages()) {
			System.out.println("Unity <- " + message[0] + "." + message[1] + "(" + message[2] + ")");
		}
		System.out.println("Customer service: " + AIHelpSupport.conversations());
		for (String path : new String[] { "/login/guest", "/role", "/pay/order", "/crash" }) {
			System.out.println("SDK server " + path + ": " + SdkServer.received(path));
		}
	}
}

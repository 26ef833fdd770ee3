/*
 * Connects the game to Google Play in-app billing version 3 and reports every outcome to the
 * game's scripts through UnitySendMessage. connect only asks Android to bind the Play Store's
 * billing service; onServiceConnected keeps the binder and reports whether billing is supported.
 * retrieveProducDetails, purchase and consume all call through that kept service, so they need the
 * connection first. purchase opens the store's screen, and the outcome arrives later in
 * handleActivityResult, which checks the RSA signature with the key given to connect; dispose
 * unbinds.
 */
package com.lantario.ninjalegend.plugins;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing, version 3, for the game's products. Each result reaches the game's
 * scripts as a message to the game object IabManager.
 */
public class IabManager implements ServiceConnection {
	/**
	 * Unity delivers each message by game object name, so the scene's receiver must be named
	 * exactly this; the tests compare message[0] with this constant.
	 */
	public static final String GAME_OBJECT = "IabManager";
	/**
	 * Tags the purchase screen's result so handleActivityResult can ignore results meant for other
	 * requests.
	 */
	public static final int REQUEST_CODE = 10001;
	private static final int API = 3;
	private static final String TYPE = "inapp";

	private final Activity activity;
	private IInAppBillingService service;
	/**
	 * True only after bindService succeeded and until dispose unbinds; dispose checks it because
	 * unbinding a connection that was never bound throws.
	 */
	private boolean bound;
	private ArrayList<String> skus;
	private String publicKey;

	public IabManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the product ids and key for later calls; the bind's answer comes later through
	 * onServiceConnected, not from this call.
	 */
	public void connect(ArrayList<String> skus, String base64EncodedPublicKey) {
		this.skus = skus;
		this.publicKey = base64EncodedPublicKey;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
		// bindService gives false when no app offers the service, and then no connection callback
		// follows.
		if (!bound) {
			send("OnBillingNotSupported", "no billing service");
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IInAppBillingService.Stub.asInterface(binder);
		try {
			int response = service.isBillingSupported(API, activity.getPackageName(), TYPE);
			// Code 0 means in-app billing version 3 is supported; any other code is passed on as
			// text, e.g. "3" for billing unavailable.
			send(response == 0 ? "OnBillingSupported" : "OnBillingNotSupported", String.valueOf(response));
		} catch (Exception e) {
			send("OnBillingNotSupported", e.toString());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	/**
	 * Until onServiceConnected has run, service is null and this throws. On success the game gets
	 * the list's toString, e.g. [{...gold_100...}, {...gems_50...}], one JSON object per known
	 * sku.
	 */
	public void retrieveProducDetails() throws Exception {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = service.getSkuDetails(API, activity.getPackageName(), TYPE, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response == 0) {
			send("OnProductDetailsSucceeded", details.getStringArrayList("DETAILS_LIST").toString());
		} else {
			send("OnProductDetailsFailed", String.valueOf(response));
		}
	}

	public void purchase(String sku, String developerPayload) throws Exception {
		Bundle buy = service.getBuyIntent(API, activity.getPackageName(), sku, TYPE, developerPayload);
		int response = buy.getInt("RESPONSE_CODE");
		if (response != 0) {
			// Sku and code joined by a colon, e.g. gold_100:7 when the item is already owned.
			send("OnPurchaseFailed", sku + ":" + response);
			return;
		}
		PendingIntent intent = buy.getParcelable("BUY_INTENT");
		activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// A null intent reads as code 6 with no data; since 6 is not 0, the condition below stops
		// before data.getStringExtra. A missing RESPONSE_CODE extra reads as 0.
		int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// Success needs RESULT_OK, code 0 and a signature that verifies over the exact purchase
		// JSON.
		if (resultCode == Activity.RESULT_OK && response == 0 && verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			send("OnPurchaseSucceeded", purchaseData);
		} else {
			// E.g. a cancelled screen with no data gives 0:6, RESULT_CANCELED being 0.
			send("OnPurchaseFailed", resultCode + ":" + response);
		}
	}

	public void consume(String sku) throws Exception {
		Bundle owned = service.getPurchases(API, activity.getPackageName(), TYPE, null);
		ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		// The item and data lists are parallel, so the sku's index picks its purchase JSON, whose
		// purchaseToken consumePurchase needs.
		int index = items == null ? -1 : items.indexOf(sku);
		if (owned.getInt("RESPONSE_CODE") == 0 && index >= 0) {
			String token = new JSONObject(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(index)).getString("purchaseToken");
			if (service.consumePurchase(API, activity.getPackageName(), token) == 0) {
				send("OnConsumeSucceeded", sku);
				return;
			}
		}
		// Reached when the query failed, the sku is not owned, or the store refused to consume.
		send("OnConsumeFailed", sku);
	}

	public void dispose() {
		if (bound) {
			activity.unbindService(this);
			bound = false;
		}
		service = null;
	}

	/**
	 * Any failure, such as a null argument, a malformed key or signature, or a mismatch, gives
	 * false instead of an exception.
	 */
	private boolean verify(String purchaseData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is Base64 of an X.509 encoded RSA public key, as the tests build it from
			// getPublic().getEncoded().
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	private static void send(String method, String message) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
	}
}

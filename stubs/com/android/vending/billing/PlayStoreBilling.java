// Stand-in for the Play Store app's in-app billing service (version 3), which is not rebuilt here.
// It answers from the product listing its caller gives and owns nothing: a product becomes owned
// only through a test's own call to pay, which gives what the store's purchase screen returns.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    public static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    private final Context context;
    private final Map<String, String[]> listing = new LinkedHashMap<String, String[]>();
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();

    /** listing: each product's id, title and price. */
    public PlayStoreBilling(Context context, String... listing) {
        this.context = context;
        for (int i = 0; i + 2 < listing.length; i += 3) {
            this.listing.put(listing[i], new String[] { listing[i + 1], listing[i + 2] });
        }
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    /**
     * Unlike Google Play, which also gives each product's description, price_amount_micros and
     * price_currency_code, this stub's details carry only productId, type, title and price.
     */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (listing.containsKey(sku)) {
                details.add(json("productId", sku, "type", type, "title", listing.get(sku)[0], "price", listing.get(sku)[1]).toString());
            }
        }
        Bundle bundle = result(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = result(!listing.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE");
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * This stub leaves out INAPP_DATA_SIGNATURE_LIST, which Google Play returns with a signature
     * for each owned purchase.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = result(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = tokens.remove(purchaseToken);
        return sku != null && owned.remove(sku) != null ? 0 : 8;
    }

    /** A test's own call: the product is paid for; the screen's result is signed with key. */
    public Intent pay(String sku, String developerPayload, PrivateKey key) throws Exception {
        String token = sku + "." + System.nanoTime();
        String purchase = json("packageName", context.getPackageName(), "productId", sku, "purchaseTime", System.currentTimeMillis(),
                "purchaseState", 0, "developerPayload", developerPayload, "purchaseToken", token).toString();
        owned.put(sku, purchase);
        tokens.put(token, sku);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(purchase.getBytes("UTF-8"));
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    public boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    private static JSONObject json(Object... fields) {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        return new JSONObject(map);
    }

    private static Bundle result(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}

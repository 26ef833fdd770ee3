/*
 * Checks IabManager through the NinjaPlugins activity, with PlayStoreBilling answering as the
 * bound billing service and the UnityPlayer stub's message list showing what the game's scripts
 * receive. Each test begins connected, with a fresh RSA key pair for signing results.
 */
package com.lantario.ninjalegend.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBilling;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class IabManagerTest {
    private final NinjaPlugins activity = Robolectric.buildActivity(NinjaPlugins.class).setup().get();
    /**
     * Listing triples of id, title and price: gold_100 costs $0.99 and gems_50 $1.99.
     */
    private final PlayStoreBilling store = new PlayStoreBilling(activity, "gold_100", "100 Gold", "$0.99", "gems_50", "50 Gems", "$1.99");
    private KeyPair key;

    @Before
    public void connect() throws Exception {
        key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PlayStoreBilling.BIND, new ComponentName("com.android.vending", "InAppBillingService"), store);
        // The message list is static and outlives each test, so it is emptied before connecting.
        UnityPlayer.messages.clear();
        activity.connectToBilling("gold_100,gems_50", Base64.encodeToString(key.getPublic().getEncoded(), Base64.DEFAULT));
        // Robolectric delivers onServiceConnected on the main looper, so the support message
        // exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OnBillingSupported", last(1));
    }

    @Test
    public void productDetails() {
        activity.retrieveProducDetails();
        assertEquals("OnProductDetailsSucceeded", last(1));
        // The whole details list is one string, so $1.99 shows gems_50's entry sits beside
        // gold_100's.
        assertTrue(last(2).contains("\"productId\":\"gold_100\"") && last(2).contains("\"price\":\"$1.99\""));
    }

    @Test
    public void purchaseNeedsPaidAndSignedResult() throws Exception {
        activity.purchase("gold_100", "payload-1");
        assertEquals(IabManager.REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled screen with null data fails as 0:6.
        shadowOf(activity).callOnActivityResult(IabManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("OnPurchaseFailed", last(1));

        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A well-formed result signed with a different key fails verification.
        shadowOf(activity).callOnActivityResult(IabManager.REQUEST_CODE, Activity.RESULT_OK, store.pay("gems_50", "payload-1", other.getPrivate()));
        assertEquals("OnPurchaseFailed", last(1));

        // gold_100 was never paid for in the store, so a second buy intent is granted.
        activity.purchase("gold_100", "payload-2");
        shadowOf(activity).callOnActivityResult(IabManager.REQUEST_CODE, Activity.RESULT_OK, store.pay("gold_100", "payload-2", key.getPrivate()));
        assertEquals("OnPurchaseSucceeded", last(1));
        assertTrue(last(2).contains("\"developerPayload\":\"payload-2\""));
    }

    @Test
    public void consumeOwnedOnly() throws Exception {
        // Pays directly, without purchase, so gems_50 is owned before consume.
        store.pay("gems_50", "p", key.getPrivate());
        activity.consume("gems_50");
        assertEquals("OnConsumeSucceeded", last(1));
        assertEquals("gems_50", last(2));
        assertFalse(store.owns("gems_50"));
        // The first consume removed ownership, so the second finds nothing to consume.
        activity.consume("gems_50");
        assertEquals("OnConsumeFailed", last(1));
    }

    @Test
    public void disposeUnbinds() {
        // Read before dispose, which the last assertion shows clears the instance.
        IabManager manager = NinjaPlugins.iabManager;
        activity.dispose();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(manager));
        assertNull(NinjaPlugins.GetInstance());
    }

    /**
     * field 1 is the method name and 2 the text of the latest message.
     */
    private static String last(int field) {
        String[] message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals(IabManager.GAME_OBJECT, message[0]);
        return message[field];
    }
}

/*
 * Walks one player session through the plugins in a single Robolectric test, printing results
 * instead of checking them. It runs billing connect, product details, purchase and consume against
 * PlayStoreBilling, then a reminder notification raised by firing its alarm by hand, a crash
 * report posted to a local HTTP server, the cheat, root and push id checks, the Nend banner and
 * finally dispose.
 */
package com.lantario.ninjalegend.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBilling;
import com.lantario.ninjalegend.notification.NinjaAlarmService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** The start: the game's part, under Robolectric as the Android host. It prints and asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class NinjaPluginsExample {
    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NinjaPlugins game = Robolectric.buildActivity(NinjaPlugins.class).setup().get();
        System.out.println("GetInstance: " + NinjaPlugins.GetInstance());

        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PlayStoreBilling store = new PlayStoreBilling(game, "gold_100", "100 Gold", "$0.99", "gems_50", "50 Gems", "$1.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBilling.BIND, new ComponentName("com.android.vending", "Billing"), store);
        game.connectToBilling("gold_100,gems_50", Base64.encodeToString(key.getPublic().getEncoded(), Base64.DEFAULT));
        // Runs the delivery of the service connection; without it the billing calls below would
        // find no service.
        shadowOf(Looper.getMainLooper()).idle();
        game.retrieveProducDetails();
        game.purchase("gold_100", "order-1");
        // The player pays on the store's purchase screen.
        shadowOf(game).callOnActivityResult(IabManager.REQUEST_CODE, Activity.RESULT_OK, store.pay("gold_100", "order-1", key.getPrivate()));
        game.consume("gold_100");

        // Clears earlier started services so the next one read is the alarm's.
        shadowOf(app).clearStartedServices();
        game.createNotification("Your energy is full", 60);
        // Sends the alarm's PendingIntent now instead of after 60 seconds; idling then runs what
        // it started.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Creates and starts the alarm service by hand from its recorded intent, which posts
        // notification 0.
        Robolectric.buildService(NinjaAlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());

        // Port 0 lets the system pick a free port, read back for the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Prints the start of the form body, still url-encoded.
            System.out.println("crash report: " + new String(exchange.getRequestBody().readAllBytes()).substring(0, 120));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // From here the default uncaught exception handler posts reports for player-7 to this
        // server, as NinjaPluginsTest checks.
        game.sendLogException("player-7", "http://127.0.0.1:" + server.getAddress().getPort() + "/crash");
        // Calling the handler directly plays a crash without one being thrown.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("example crash"));
        server.stop(0);

        System.out.println("checkBlackApps: " + game.checkBlackApps());
        System.out.println("checkRooted: " + game.checkRooted());
        // The quotes show an empty id when no registration is stored.
        System.out.println("getGCMId: '" + game.getGCMId() + "'");
        // 3172 and api-key go to the banner as spot id and key; false places it at the bottom, as
        // NinjaPluginsTest shows.
        NendPlugin.createBannerView(game, 3172, "api-key", false);
        NendPlugin.hideBannerView();
        NendPlugin.showBannerView();
        game.dispose();
        System.out.println("GetInstance after dispose: " + NinjaPlugins.GetInstance());
    }
}

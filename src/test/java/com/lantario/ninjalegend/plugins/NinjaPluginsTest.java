/*
 * Robolectric tests for the NinjaPlugins activity's features apart from billing: instance lookup,
 * the reminder alarm and its notification, the cheat-app, root and push id checks, passing new
 * intents to Facebook, crash reports through CustomExceptionHandler, and the Nend banner. A fresh
 * activity is built for each test.
 */
package com.lantario.ninjalegend.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.unity.FB;
import com.google.android.gcm.GCMRegistrar;
import com.lantario.ninjalegend.notification.NinjaAlarmService;
import com.sun.net.httpserver.HttpServer;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NinjaPluginsTest {
    private final NinjaPlugins activity = Robolectric.buildActivity(NinjaPlugins.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsAndIsFoundUntilDestroyed() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher activity must be NinjaPlugins.
        assertEquals(NinjaPlugins.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, NinjaPlugins.GetInstance());
        // onDestroy is what clears the instance GetInstance returns.
        activity.onDestroy();
        assertNull(NinjaPlugins.GetInstance());
    }

    @Test
    public void reminderAlarmPostsNotification() throws Exception {
        long now = System.currentTimeMillis();
        activity.createNotification("Come back", 60);
        // The second call replaces the first instead of adding an alarm: one remains, and the
        // notification later carries the second text.
        activity.createNotification("Your energy is full", 60);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 60 is seconds: the alarm is due near now + 60000 ms, with 5 s of slack for test time.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);

        NinjaPlugins.messageNotification = null; // the alarm fires in a new process
        alarm.operation.send();
        // Idling runs what the alarm's PendingIntent set off, leaving the service start recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NinjaAlarmService.class.getName(), started.getComponent().getClassName());
        // flags 0, startId 1; starting the service posts notification 0.
        Robolectric.buildService(NinjaAlarmService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Your energy is full", shadowOf(notification).getContentText());
        assertEquals("Ninja Legend", shadowOf(notification).getContentTitle());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification reopens the NinjaPlugins activity.
        assertEquals(NinjaPlugins.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void blackAppsRootAndPushId() {
        assertFalse(activity.checkBlackApps());
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "cn.maocai.gamekiller";
        // Installing a package by this name is enough for checkBlackApps to turn true.
        shadowOf(app.getPackageManager()).installPackage(cheat);
        assertTrue(activity.checkBlackApps());

        assertFalse(activity.checkRooted());
        // With test-keys in Build.TAGS the device reads as rooted.
        ShadowBuild.setTags("test-keys");
        assertTrue(activity.checkRooted());

        // No stored id gives an empty string, not null.
        assertEquals("", activity.getGCMId());
        // Stores the id where GCMRegistrar reads it, as GCM registration would.
        app.getSharedPreferences(GCMRegistrar.PREFERENCES, 0).edit().putString(GCMRegistrar.PROPERTY_REG_ID, "APA91-id").commit();
        assertEquals("APA91-id", activity.getGCMId());
    }

    @Test
    public void newIntentGoesToFacebook() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        activity.onNewIntent(intent);
        // The very intent is passed on, not a copy.
        assertSame(intent, FB.intent);
    }

    @Test
    public void crashReportGoesToLastUrlThenOnToPreviousHandler() throws Exception {
        final List<String> reports = new ArrayList<String>();
        // Port 0 picks a free port; the handler collects each url-decoded form body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            reports.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The process-wide handler is restored in finally so later tests are unaffected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // This recording handler becomes the one CustomExceptionHandler hands on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/crash";
            activity.sendLogException("player-6", url);
            // The second CustomExceptionHandler does not keep the first as previous, since
            // previous is set only when the current default is not a CustomExceptionHandler; so
            // one crash gives one report, from player-7, and then reaches the recording handler.
            activity.sendLogException("player-7", url);
            RuntimeException crash = new RuntimeException("shuriken out of range");
            // uncaughtException waits for the sending thread, so the report has arrived by the
            // next line.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, reports.size());
            assertTrue(reports.get(0).contains("user_id=player-7&package=com.lantario.ninjalegend"));
            assertTrue(reports.get(0).contains("shuriken out of range"));
            assertSame(crash, handedOn.get(0));

            // Binding then closing gives a port with nothing listening, so the post fails.
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            activity.sendLogException("player-8", "http://127.0.0.1:" + closed.getLocalPort() + "/crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, reports.size());
            // A failed post is only logged; the exception is still handed on, making two.
            assertEquals(2, handedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            server.stop(0);
        }
    }

    @Test
    public void bannerAtTopOrBottomShowsAndHides() {
        NendPlugin.hideBannerView();
        // Before any banner exists there is no activity to act on, and hiding only logs.
        assertTrue(ShadowLog.getLogsForTag("NendPlugin").get(0).msg.startsWith("Activity is null"));

        NendPlugin.createBannerView(activity, 3172, "api-key", true);
        NendAdView top = banner();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        // The banner's loadAd reports that no ad came, which the plugin logs.
        assertEquals("NendAdView onFailedToReceiveAd", ShadowLog.getLogsForTag("NendPlugin").get(1).msg);
        NendPlugin.hideBannerView();
        assertEquals(View.GONE, top.getVisibility());
        NendPlugin.showBannerView();
        assertEquals(View.VISIBLE, top.getVisibility());

        // false places the banner at the bottom instead.
        NendPlugin.createBannerView(activity, 3172, "api-key", false);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
    }

    private NendAdView banner() {
        // The banner is taken as the last child added to the content frame.
        FrameLayout content = activity.findViewById(android.R.id.content);
        return (NendAdView) content.getChildAt(content.getChildCount() - 1);
    }
}

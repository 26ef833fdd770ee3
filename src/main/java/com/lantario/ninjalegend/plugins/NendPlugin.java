/*
 * Holds one Nend banner ad view for a host activity in a lazily built singleton, and logs the ad
 * SDK's listener events. createBannerView must be called first. It stores the activity, then on
 * the UI thread builds the view, pins it to the top or bottom centre, adds it over the content and
 * loads an ad. showBannerView and hideBannerView only switch that view's visibility on the UI
 * thread. They log and return if the activity or the view is missing.
 */
package com.lantario.ninjalegend.plugins;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class NendPlugin implements NendAdListener {

    private String LOG = "NendPlugin";

    private static NendPlugin instance = null;

    private Activity activity;
    private NendAdView nendAdView;
    
    private NendPlugin() {}
    
    /**
     * Creates the shared instance on the first call and returns that same one on every later call.
     */
    public static NendPlugin instance() {
        if (instance == null) {
            instance = new NendPlugin();
        }
        return instance;
    }

    /**
     * A second call replaces the stored activity and view reference; nothing here removes a view
     * that was added earlier.
     */
    public static void createBannerView(final Activity activity, final int spotId, final String apiKey, final boolean positionAtTop) {
        final NendPlugin plugin = NendPlugin.instance();
        plugin.activity = activity;

        // The view is built and attached on the UI thread, so this method returns before the
        // banner exists.
        plugin.activity.runOnUiThread(new Runnable() {
            public void run() {
                plugin.nendAdView = new NendAdView(plugin.activity, spotId, apiKey);
                plugin.nendAdView.setListener(plugin);

                // Add the Nend banner to the layout
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // For example, positionAtTop true gives TOP|CENTER_HORIZONTAL and false gives
                // BOTTOM|CENTER_HORIZONTAL; the width and height wrap the ad's own size.
                params.gravity = positionAtTop ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                plugin.nendAdView.setLayoutParams(params);
                plugin.activity.addContentView(plugin.nendAdView, params);

                // Lastly, let's load an ad.
                plugin.nendAdView.loadAd();
            }
        });
    }

    public static void showBannerView() {
        final NendPlugin plugin = NendPlugin.instance();
        // Without a stored activity there is no UI thread to post the change to.
        if (plugin.activity == null) {
            Log.e(plugin.LOG, "Activity is null. Call createBannerView before showBannerView.");
            return;
        }

        plugin.activity.runOnUiThread(new Runnable() {
            public void run() {
                // The activity is set at once, but the view is set only after the posted create
                // task runs, so the view is checked again here.
                if (plugin.nendAdView == null) {
                    Log.e(plugin.LOG, "AdView is null. Aborting showBannerView.");
                    return;
                }
                plugin.nendAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hideBannerView() {
        final NendPlugin plugin = NendPlugin.instance();
        if (plugin.activity == null) {
            Log.e(plugin.LOG, "Activity is null. Call createBannerView before hideBannerView.");
            return;
        }

        plugin.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (plugin.nendAdView == null) {
                    Log.e(plugin.LOG, "AdView is null. Aborting hideBannerView.");
                    return;
                }
                // GONE takes the banner out of layout, not just out of sight.
                plugin.nendAdView.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Each listener callback only logs and changes no state.
     */
    @Override
    public void onClick(NendAdView adView) {
        Log.d(LOG, "NendAdView onClick");
    }

    @Override
    public void onDismissScreen(NendAdView adView) {
        Log.d(LOG, "NendAdView onDismissScreen");
    }

    @Override
    public void onFailedToReceiveAd(NendAdView adView) {
        Log.d(LOG, "NendAdView onFailedToReceiveAd");
    }

    @Override
    public void onReceiveAd(NendAdView adView) {
        Log.d(LOG, "NendAdView onReceiveAd");
    }

}

// Stand-in for the Nend ad service's listener, which is not rebuilt here.
package net.nend.android;

public interface NendAdListener {
    void onClick(NendAdView adView);

    void onDismissScreen(NendAdView adView);

    void onFailedToReceiveAd(NendAdView adView);

    void onReceiveAd(NendAdView adView);
}

// Stand-in for the Nend ad service's banner, which is not rebuilt here: with no ad network to ask,
// loadAd tells its listener that no ad came.
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
    private NendAdListener listener;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onFailedToReceiveAd(this);
        }
    }
}

// Stand-in for Unity's engine activity, which is not rebuilt here: a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: an Activity showing a plain FrameLayout instead of the GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	public static final String TAG = "Cocos2dxActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate " + savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}

// Stand-in for the Fabric SDK's Fabric: keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
	public static final String TAG = "Fabric";

	private static Fabric s_Instance = null;

	private final List<Kit> m_kits;

	private Fabric(List<Kit> kits) {
		m_kits = kits;
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		List<String> ids = new ArrayList<String>();
		for (Kit kit : kits)
			ids.add(kit.getIdentifier());
		Log.d(TAG, "with " + context + " " + ids);
		if (s_Instance == null)
			s_Instance = new Fabric(new ArrayList<Kit>(Arrays.asList(kits)));
		return s_Instance;
	}
}

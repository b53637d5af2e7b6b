// Stand-in for the Fabric SDK's Kit: a feature kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
	public abstract String getIdentifier();
}

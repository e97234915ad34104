// Stand-in for Fabric: a library that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for Fabric's Kit base class (Fabric is not served at any fitting version).
// Only what Fabric.with(...) in SocieApplication needs: a type for the kits it is given.
package io.fabric.sdk.android;

public abstract class Kit {
}

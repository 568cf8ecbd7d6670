// Stand-in for Fabric (io.fabric.sdk.android.Kit): the Fabric service is retired, so a kit is only a named part that Fabric.with records.
package io.fabric.sdk.android

abstract class Kit

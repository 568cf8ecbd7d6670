// Stand-in for Fabric (io.fabric.sdk.android.Fabric): the Fabric service is retired, so with() only records the kits it is given.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val context: Context, val kits: List<Kit>) {

    companion object {
        private var singleton: Fabric? = null

        @JvmStatic
        @Synchronized
        fun with(context: Context, vararg kits: Kit): Fabric {
            var fabric = singleton
            if (fabric == null) {
                fabric = Fabric(context.applicationContext ?: context, kits.toList())
                singleton = fabric
            }
            return fabric
        }
    }
}

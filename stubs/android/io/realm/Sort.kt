// Stand-in for Realm Java (io.realm.Sort): Realm needs a native library, so the in-memory store takes this sort order.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}

// Stand-in for Realm Java (io.realm.RealmResults): Realm needs a native library, so this is a list of what a query found in the in-memory store of io.realm.Realm.
package io.realm

class RealmResults<E : RealmObject> internal constructor(private val table: MutableList<RealmObject>, rows: List<E>)
    : ArrayList<E>(rows) {

    /** Removes every object of these results from the store. */
    fun deleteAllFromRealm(): Boolean {
        table.removeAll { row -> any { it === row } }
        clear()
        return true
    }

    /** Removes the last object of these results from the store. */
    fun deleteLastFromRealm(): Boolean {
        if (isEmpty()) return false
        val last = removeAt(size - 1)
        table.removeAll { it === last }
        return true
    }
}

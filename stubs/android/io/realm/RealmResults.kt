// Stand-in for Realm Java (io.realm.RealmResults): Realm needs a native library, so this is a read-only list over the in-memory store of io.realm.Realm.
package io.realm

/**
 * The objects a query finds. Like Realm's results it follows the store: after a change it runs
 * its query again the next time it is read. It can be read only while its Realm is open, and the
 * delete methods need that Realm's write transaction.
 */
class RealmResults<E : RealmObject> internal constructor(private val realm: Realm, private val query: RealmQuery<E>)
    : AbstractList<E>() {

    private var rows: List<E> = emptyList()
    private var seenVersion = -1L

    override val size: Int
        get() = current().size

    override fun get(index: Int): E = current()[index]

    /** Removes every object of these results from the store; false when there was none. */
    fun deleteAllFromRealm(): Boolean {
        realm.checkInTransaction()
        val found = current()
        if (found.isEmpty()) return false
        realm.delete(query.clazz, found)
        return true
    }

    /** Removes the last object of these results from the store; false when there was none. */
    fun deleteLastFromRealm(): Boolean {
        realm.checkInTransaction()
        val found = current()
        if (found.isEmpty()) return false
        realm.delete(query.clazz, listOf(found[found.size - 1]))
        return true
    }

    private fun current(): List<E> {
        realm.checkOpen()
        val version = realm.version
        if (version != seenVersion) {
            rows = query.run()
            seenVersion = version
        }
        return rows
    }
}

// Stand-in for Realm Java (io.realm.RealmQuery): Realm needs a native library, so this queries the in-memory store of io.realm.Realm.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private val realm: Realm, private val clazz: Class<E>) {

    private var order: Comparator<E>? = null

    @Suppress("UNCHECKED_CAST")
    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> {
        val field = Realm.fields(clazz).first { it.name == fieldName }
        val ascending = Comparator<E> { a, b -> compareValues(field.get(a) as Comparable<Any>?, field.get(b) as Comparable<Any>?) }
        order = if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun findAll(): RealmResults<E> {
        val rows = realm.table(clazz) as List<E>
        return RealmResults(realm.table(clazz), order?.let { rows.sortedWith(it) } ?: rows)
    }
}

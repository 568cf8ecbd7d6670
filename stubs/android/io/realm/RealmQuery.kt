// Stand-in for Realm Java (io.realm.RealmQuery): Realm needs a native library, so this queries the in-memory store of io.realm.Realm.
package io.realm

import java.lang.reflect.Field

/**
 * A query over the stored objects of one model class, optionally sorted by one field. Null values
 * sort first in ascending order.
 */
class RealmQuery<E : RealmObject> internal constructor(private val realm: Realm, internal val clazz: Class<E>) {

    private var sortField: Field? = null
    private var sortOrder = Sort.ASCENDING

    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> {
        realm.checkOpen()
        val field = Realm.storedField(clazz, fieldName)
                ?: throw IllegalArgumentException("Invalid query: field '$fieldName' not found in class '${clazz.simpleName}'.")
        if (!field.type.isPrimitive && !Comparable::class.java.isAssignableFrom(field.type)) {
            throw IllegalArgumentException("Field '$fieldName' of type ${field.type.simpleName} cannot be used for sorting.")
        }
        sortField = field
        this.sortOrder = sortOrder
        return this
    }

    fun findAll(): RealmResults<E> {
        realm.checkOpen()
        return RealmResults(realm, this)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun run(): List<E> {
        val rows = realm.rows(clazz)
        val field = sortField ?: return rows
        val ascending = Comparator<E> { a, b ->
            compareValues(field.get(a) as Comparable<Any>?, field.get(b) as Comparable<Any>?)
        }
        return rows.sortedWith(if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed())
    }
}

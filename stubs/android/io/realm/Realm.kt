// Stand-in for Realm Java (io.realm.Realm): the real library needs its native core, so this is a small object store kept in memory for the life of the process.
package io.realm

import android.content.Context
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * A handle on one store, one store per configuration name. The store keeps copies: objects given
 * to copyToRealmOrUpdate are copied in, and copyFromRealm hands copies out.
 */
class Realm private constructor(private val store: MutableMap<Class<*>, MutableList<RealmObject>>) {

    var isClosed = false
        private set

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(this, clazz)

    fun beginTransaction() {}

    fun commitTransaction() {}

    fun close() {
        isClosed = true
    }

    /** Stores a copy of obj in place of the stored object with the same @PrimaryKey value. */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E {
        val key = fields(obj.javaClass).first { it.isAnnotationPresent(PrimaryKey::class.java) }
        val table = table(obj.javaClass)
        val copy = copyOf(obj)
        val index = table.indexOfFirst { key.get(it) == key.get(obj) }
        if (index >= 0) table[index] = copy else table.add(copy)
        return copy
    }

    fun <E : RealmObject> copyToRealmOrUpdate(objects: Iterable<E>): List<E> = objects.map { copyToRealmOrUpdate(it) }

    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): List<E> = objects.map { copyOf(it) }

    internal fun table(clazz: Class<*>): MutableList<RealmObject> = store.getOrPut(clazz) { ArrayList() }

    companion object {
        private val stores = HashMap<String, MutableMap<Class<*>, MutableList<RealmObject>>>()
        private var defaultConfiguration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) {}

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = Realm(stores.getOrPut(defaultConfiguration!!.name) { HashMap() })

        /** The stored fields of a model class: not static, not @Ignore. */
        internal fun fields(clazz: Class<*>): List<Field> = clazz.declaredFields.filter {
            !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Ignore::class.java)
        }.onEach { it.isAccessible = true }

        private fun <E : Any> copyOf(obj: E): E {
            val copy = obj.javaClass.getDeclaredConstructor().newInstance()
            for (field in fields(obj.javaClass)) field.set(copy, field.get(obj))
            return copy
        }
    }
}

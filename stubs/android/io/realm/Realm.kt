// Stand-in for Realm Java (io.realm.Realm): the real library needs its native core, so this is a small object store kept in memory for the life of the process.
package io.realm

import android.content.Context
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date
import java.util.concurrent.locks.ReentrantLock

/**
 * An open handle on one in-memory store, one store per configuration name.
 *
 * As in Realm, getDefaultInstance hands out one instance per thread and store and counts the
 * opens; close undoes one open, and the instance is closed once every open is undone. An instance
 * is used only on the thread that opened it. Writes need a write transaction, held by one thread
 * at a time; closing the instance with a transaction still open throws its changes away.
 *
 * The store holds copies: copyToRealmOrUpdate stores a copy of the object it is given, and
 * copyFromRealm hands out copies, so changes made to either side later do not leak across.
 */
class Realm private constructor(val configuration: RealmConfiguration, private val store: Store) {

    private val thread = Thread.currentThread()
    private var openCount = 1
    private var inTransaction = false
    private var beforeTransaction: Map<Class<*>, List<RealmObject>>? = null

    val isClosed: Boolean
        get() {
            checkThread()
            return openCount == 0
        }

    internal val version: Long
        get() = store.version

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(this, clazz)
    }

    fun beginTransaction() {
        checkOpen()
        if (inTransaction) {
            throw IllegalStateException("The Realm is already in a write transaction in " + configuration.realmFileName)
        }
        store.writeLock.lock()
        beforeTransaction = store.snapshot()
        inTransaction = true
    }

    fun commitTransaction() {
        checkInTransaction()
        endTransaction()
    }

    fun close() {
        checkThread()
        if (openCount == 0) return
        openCount--
        if (openCount == 0) {
            if (inTransaction) {
                store.restore(beforeTransaction!!)
                endTransaction()
            }
            openInstances.get()!!.remove(configuration.realmFileName)
        }
    }

    /**
     * Stores a copy of obj, replacing the stored object whose @PrimaryKey field holds the same
     * value, and returns the stored copy.
     */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E {
        checkInTransaction()
        val keyField = primaryKeyField(obj.javaClass)
                ?: throw IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + obj.javaClass)
        val copy = copyOf(obj)
        store.put(copy, keyField)
        return copy
    }

    fun <E : RealmObject> copyToRealmOrUpdate(objects: Iterable<E>): List<E> {
        val stored = ArrayList<E>()
        for (obj in objects) {
            stored.add(copyToRealmOrUpdate(obj))
        }
        return stored
    }

    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): List<E> {
        checkOpen()
        val copies = ArrayList<E>()
        for (obj in objects) {
            copies.add(copyOf(obj))
        }
        return copies
    }

    internal fun <E : RealmObject> rows(clazz: Class<E>): List<E> {
        checkOpen()
        return store.rows(clazz)
    }

    internal fun delete(clazz: Class<*>, rows: Collection<RealmObject>) {
        checkInTransaction()
        store.remove(clazz, rows)
    }

    internal fun checkOpen() {
        checkThread()
        if (openCount == 0) {
            throw IllegalStateException("This Realm instance has already been closed, making it unusable.")
        }
    }

    internal fun checkInTransaction() {
        checkOpen()
        if (!inTransaction) {
            throw IllegalStateException("Cannot modify managed objects outside of a write transaction.")
        }
    }

    private fun checkThread() {
        if (Thread.currentThread() !== thread) {
            throw IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.")
        }
    }

    private fun endTransaction() {
        inTransaction = false
        beforeTransaction = null
        store.writeLock.unlock()
    }

    /**
     * The objects of one configuration name, a list per model class. version grows with every
     * change, so results know when to read the lists again.
     */
    private class Store {
        val writeLock = ReentrantLock()
        var schemaVersion = 0L
        @Volatile
        var version = 0L
        private val tables = HashMap<Class<*>, MutableList<RealmObject>>()

        @Synchronized
        fun <E : RealmObject> rows(clazz: Class<E>): List<E> {
            val rows = ArrayList<E>()
            for (row in tables[clazz] ?: return rows) {
                rows.add(clazz.cast(row))
            }
            return rows
        }

        @Synchronized
        fun put(obj: RealmObject, keyField: Field) {
            val table = tables.getOrPut(obj.javaClass) { ArrayList() }
            val key = keyField.get(obj)
            val index = table.indexOfFirst { keyField.get(it) == key }
            if (index >= 0) table[index] = obj else table.add(obj)
            version++
        }

        @Synchronized
        fun remove(clazz: Class<*>, rows: Collection<RealmObject>) {
            val table = tables[clazz] ?: return
            if (table.removeAll { row -> rows.any { it === row } }) version++
        }

        @Synchronized
        fun snapshot(): Map<Class<*>, List<RealmObject>> {
            val copy = HashMap<Class<*>, List<RealmObject>>()
            for ((clazz, table) in tables) copy[clazz] = ArrayList(table)
            return copy
        }

        @Synchronized
        fun restore(snapshot: Map<Class<*>, List<RealmObject>>) {
            tables.clear()
            for ((clazz, table) in snapshot) tables[clazz] = ArrayList(table)
            version++
        }

        @Synchronized
        fun clear() {
            tables.clear()
            version++
        }
    }

    companion object {
        private var applicationContext: Context? = null
        private var defaultConfiguration: RealmConfiguration? = null
        private val stores = HashMap<String, Store>()
        private val openInstances = object : ThreadLocal<HashMap<String, Realm>>() {
            override fun initialValue() = HashMap<String, Realm>()
        }

        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            applicationContext = context.applicationContext ?: context
        }

        @JvmStatic
        @Synchronized
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val configuration = synchronized(this) {
                if (applicationContext == null) {
                    throw IllegalStateException("Call `Realm.init(Context)` before calling this method.")
                }
                defaultConfiguration
            } ?: throw IllegalStateException("Set a default configuration with `Realm.setDefaultConfiguration()` first.")

            val open = openInstances.get()!!
            val cached = open[configuration.realmFileName]
            if (cached != null) {
                cached.openCount++
                return cached
            }
            val realm = Realm(configuration, storeFor(configuration))
            open[configuration.realmFileName] = realm
            return realm
        }

        /**
         * A store lives as long as the process. A new schema version wipes it when the
         * configuration asks for that, as a failed migration would.
         */
        @Synchronized
        private fun storeFor(configuration: RealmConfiguration): Store {
            var store = stores[configuration.realmFileName]
            if (store == null) {
                store = Store()
                store.schemaVersion = configuration.schemaVersion
                stores[configuration.realmFileName] = store
            } else if (store.schemaVersion != configuration.schemaVersion) {
                if (configuration.shouldDeleteRealmIfMigrationNeeded) store.clear()
                store.schemaVersion = configuration.schemaVersion
            }
            return store
        }

        /** The stored fields of a model class and its superclasses below RealmObject. */
        internal fun storedFields(clazz: Class<*>): List<Field> {
            val fields = ArrayList<Field>()
            var c: Class<*>? = clazz
            while (c != null && c != RealmObject::class.java && c != Any::class.java) {
                for (field in c.declaredFields) {
                    val modifiers = field.modifiers
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic) continue
                    if (field.isAnnotationPresent(Ignore::class.java)) continue
                    field.isAccessible = true
                    fields.add(field)
                }
                c = c.superclass
            }
            return fields
        }

        internal fun storedField(clazz: Class<*>, name: String): Field? =
                storedFields(clazz).firstOrNull { it.name == name }

        private fun primaryKeyField(clazz: Class<*>): Field? =
                storedFields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

        /** A copy made through the no-argument constructor; RealmObjects and RealmLists inside are copied too. */
        private fun <E : Any> copyOf(obj: E): E {
            val constructor = obj.javaClass.getDeclaredConstructor()
            constructor.isAccessible = true
            val copy = constructor.newInstance()
            for (field in storedFields(obj.javaClass)) {
                field.set(copy, copyValue(field.get(obj)))
            }
            return copy
        }

        private fun copyValue(value: Any?): Any? = when (value) {
            is RealmObject -> copyOf(value)
            is RealmList<*> -> {
                val list = RealmList<Any?>()
                for (item in value) list.add(copyValue(item))
                list
            }
            is Date -> Date(value.time)
            else -> value
        }
    }
}

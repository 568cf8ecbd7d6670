// Stand-in for Realm Java (io.realm.RealmList): Realm needs a native library, so a to-many field of the in-memory store is a plain ArrayList.
package io.realm

/**
 * A plain list. The store copies it, and the RealmObjects in it, when an owner is stored or
 * copied out.
 */
open class RealmList<E> : ArrayList<E>()

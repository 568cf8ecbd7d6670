// Stand-in for Realm Java (io.realm.RealmObject): Realm needs a native library, so model classes extend this plain base class of the in-memory store.
package io.realm

/**
 * Base class of the stored model classes. A model needs a no-argument constructor, since the
 * store makes its copies through it.
 */
open class RealmObject

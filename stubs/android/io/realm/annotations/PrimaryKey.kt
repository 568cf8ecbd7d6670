// Stand-in for Realm Java (io.realm.annotations.PrimaryKey): Realm needs a native library, so the in-memory store in io.realm reads this marker by reflection.
package io.realm.annotations

/**
 * Marks the field whose value identifies a stored object. copyToRealmOrUpdate replaces the stored
 * object that has the same value in this field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey

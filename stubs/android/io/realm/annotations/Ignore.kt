// Stand-in for Realm Java (io.realm.annotations.Ignore): Realm needs a native library, so the in-memory store in io.realm reads this marker by reflection.
package io.realm.annotations

/**
 * Marks a field that is not stored. Copies made by the store leave it at its default value.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Ignore

// Stand-in for Realm Java (io.realm.RealmConfiguration): Realm needs a native library, so this only names an in-memory store.
package io.realm

class RealmConfiguration private constructor(val name: String) {

    class Builder {
        private var name = "default.realm"

        fun name(filename: String) = apply { name = filename }

        fun schemaVersion(schemaVersion: Long) = this

        fun deleteRealmIfMigrationNeeded() = this

        fun build() = RealmConfiguration(name)
    }
}

// Stand-in for Realm Java (io.realm.RealmConfiguration): Realm needs a native library, so this only names an in-memory store.
package io.realm

/**
 * Names the in-memory store to open. Realms built from configurations with the same name share
 * their data for the life of the process.
 */
class RealmConfiguration private constructor(
        val realmFileName: String,
        val schemaVersion: Long,
        val shouldDeleteRealmIfMigrationNeeded: Boolean) {

    class Builder {
        private var name = "default.realm"
        private var schemaVersion = 0L
        private var deleteRealmIfMigrationNeeded = false

        fun name(filename: String): Builder {
            if (filename.isEmpty()) throw IllegalArgumentException("A non-empty filename must be provided")
            name = filename
            return this
        }

        fun schemaVersion(schemaVersion: Long): Builder {
            if (schemaVersion < 0) throw IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: $schemaVersion")
            this.schemaVersion = schemaVersion
            return this
        }

        fun deleteRealmIfMigrationNeeded(): Builder {
            deleteRealmIfMigrationNeeded = true
            return this
        }

        fun build(): RealmConfiguration = RealmConfiguration(name, schemaVersion, deleteRealmIfMigrationNeeded)
    }

    override fun toString(): String =
            "realmFileName: $realmFileName\nschemaVersion: $schemaVersion\ndeleteRealmIfMigrationNeeded: $shouldDeleteRealmIfMigrationNeeded"
}

/*
 * Realm-persisted record holding one nullable query string, with no primary key.
 */
package ecommerce.com.masikini.realmmodels

import io.realm.RealmObject

open class SuggestionsModel : RealmObject() {

    var query:String? = null
}

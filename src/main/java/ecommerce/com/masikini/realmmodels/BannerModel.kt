/*
 * Realm-persisted, Serializable banner with a title, whose image string is the primary key, so
 * stored banners need distinct images.
 */
package ecommerce.com.masikini.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class BannerModel : RealmObject, Serializable {
    @PrimaryKey
    var image:String? = null
    var title:String? = null

    constructor() : super()

    constructor(sImage:String, title:String) : super() {
        this.image = sImage
        this.title = title
    }
}

/*
 * Realm-persisted notification with title, message and date text, keyed by a Long timestamp.
 */
package ecommerce.com.masikini.realmmodels

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class NotificationsModelNew : RealmObject {
    var notificationTitle:String? = null
    var notificationMessage:String? = null
    var notificationDate:String? = null
    /**
     * Primary key, so two notifications with the same timeStamp cannot both be stored. The
     * no-argument constructor leaves it at 0.
     */
    @PrimaryKey
    var timeStamp:Long = 0
    constructor() : super()
    constructor(notificationTitle:String,notificationMessage:String,notificationDate:String,timeStamp:Long) : super() {
        this.notificationTitle = notificationTitle
        this.notificationMessage = notificationMessage
        this.notificationDate = notificationDate
        this.timeStamp = timeStamp
    }
}

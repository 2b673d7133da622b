/*
 * Room table row for a saved address, keyed by idx and configId together, so one idx may recur
 * under different configs.
 */
package lime.taxi.key.lib.dao.addressbase

import android.arch.persistence.room.Entity
import lime.taxi.key.lib.service.OrderController

/**
 * When configId is omitted, the default is taken from the OrderController instance's current
 * district config each time an object is created.
 */
@Entity(primaryKeys = ["idx","configId"])
data class AddressHistory (var idx: String        = "",
                           var description: String? = "",
                           var isFavorited: Boolean= false,
                           var json: String       = "",
                           var createtime: String = "",
                           var configId: Int      = OrderController.getInstance().settings.currentConfig.districtInfo.idx)

package lime.taxi.key.lib.ngui.address

import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.SerializedAddress

/**
 * An address the user can pick. An address is complete once it carries what an order needs from
 * it, that is its comment.
 */
abstract class Address {

    abstract val point: Point?

    abstract fun toSerializedAddress(): SerializedAddress?

    abstract fun toStoreSerializedAddress(): StoreSerializedAddress?

    abstract fun copy(): Address

    abstract fun toAddressDisplay(): AddressDisplay

    abstract fun hasComment(): Boolean

    fun isComplete(): Boolean = hasComment()

    companion object {
        /**
         * No address chosen. Compared by identity; it has no point and no serialized form.
         */
        @JvmField
        val EMPTY: Address = object : Address() {
            override val point: Point? get() = null
            override fun toSerializedAddress(): SerializedAddress? = null
            override fun toStoreSerializedAddress(): StoreSerializedAddress? = null
            override fun copy(): Address = this
            override fun toAddressDisplay() = AddressDisplay(null, "", "", "", "")
            override fun hasComment() = false
            override fun toString() = "EMPTY"
        }
    }
}

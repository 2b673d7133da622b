/*
 * Fills the order-progress screen owned by parent from one ParamRespOrderInfo and builds the list
 * of payment choices for its bottom sheet. bindOrderInfo writes the payment text and icon, bonus
 * and coupon line, time, tariff and cost, features, car panel and comment, and leaves every view
 * untouched when the fragment has no context or the order has no cost estimate. fillPaymentOptions
 * rebuilds the card list, and a tap on a card sends an order-change request through parent and
 * hides the sheet. Card and coupon lookups read the settings of the OrderController singleton, so
 * they reflect whatever that singleton currently holds.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import com.squareup.picasso.Callback
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Comparator
import lime.taxi.key.id88.R
import lime.taxi.key.lib.helpers.ImageLoaderHolder
import lime.taxi.key.lib.ngui.AutoInfoViews
import lime.taxi.key.lib.ngui.ListItemWidget
import lime.taxi.key.lib.ngui.RegisterCardFragment
import lime.taxi.key.lib.service.OrderController
import lime.taxi.key.lib.service.state.SearchingAutoState
import lime.taxi.taxiclient.webAPIv2.CardBindInfo
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

public class OrderProgressPresenter(val parent: frmOrderProgressOnMap) {

    /**
     * Formats the exact pickup time with the pattern below, so 5 March at 14:30 prints as "05.03
     * 14:30".
     */
    private val dateFormat: SimpleDateFormat

    /**
     * The OrderController singleton, taken once at construction; every settings read here goes
     * through it at call time.
     */
    val session: OrderController

    init {
        dateFormat = SimpleDateFormat(datePattern)
        session = OrderController.getInstance()
    }

    /**
     * Loads the car image into ivAuto using the access token returned for the order's ref id as
     * the load source. The current drawable is the placeholder, so the old picture stays until the
     * new one arrives. On success the loaded bitmap is also copied into ivAutoMini, which assumes
     * the drawable is a BitmapDrawable. Errors are ignored, so both views keep their previous
     * images.
     */
    fun loadRefImage(paramRespOrderInfo: ParamRespOrderInfo) {
        val accessToken = OrderController.getInstance().getAccessTokenFor(paramRespOrderInfo.getRefId())
        val imageLoader = ImageLoaderHolder.getLoader()
        imageLoader.load(accessToken).placeholder(parent.ivAuto.getDrawable()).into(parent.ivAuto, object : Callback {
            override fun onSuccess() {
                parent.ivAutoMini.setImageBitmap(((parent.ivAuto.getDrawable()) as BitmapDrawable).getBitmap())
            }

            override fun onError() {}
        })
    }

    /**
     * Clearing first lets this run repeatedly without duplicating rows. The list returned by
     * getListCardBinds is sorted in place by formatted PAN before rows are added. The add-card row
     * comes last and appears only when the current config has pay-by-card info.
     */
    fun fillPaymentOptions(paramRespOrderInfo: ParamRespOrderInfo) {
        parent.llPaymentVariant.removeAllViews()
        val settings = session.getSettings()
        val listCardBinds = settings.getListCardBinds()
        Collections.sort<CardBindInfo>(listCardBinds, CardBindComparator.byPan)

        for (info in listCardBinds) {
            parent.llPaymentVariant.addView(createCardItem(info, paramRespOrderInfo))
        }
        val currentConfig = session.getSettings().getCurrentConfig()
        if (currentConfig.getPayByCardInfo() != null) {
            parent.llPaymentVariant.addView(createAddCardItem())
        }
    }

    /**
     * One row per bound card, with its formatted PAN as the text and the card stored as the view
     * tag.
     */
    private fun createCardItem(cardBindInfo: CardBindInfo, paramRespOrderInfo: ParamRespOrderInfo): ListItemWidget {
        val listItem = ListItemWidget(parent.context, null)
        listItem.setFirstLine(cardBindInfo.formattedPan())
        // The binding id is read from the tapped view's tag, set near the end of this method. The
        // request targets the order's refId and carries that id under "paramCardBindingId".
        // bottomSheetDialog must be non-null here or the !! throws.
        listItem.setOnClickListener { v ->
            val settings = session.getSettings()
            val req = ParamReqOrderChange(settings.getAuthRec())
            req.setRefid(paramRespOrderInfo.refId)
            req.getMapParams().put("paramCardBindingId", (v.tag as CardBindInfo).bindingId)
            parent.changeOrder(req)
            parent.bottomSheetDialog!!.hide()
        }
        // The check mark appears only when the user's last payment variant equals 3, a last card
        // is recorded, and its binding id matches this card. Every other case clears the chevron,
        // so a reused widget shows no stale mark.
        if (parent.userInfo.lastPaymentVariant == 3 && parent.userInfo.lastCardUsed != null) {
            if (parent.userInfo.lastCardUsed!!.bindingId == cardBindInfo.bindingId) {
                listItem.setChevronIcon(parent.resources.getDrawable(R.drawable.ic_check))
                listItem.setIvChevronColorFilter(parent.resources.getColor(R.color.theme_accent))
            }else{
                listItem.setChevronIcon(null)
            }
        }else{
            listItem.setChevronIcon(null)
        }
        listItem.setIcon(parent.resources.getDrawable(R.drawable.credit_card))
        listItem.tag = cardBindInfo
        return listItem
    }

    /**
     * Row that opens the card-registration confirm dialog and then hides the sheet. It uses the
     * secondary text color so it stands apart from the card rows.
     */
    private fun createAddCardItem(): ListItemWidget {
        val item = createTextItem(parent.resources.getString(R.string.paytypehelper_addcard))
        item.setOnClickListener {
            RegisterCardFragment.showConfirmDialog(parent)
            parent.bottomSheetDialog!!.hide()
        }
        item.setIcon(parent.resources.getDrawable(R.drawable.ic_plus))
        item.setFirstLineTextColor(parent.resources.getColor(R.color.theme_text_secondary))
        return item
    }

    /**
     * Plain row with both icons cleared; callers set their own icon afterwards.
     */
    private fun createTextItem(text: String): ListItemWidget {
        val listItem = ListItemWidget(parent.context, null)
        listItem.setFirstLine(text)
        listItem.setChevronIcon(null)
        listItem.setIcon(null)
        return listItem
    }

    fun bindOrderInfo(paramRespOrderInfo: ParamRespOrderInfo) {
        // Stops when the fragment is detached, because the resources and strings used below need a
        // context.
        if(parent.context == null) return
        // Without a cost estimate nothing is refreshed, since the option, cost and features all
        // read estimCostInfo.
        if (paramRespOrderInfo.estimCostInfo == null) return

        parent.tvPaymentVariant.text = buildPaymentText(paramRespOrderInfo)

        val s = buildBonusCouponText(paramRespOrderInfo)
        if (!TextUtils.isEmpty(s)) {
            parent.tvBonusInfo.visibility = View.VISIBLE
            parent.tvBonusInfo.text = s
        } else {
            parent.tvBonusInfo.visibility = View.GONE
        }


        // Same order of precedence as buildPaymentText: contract first, then card, then cash, so
        // the icon and text always agree.
        if (paramRespOrderInfo.dogovorname != null) {
            parent.ivPayment.setBackgroundDrawable(parent.resources.getDrawable(R.drawable.ic_work_grey600_24dp))
        } else if (paramRespOrderInfo.isWithcardpayment) {
            parent.ivPayment.setBackgroundDrawable(parent.resources.getDrawable(R.drawable.credit_card))
        } else {
            parent.ivPayment.setBackgroundDrawable(parent.resources.getDrawable(R.drawable.cash))
        }

        val currentConfig = session.getSettings().getCurrentConfig()
        // INVISIBLE rather than GONE keeps the layout space. Changing payment is offered only when
        // card payment is configured and the order is not on a contract.
        parent.llPaymentChange.visibility = if (currentConfig.getPayByCardInfo() != null && paramRespOrderInfo.dogovorname == null) View.VISIBLE else View.INVISIBLE

        parent.liTime.setFirstLine(buildTimeText(paramRespOrderInfo))
        parent.liOption.setFirstLine(paramRespOrderInfo.estimCostInfo.optionname)
        // Picks the exact-cost or the estimate string depending on isFixedCost and fills it with
        // the cost formatted by the settings' converter.
        val costString = parent.getString(if (paramRespOrderInfo.estimCostInfo.isFixedCost)
            R.string.cost_exact
        else
            R.string.cost_estimate,
                session.getSettings().getFormatters().converter.format(paramRespOrderInfo.estimCostInfo.cost))
        parent.liOption.setFirstLineAdd(costString)
        parent.liOption.setSecondLine(paramRespOrderInfo.estimCostInfo.tariffname)

        if (!TextUtils.isEmpty(buildFeaturesText(paramRespOrderInfo))) {
            parent.llFeatures.visibility = View.VISIBLE
            parent.tvFeatures.text = buildFeaturesText(paramRespOrderInfo)
        } else {
            parent.llFeatures.visibility = View.GONE
        }

        // The car panel needs autoinfo with a nonzero idx and a non-empty description. Even then
        // it stays hidden while the order state is still SearchingAutoState, and the image is
        // loaded only when the panel is shown.
        if (paramRespOrderInfo.autoinfo != null && paramRespOrderInfo.autoinfo.idx != 0 && !TextUtils.isEmpty(buildAutoText(paramRespOrderInfo))) {
            if (session.getOrderState().getCurrentState() !is SearchingAutoState) {
                parent.llAuto.visibility = View.VISIBLE
                parent.flAuto.visibility = View.VISIBLE
                parent.tvAutoInfo.text = buildAutoText(paramRespOrderInfo)
                loadRefImage(paramRespOrderInfo)
            } else {
                parent.flAuto.visibility = View.GONE
                parent.llAuto.visibility = View.GONE
            }
        } else {
            parent.flAuto.visibility = View.GONE
            parent.llAuto.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(paramRespOrderInfo.comment)) {
            parent.liComment.visibility = View.VISIBLE
            parent.liComment.setFirstLine(paramRespOrderInfo.comment)
        } else {
            parent.liComment.visibility = View.GONE
        }
    }

    /**
     * A contract name wins outright. For card payment, the bound card matching bindingid gives its
     * formatted PAN if it has a masked PAN; otherwise the generic card text is used. Any other
     * order reads as cash.
     */
    private fun buildPaymentText(paramRespOrderInfo: ParamRespOrderInfo): String {
        val builder = StringBuilder()
        if (paramRespOrderInfo.dogovorname != null) {
            builder.append(paramRespOrderInfo.dogovorname)
        } else {
            if (paramRespOrderInfo.isWithcardpayment) {
                val cardBindInfo = findCardBind(paramRespOrderInfo.bindingid)
                if (cardBindInfo != null && cardBindInfo.maskedPan != null) {
                    builder.append(cardBindInfo.formattedPan())
                } else {
                    builder.append(parent.getString(R.string.orderinfo_payby_card))
                }
            } else {
                builder.append(parent.getString(R.string.pay_by_cash))
            }
        }
        return builder.toString()
    }

    /**
     * The bonus text and coupon text are appended with no separator, so an order with both shows
     * them run together. An empty result makes bindOrderInfo hide tvBonusInfo.
     */
    private fun buildBonusCouponText(paramRespOrderInfo: ParamRespOrderInfo): String {
        val builder = StringBuilder()
        if (paramRespOrderInfo.isbonustrip) {
            builder.append(parent.getString(R.string.orderinfo_payby_bonus))
        }
        // The coupon part is added only when couponid is set and matches a coupon in the current
        // config; its nominal goes through the settings' converter.
        if (paramRespOrderInfo.couponid != null && findCoupon(paramRespOrderInfo) != null) {
            builder.append(parent.getString(R.string.orderinfo_payby_coupon,
                    OrderController.getInstance().getSettings().getFormatters().converter.format(findCoupon(paramRespOrderInfo)!!.nominal)))
        }
        return builder.toString()
    }

    /**
     * Linear search that returns the first card with an equal bindingId, or null when none match.
     */
    private fun findCardBind(bindingId: String): CardBindInfo? {
        val settings = session.getSettings()
        for (info in settings.getListCardBinds()) {
            if (info.bindingId == bindingId) {
                return info
            }
        }
        return null
    }

    /**
     * Returns the first coupon in the current config whose non-null idx equals the order's
     * couponid, or null.
     */
    private fun findCoupon(paramRespOrderInfo: ParamRespOrderInfo): CouponInfo? {
        val currentConfig = session.getSettings().getCurrentConfig()
        for (couponInfo in currentConfig.getCouponList()) {
            if (couponInfo.idx != null && paramRespOrderInfo.couponid != null && couponInfo.idx == paramRespOrderInfo.couponid) {
                return couponInfo
            }
        }
        return null
    }

    private fun buildTimeText(order: ParamRespOrderInfo): String {
        val builder = StringBuilder()
        // Pre-ordered trips show the exact-time label followed by endtime, e.g. the label plus
        // "05.03 14:30"; all others show the as-soon-as-possible text.
        if (order.predvar) {
            builder.append(parent.getString(R.string.orderinfo_exacttime)).append(dateFormat.format(order.endtime))
        } else {
            builder.append(parent.getString(R.string.orderinfo_asap))
        }
        return builder.toString()
    }

    /**
     * Walks the chosen ids in their own order and appends the name of every feature whose idx
     * equals that id, comma separated. With chosen [2, 5] and features {5: "A", 2: "B"} the result
     * is "B, A". A null chosen list gives an empty string.
     */
    private fun buildFeaturesText(order: ParamRespOrderInfo): String {
        val sb = StringBuilder()
        if (order.choosedFeatures != null) {
            var first = true
            for (chosed in order.choosedFeatures) {
                for (info in order.estimCostInfo.featureInfoList) {
                    val idx = info.idx
                    if (chosed != null && idx == chosed) {
                        if (!first) sb.append(", ")
                        first = false
                        sb.append(info.name)
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * The car description comes entirely from AutoInfoViews.describeCarFull.
     */
    private fun buildAutoText(info: ParamRespOrderInfo): String {
        val sb = StringBuilder()
        sb.append(AutoInfoViews.describeCarFull(info.autoinfo))
        return sb.toString()
    }

    /**
     * Orders cards by comparing their formatted PAN strings lexicographically. byPan is one shared
     * instance that every sort in fillPaymentOptions reuses.
     */
    private class CardBindComparator : Comparator<CardBindInfo> {

        override fun compare(lhs: CardBindInfo, rhs: CardBindInfo): Int {
            return compareByPan(lhs, rhs)
        }

        fun compareByPan(lhs: CardBindInfo, rhs: CardBindInfo): Int {
            return lhs.formattedPan().compareTo(rhs.formattedPan())
        }

        companion object {
            val byPan = CardBindComparator()
        }
    }

    companion object {

        private val datePattern = "dd.MM HH:mm"
    }

}

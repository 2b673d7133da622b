/*
 * Shows an order in progress on a map, with a bottom sheet of order details and a per-state
 * presenter that drives the map and widgets. onCreateView binds the views, starts both map views
 * and creates the order-info presenter; onViewCreated then sets up the tips button and the bottom
 * sheet and picks the state presenter through updateState. EventBus state and idle events swap or
 * refresh that presenter. Background tasks report through onTaskDone, where an order change leads
 * to a refresh and then a card list reload. Lifecycle calls go to both map views, and camera
 * fitting waits 10 seconds after the last map touch.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextSwitcher
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

import java.math.BigDecimal
import java.util.ArrayList

import lime.taxi.key.id88.R
import lime.taxi.key.lib.dao.UserInfo
import lime.taxi.key.lib.format.Formats
import lime.taxi.key.lib.ngui.BaseFragment
import lime.taxi.key.lib.ngui.MapMarkerOverlay
import lime.taxi.key.lib.ngui.ListItemWidget
import lime.taxi.key.lib.ngui.helper.AlertDialogs
import lime.taxi.key.lib.ngui.helper.SnackbarHelper
import lime.taxi.key.lib.service.state.AppStateManager
import lime.taxi.key.lib.service.state.ApplicationState
import lime.taxi.key.lib.service.state.AutoArrivedState
import lime.taxi.key.lib.service.state.SearchingAutoState
import lime.taxi.key.lib.service.state.TrackState
import lime.taxi.key.lib.service.state.AutoArrivingState
import lime.taxi.key.lib.service.task.CancelOrderTask
import lime.taxi.key.lib.service.task.OrderChangeTask
import lime.taxi.key.lib.service.task.RefreshOrderTask
import lime.taxi.key.lib.service.task.CardListTask
import lime.taxi.key.lib.helpers.MapHelper
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

/**
 * The public lateinit view fields are filled by ButterKnife.bind in onCreateView, so nothing may
 * read them before that. The presenters are built with this fragment as their argument.
 */
class frmOrderProgressOnMap : BaseFragment() {
    @BindView(R.id.llInfoSearch)
    lateinit var llInfoSearch: LinearLayout
    @BindView(R.id.btnSpeedSearch)
    lateinit var btnSpeedSearch: Button
    /**
     * Pending callbacks on this handler are all dropped in onDestroy(), and by the searching
     * presenter's clear().
     */
    val handler: Handler = Handler()
    @BindView(R.id.textSwitcher)
    lateinit var textSwitcher: TextSwitcher

    @BindView(R.id.flPeekOverImage)
    lateinit var flPeekOverImage: View
    /**
     * Set in initMap and set to null in onDestroyView; the lifecycle forwarders below dereference
     * it with !!.
     */
    var mapView: MapView? = null
        private set
    @BindView(R.id.llPaymentChange)
    lateinit var llPaymentChange: LinearLayout
    @BindView(R.id.tvPaymentVariant)
    lateinit var tvPaymentVariant: TextView
    @BindView(R.id.tvBonusInfo)
    lateinit var tvBonusInfo: TextView
    @BindView(R.id.ivPayment)
    lateinit var ivPayment: AppCompatImageView
    @BindView(R.id.liTime)
    lateinit var liTime: ListItemWidget
    @BindView(R.id.liOption)
    lateinit var liOption: ListItemWidget
    @BindView(R.id.llFeatures)
    lateinit var llFeatures: LinearLayout
    @BindView(R.id.liComment)
    lateinit var liComment: ListItemWidget
    @BindView(R.id.tvFeatures)
    lateinit var tvFeatures: TextView
    @BindView(R.id.llAuto)
    lateinit var llAuto: LinearLayout
    @BindView(R.id.tvAutoInfo)
    lateinit var tvAutoInfo: TextView
    @BindView(R.id.tvPeekAutoInfo)
    lateinit var tvPeekAutoInfo: TextView
    @BindView(R.id.flAuto)
    lateinit var flAuto: FrameLayout
    @BindView(R.id.ivAuto)
    lateinit var ivAuto: ImageView
    @BindView(R.id.ivAutoMini)
    lateinit var ivAutoMini: ImageView
    @BindView(R.id.tvTripStateInfo)
    lateinit var tvTripStateInfo: TextView
    @BindView(R.id.llAddreses)
    lateinit var llAddreses: LinearLayout
    @BindView(R.id.ivCurrent)
    lateinit var ivCurrent: ImageView
    @BindView(R.id.ivRing)
    lateinit var ivRing: ImageView
    @BindView(R.id.ivChevron)
    lateinit var ivChevron: ImageView
    @BindView(R.id.flMap)
    lateinit var flMap: FrameLayout

    @BindView(R.id.llPeek)
    lateinit var llPeek: LinearLayout

    @BindView(R.id.llAutoPredvar)
    lateinit var llAutoPredvar: FrameLayout
    @BindView(R.id.scrollView)
    lateinit var scrollView: NestedScrollView
    @BindView(R.id.bottom_sheet)
    lateinit var llBottomSheet: LinearLayout
    @BindView(R.id.btnTips)
    lateinit var btnTips: Button

    /**
     * Assigned in initBottomSheet, which runs from onViewCreated; the peek click listener,
     * onBackPressed2 and the order-info menu item all read it afterwards.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Holds the payment-variant sheet built in onCreateView, is shown when llPaymentChange is
     * tapped, and is dismissed and set to null in onDestroyView.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
        private set

    /**
     * Read only when the waiting menu is built; each IdleState event calls invalidateOptionsMenu,
     * so a new value shows on the next rebuild.
     */
    var showCancelOption: Boolean = false
    /**
     * Milliseconds since the epoch of the last map touch. It starts at 0, so the first tryFitMap
     * always sees a gap far above 10 seconds and fits the map.
     */
    var lastUserTouchTime: Long = 0

    /**
     * Set in initMap, and again by clearMap in place of any listener a presenter set.
     */
    private val touchTimeListener = View.OnTouchListener { v, event ->
        logger.init()
        lastUserTouchTime = System.currentTimeMillis()
        false
    }

    /**
     * Marker overlay for mapView; clearMap empties its driver markers on each state change, and
     * onDestroyView sets it to null.
     */
    var mapHelper: MapMarkerOverlay? = null
        private set
    /**
     * The presenter for the current order state, chosen by updateState. Idle, state and refresh
     * events push order info into it, and fitMapToState asks it to move the camera.
     */
    var onWaitForAutoStateWidget: OrderProgressView? = null
        private set

    /**
     * Created at the end of onCreateView; it binds order info, loads the reference image and fills
     * payment options.
     */
    private var orderInfoPresenter: OrderProgressPresenter? = null

    private val formatters: Formats
    /**
     * Kept so that onDestroy can dismiss a tips dialog that is still open.
     */
    private var dlgChooseTips: AlertDialog? = null

    lateinit var drawableFlash: Drawable
    lateinit var drawableCoins: Drawable

    var mapViewWait: MapView? = null
        private set
    /**
     * Found only after the vsWaitingPredvar stub is inflated; setupPeekPadding gives it the same
     * bottom padding as flMap.
     */
    lateinit var flMapWaitingPredvar: FrameLayout
    /**
     * Belongs to the bottom sheet dialog's view, not to the fragment layout.
     */
    lateinit var llPaymentVariant: LinearLayout
    lateinit var userInfo: UserInfo

    // toggles the bottom sheet between collapsed and expanded
    private val peekClickListener: View.OnClickListener

    /**
     * Runs in the constructor, so formatters are read through getService() before the fragment is
     * attached. The peek listener toggles only between collapsed and expanded and does nothing
     * while the sheet is dragging or settling.
     */
    init {
        formatters = getService().settings.formatters
        peekClickListener = View.OnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * Acts only while searching: result code 2 is reported as a successful change that names the
     * new option, and any other code shows the "change_order_error" extra when there is one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val state = service.orderState.currentState
        if (state is SearchingAutoState) {
            if (resultCode == 2) {
                val estimCostInfo = service.orderState.orderInfo.estimCostInfo
                SnackbarHelper.showSnackbar(view, String.format(context!!.getString(R.string.frmsearchingforauto_change_order_success), estimCostInfo.optionname))
            } else if (data != null) {
                val err = data.getStringExtra("change_order_error")
                if (err != null)
                    SnackbarHelper.showSnackbar(view, err)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frmorderprogressonmap, container, false)
        ButterKnife.bind(this, view)

        userInfo = service.settings.userInfo

        // The FrameLayout inside the stub exists only after inflate(), so the lookup must come
        // after it.
        var v = view.findViewById<ViewStub>(R.id.vsWaitingPredvar)
        v!!.inflate()
        flMapWaitingPredvar = view.findViewById<FrameLayout>(R.id.flMapWaitingPredvar)

        bottomSheetDialog = BottomSheetDialog(activity!!)
        // The sheet is inflated with no parent because the dialog takes it as its content view.
        val sheetView = activity!!.layoutInflater.inflate(R.layout.fragment_bottom_sheet, null)
        llPaymentVariant = sheetView.findViewById(R.id.llPaymentVariant) as LinearLayout
        bottomSheetDialog!!.setContentView(sheetView)

        drawableFlash = resources.getDrawable(R.drawable.flash)
        btnSpeedSearch.setCompoundDrawablesWithIntrinsicBounds(drawableFlash, null, null, null)

        llPaymentChange.setOnClickListener {
            bottomSheetDialog!!.show()
        }


        // Completion reaches onTaskDone, which calls fillPaymentOptions on orderInfoPresenter.
        runInBackground(CardListTask())
        initMap(view)


        orderInfoPresenter = OrderProgressPresenter(this)

        return view
    }

    /**
     * Order matters: initBottomSheet sets bottomSheetBehavior, which later handlers use.
     * updateState(null) passes no previous state, so an arriving or arrived order always gets a
     * new AutoArrivePresenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateTipsButton()
        initBottomSheet()
        updateState(null)
    }

    /**
     * The button shows only during a trip paid by card when tipMode is not 0. In mode 1 the tip is
     * a money amount in hundredths: tip "1500" goes to the converter as 15.
     */
    private fun updateTipsButton() {


        var pbci = service.settings.currentConfig.payByCardInfo
        var orderInfo: ParamRespOrderInfo? = service.orderState.orderInfo

        if (service.orderState.currentState is TrackState && orderInfo != null && orderInfo.isWithcardpayment && pbci != null && pbci!!.tipMode != 0) {
            btnTips.visibility = View.VISIBLE
            drawableCoins = resources.getDrawable(R.drawable.coins)
            drawableCoins.setColorFilter(resources.getColor(R.color.theme_text_primary_inverse), PorterDuff.Mode.SRC_IN);
            btnTips.setCompoundDrawablesWithIntrinsicBounds(drawableCoins, null, null, null)

            var tips = service.orderState.orderInfo.tip
            var displayText = ""
            // A null, empty or zero tip such as "0" or "0.0" shows the no-tip text instead of a
            // value.
            if (tips != null && tips != "" && tips.toFloat() != 0f) {
                var pbci = service.settings.currentConfig.payByCardInfo
               if (pbci!!.tipMode == 1) {
                    displayText = String.format(
                                getString(R.string.btntips_text),
                                formatters.converter.format(
                                        BigDecimal(tips.toString()).divide(
                                                BigDecimal(100)
                                        )
                                )
                            )
                } else {
                    // Any other mode shows the value as a percent: "10" goes to percentFormat as
                    // 0.10.
                    displayText = String.format(
                                getString(R.string.btntips_text),
                                formatters.percentFormat.format(BigDecimal(tips).divide(BigDecimal(100)))
                            )
                }
            } else {
                displayText = getString(R.string.btntips_text_none)
            }
            btnTips.text = displayText
        } else {
            btnTips.visibility = View.GONE
        }
    }

    /**
     * Both map views get onCreate(null), so no saved map state is restored. The style and UI
     * settings are applied through MapStyleCallback once getMapAsync delivers the map.
     */
    private fun initMap(view: View) {
        mapView = view.findViewById(R.id.mapView) as MapView
        mapViewWait = view.findViewById(R.id.mapViewWait) as MapView?
        mapView!!.onCreate(null)
        mapViewWait!!.onCreate(null)

        // Touches on the main map record their time, which tryFitMap uses to hold back automatic
        // camera moves.
        mapView!!.setOnTouchListener(touchTimeListener)
        mapHelper = MapMarkerOverlay(mapView)
        mapView!!.getMapAsync { mapboxMap ->
            mapboxMap.setStyle(
                    resources.getString(R.string.mapbox_lime_styleUrl),
                    MapStyleCallback(
                            mapboxMap
                    )
            )
        }


    }

    /**
     * Arriving and arrived share one title; any other state gives an empty string.
     */
    override fun getTitle(): String {
        return when (service.orderState.currentState) {
            is SearchingAutoState -> getString(R.string.frmsearchingforauto_title)
            is AutoArrivingState -> getString(R.string.frmautoarrive_waitingforauto)
            is AutoArrivedState -> getString(R.string.frmautoarrive_waitingforauto)
            is TrackState -> getString(R.string.frmprogresstrip_title)
            else -> ""
        }
    }

    /**
     * Searching gets its own menu; every other state gets the waiting menu, whose cancel item
     * follows showCancelOption.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (service.orderState.currentState is SearchingAutoState) {
            inflater!!.inflate(R.menu.menu_searching, menu)
        } else {
            inflater!!.inflate(R.menu.menu_waitforauto, menu)
            val cancelItem = menu!!.findItem(R.id.menu_ordercancel)
            cancelItem.isVisible = showCancelOption
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Always returns true, so back is always consumed. In priority order it collapses an expanded
     * sheet, cancels an order still being searched, or else moves the task to the background
     * without finishing the activity.
     */
    override fun onBackPressed2(): Boolean {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else if (service.orderState.currentState is SearchingAutoState) {
            cancelOrder()
        } else {
            activity!!.moveTaskToBack(true)
        }
        return true
    }

    /**
     * Unknown items return false so other handlers can take them.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

            if (item!!.itemId == R.id.menu_orderinfo) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                return true
            }
            if (item.itemId == R.id.menu_ordercancel) {
                cancelOrder()
                return true
            }

            val orderInfo = service.orderState.orderInfo
            val cfg = service.settings.currentConfig
            if (item.itemId == R.id.menu_callvoditel) {
                // With direct driver calls enabled the driver's phone from autoinfo is dialled;
                // otherwise the taxi service number is.
                val tel: String?
                if (cfg.isDirectDriverCall) {
                    tel = orderInfo.autoinfo!!.voditel_phone
                } else {
                    tel = cfg.taxiphone
                }
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel))
                startActivity(intent)
                service.analyticsReporter.reportCallDriver()
                return true
            }

            if (item.itemId == R.id.menu_calldisp) {
                val tel = cfg.taxiphone
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel))
                startActivity(intent)
                service.analyticsReporter.reportCallDisp()
                return true
            }

            return false
    }

    /**
     * Builds one radio button per configured tip variant, checks the one equal to the current tip,
     * and sends the chosen raw variant string as paramTip. For variants "0,5,10" the buttons read
     * the no-tip text and then the two formatted values.
     */
    @OnClick(R.id.btnTips)
    fun onClickBtnTips(v: View) {
        val viewTips: View = layoutInflater.inflate(R.layout.choose_tips, LinearLayout(context), false)
        val radioGroup = viewTips.findViewById<RadioGroup>(R.id.radioGroup)
        var tipVariantsValues = getTipVariantsValues()
        var checkIdx: Int = 0
        for (v in tipVariantsValues) {
            val radioButton = layoutInflater.inflate(R.layout.radiobutton, radioGroup, false) as RadioButton
            var text: String
            if (v.toFloat() == 0f) {
                text = getString(R.string.btntips_text_none)
            } else {
                var pbci = service.settings.currentConfig.payByCardInfo
                // In mode 1 the variant is an amount in hundredths: "500" shows as 5. Other modes
                // show it as a percent.
                text = if (pbci!!.tipMode == 1) formatters.converter.format(BigDecimal(v).divide(BigDecimal(100)))
                            else formatters.percentFormat.format(BigDecimal(v.toString()).divide(BigDecimal(100)))
            }
            radioButton.text = text
            radioGroup.addView(radioButton)
            // The current tip is matched numerically, so "10" equals "10.0". With duplicate
            // variants, indexOf picks the first. A null or empty tip matches none, and with no
            // match the first button (index 0) is checked.
            if (service.orderState.orderInfo.tip != null && service.orderState.orderInfo.tip != "" && v.toFloat() == service.orderState.orderInfo.tip.toFloat()) {
                checkIdx = tipVariantsValues.indexOf(v)
            }
        }
        // getChildAt(checkIdx) finds the right button because the buttons were added in the same
        // order as tipVariantsValues.
        radioGroup.clearCheck()
        val rb = radioGroup.getChildAt(checkIdx) as RadioButton
        rb.setChecked(true)

        dlgChooseTips = AlertDialog.Builder(activity!!)
                .setView(viewTips)
                .setTitle(R.string.choose_tips_title)
                .setPositiveButton(R.string.choose_tips_btn_positive) { _, _ ->
                    val tipSelected = tipVariantsValues[getCheckedTipIndex(radioGroup)]
                    // The change request goes through changeOrder, so its outcome arrives in
                    // onTaskDone.
                    val reqOrderChangeTip = ParamReqOrderChange(service.settings.authRec)
                    reqOrderChangeTip.refid = service.orderState.orderInfo.refId
                    reqOrderChangeTip.mapParams.put("paramTip", tipSelected)

                    changeOrder(reqOrderChangeTip)
                }
                .setNegativeButton(R.string.choose_tips_btn_negative, null)
                .create()
        dlgChooseTips?.show()
    }

    /**
     * Scans the buttons in order and returns the index of the first checked one, or 0 when none is
     * checked. The bound comes from getTipVariantsValues, the list the buttons were built from.
     */
    fun getCheckedTipIndex(radioGroup: RadioGroup): Int {
        var i = 0
        while (i < getTipVariantsValues().size) {
            val rb = radioGroup.getChildAt(i) as RadioButton
            if (rb.isChecked)
                return i
            ++i
        }
        return 0
    }

    /**
     * Splits the configured variants on commas, and dropLastWhile removes trailing empty entries:
     * "5,10," gives ["5", "10"].
     */
    private fun getTipVariantsValues(): Array<String> {
        var pbci = service.settings.currentConfig.payByCardInfo
        val tipVariants = pbci!!.tipVariants
        val tipVariantsValues = tipVariants.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return tipVariantsValues
    }


    /**
     * Puts initMap's touch-time listener back in place of any a presenter set, and empties the
     * driver markers.
     */
    private fun clearMap() {
        mapView!!.setOnTouchListener(touchTimeListener)
        if (mapHelper != null) {
            mapHelper!!.setAutoMarkers(ArrayList())
        }
    }

    /**
     * The current widget is released before a replacement is chosen.
     */
    private fun updateState(previousState: ApplicationState?) {
         if (onWaitForAutoStateWidget != null) {
           onWaitForAutoStateWidget!!.clear()
        }
        clearMap()

        when (service.orderState.currentState) {
            is SearchingAutoState -> {
                onWaitForAutoStateWidget = SearchingAutoPresenter(this)
            }
            is AutoArrivingState -> {
                // An arriving order that stays arriving or becomes arrived keeps the same
                // AutoArrivePresenter instance; the empty branch does nothing on purpose.
                if (previousState is AutoArrivingState && onWaitForAutoStateWidget is AutoArrivePresenter && onWaitForAutoStateWidget != null) {
                } else {
                    onWaitForAutoStateWidget = AutoArrivePresenter(this)
                }
            }
            is AutoArrivedState -> {
                if (previousState is AutoArrivingState && onWaitForAutoStateWidget is AutoArrivePresenter && onWaitForAutoStateWidget != null) {
                } else {
                    onWaitForAutoStateWidget = AutoArrivePresenter(this)
                }
            }
            is TrackState -> {
                // Any arrive dialog is dismissed before the trip presenter takes over.
                stopAutoArrive()
                onWaitForAutoStateWidget = TripProgressPresenter(this)
            }
            else -> stopAutoArrive()
        }
    }

    /**
     * Does nothing unless the current presenter is an AutoArrivePresenter.
     */
    fun stopAutoArrive() {
        if (onWaitForAutoStateWidget is AutoArrivePresenter) {
            val st = onWaitForAutoStateWidget as AutoArrivePresenter
            st.dismissDialog()
        }
    }

    /**
     * Reloads the reference image only while an arrive presenter is active.
     */
    fun onTimerTick() {

        if (onWaitForAutoStateWidget is AutoArrivePresenter) {
            orderInfoPresenter!!.loadRefImage(service.orderState.orderInfo)
        }
    }

    /**
     * EventBus delivers this on the main thread by its method name. It rebuilds the menu and tips
     * button, pushes the latest order info into both presenters, and then tries to fit the map.
     */
    fun onEventMainThread(event: AppStateManager.IdleState) {
        activity!!.invalidateOptionsMenu()
        updateTipsButton()
        val orderInfo = service.orderState.orderInfo
        onWaitForAutoStateWidget!!.updateOrderInfo(orderInfo)
        orderInfoPresenter!!.bindOrderInfo(orderInfo)
        tryFitMap()

    }

    /**
     * Fits only when more than 10,000 ms have passed since the last touch. For example, a touch at
     * t and an idle event at t+4 s gives no fit, while an event at t+12 s fits.
     */
    private fun tryFitMap() {
        val currentTime = System.currentTimeMillis()
        val dTime = currentTime - lastUserTouchTime
        logger.log(true, "try fitMap (currentTime - lastUserTouchTime )=" + dTime)
        if (dTime > 10 * 1000)
            fitMap()
    }

    /**
     * The map arrives asynchronously and may do so after the fragment is removed, so isAdded() is
     * checked before the presenter moves the camera.
     */
    private fun fitMap() {
        mapView!!.getMapAsync { mapboxMap ->
            if (isAdded()) {
                this@frmOrderProgressOnMap.fitMapToState(mapboxMap)
            }
        }
    }


    private fun fitMapToState(mapboxMap: MapboxMap) {
        onWaitForAutoStateWidget!!.moveCamera(mapboxMap)
    }



    /**
     * Both posts run after layout, when heights are measured, and only one applies, depending on
     * whether flPeekOverImage is visible. The peek height is the visible peek content plus the
     * chevron, for example 120 + 24 = 144 px, and both maps get that bottom padding so their
     * content sits above the collapsed sheet.
     */
    fun setupPeekPadding() {
        llPeek.post {
            if (flPeekOverImage.visibility != View.VISIBLE) {
                bottomSheetBehavior.peekHeight = llPeek.height + ivChevron.height
                flMap.setPadding(0, 0, 0, bottomSheetBehavior.peekHeight)
                flMapWaitingPredvar.setPadding(0, 0, 0, bottomSheetBehavior.peekHeight)
            }
        }

        flPeekOverImage.post {
            if (flPeekOverImage.visibility == View.VISIBLE) {
                bottomSheetBehavior.peekHeight = flPeekOverImage.height + ivChevron.height
                flMap.setPadding(0, 0, 0, bottomSheetBehavior.peekHeight)
                flMapWaitingPredvar.setPadding(0, 0, 0, bottomSheetBehavior.peekHeight)
            }
        }
    }

    /**
     * Dragging or expanding fades the peek overlay out, with a down chevron once expanded.
     * Collapsing fades it back in, restores the up chevron and scrolls the details to the top.
     */
    private fun initBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet)
        llPeek.setOnClickListener(peekClickListener)
        flPeekOverImage.setOnClickListener(peekClickListener)
        val orderInfo = service.orderState.orderInfo
        fillAddresses(orderInfo)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (BottomSheetBehavior.STATE_DRAGGING == newState || BottomSheetBehavior.STATE_EXPANDED == newState) {
                    flPeekOverImage.animate().alpha(0.0f).setDuration(300).start()
                    if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                        ivChevron.setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_chevron_down_bottom_panel))
                    }
                } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    flPeekOverImage.animate().alpha(1.0f).setDuration(300).start()
                    ivChevron.setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_chevron_up_bottom_panel))
                    scrollView.fullScroll(View.FOCUS_UP)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        setupPeekPadding()
    }

    /**
     * Rebuilds the address rows from scratch. Each row's title is the composing data's ident for
     * its 1-based position. The first row hides its upper line and the last row its lower line, so
     * a single address hides both.
     */
    private fun fillAddresses(info: ParamRespOrderInfo) {
        llAddreses.removeAllViews()

        for (addressInfo in info.addressList) {
            val inflater = activity!!.layoutInflater
            val v = inflater.inflate(R.layout.listitem2lineorderinfoaddressesicon, null)
            val tvPointTitle = v.findViewById<TextView>(R.id.tvPointTitle)
            val tvFirstLine = v.findViewById<TextView>(R.id.tvFirstLine)
            val ivLine1 = v.findViewById<ImageView>(R.id.ivLine1)
            val ivLine2 = v.findViewById<ImageView>(R.id.ivLine2)

            val composing = service.orderState.composing
            // indexOf returns the first equal entry, so addresses that compare equal get the ident
            // of the first one.
            val ident = composing.data.getNthIdent(info.addressList.indexOf(addressInfo) + 1)
            tvPointTitle.text = ident

            tvFirstLine.text = addressInfo.address

            if (addressInfo == info.addressList.first())
                 ivLine1.visibility = View.GONE
             if (addressInfo == info.addressList.last()) {
                 ivLine2.visibility = View.GONE
             }

            llAddreses.addView(v)
        }
    }

    fun changeOrder(paramReqOrderChange: ParamReqOrderChange) {
        // The outcome is handled in onTaskDone.
        runWithProgress(OrderChangeTask(paramReqOrderChange))
    }

    /**
     * The task's success flag is checked in onTaskDone, which shows a snackbar or an error dialog.
     */
    private fun cancelOrder() {
        runWithProgress(CancelOrderTask())
    }

    /**
     * A finished task is matched by type. A failed order change shows an error, and a successful
     * one starts RefreshOrderTask. The refresh saves the card whose binding id matches the order
     * as the last card used, then starts CardListTask, whose completion refills the payment
     * options.
     */
    override fun onTaskDone(id: Int, task: Runnable) {
        if (task is CancelOrderTask) {
            if (task.success)
            {
                SnackbarHelper.showSnackbarRes(view, R.string.order_canceled)
            } else {
                AlertDialogs.showErrorRes(activity!! as Context, R.string.app_error_common)
            }
        }
        if (task is OrderChangeTask) {
            val paramRespSucces = task.result

            if (paramRespSucces == null)
                SnackbarHelper.logAndShowSnackbarRes(tvAutoInfo, R.string.app_error_common)
            else if (!paramRespSucces!!.isSuccess())
                AlertDialogs.showError(activity as Context?, paramRespSucces!!.msg)
            else {
                runWithProgress(RefreshOrderTask())
            }

        }

        if (task is RefreshOrderTask) {
            val cardBindInfos = service.settings.listCardBinds
            for (cardBindInfo in cardBindInfos) {
                val cardBindingId = cardBindInfo.bindingId
                val orderBindingId = service.orderState.orderInfo.bindingid
                if (cardBindingId.equals(orderBindingId)) {
                    userInfo.setLastCardUsed(cardBindInfo)
                }
            }
            userInfo.setLastPaymentVariant(3)
            service.settings.setAndSaveUserInfo(userInfo)
            runInBackground(CardListTask())
            onWaitForAutoStateWidget!!.updateOrderInfo(service.orderState.orderInfo)
            orderInfoPresenter!!.bindOrderInfo(service.orderState.orderInfo)

        }
        if (task is CardListTask) {
            orderInfoPresenter!!.fillPaymentOptions(service.orderState.orderInfo)
        }
        super.onTaskDone(id, task)
    }

    /**
     * The arrived event is sticky; removing it after handling stops EventBus from delivering it
     * again when a subscriber registers later.
     */
    fun onEventMainThread(event: AutoArrivedState.AutoArrivedEvent) {
        if (onWaitForAutoStateWidget is AutoArrivePresenter) {
            val st = onWaitForAutoStateWidget as AutoArrivePresenter
            st.showAutoOnAddressDialog()
        }
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Only the four order-progress states switch presenters; event.from tells updateState whether
     * the arrive presenter can be kept.
     */
    fun onEventMainThread(event: AppStateManager.StatePair) {
        if (event.to is SearchingAutoState || event.to is AutoArrivingState
                || event.to is AutoArrivedState || event.to is TrackState) {
            updateState(event.from)
            val orderInfo = service.orderState.orderInfo
            onWaitForAutoStateWidget!!.updateOrderInfo(orderInfo)
            orderInfoPresenter!!.bindOrderInfo(orderInfo)
        }
    }


    /**
     * Releases both map views and the marker overlay, dismisses any arrive dialog and the payment
     * sheet, and clears the state presenter, so a later onCreateView starts from fresh instances.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        MapHelper.applyDeviceWorkaround(mapView)
        mapView = null
        MapHelper.applyDeviceWorkaround(mapViewWait)
        mapViewWait = null
        mapHelper = null
        stopAutoArrive()
        if (bottomSheetDialog != null) {
            bottomSheetDialog!!.dismiss()
            bottomSheetDialog = null
        }
        if (onWaitForAutoStateWidget != null) {
            onWaitForAutoStateWidget!!.clear()
            onWaitForAutoStateWidget = null
        }
        orderInfoPresenter = null


    }

    /**
     * Cached order info is shown only when it has estimCostInfo, and fitMap runs here without
     * tryFitMap's touch check.
     */
    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
        mapViewWait!!.onResume()
        val orderInfo = service.orderState.orderInfo
        // Cached order info is shown only when it has estimCostInfo. Otherwise RefreshOrderTask
        // runs and onTaskDone updates the widgets.
        if (orderInfo.estimCostInfo != null) {
            onWaitForAutoStateWidget!!.updateOrderInfo(orderInfo)
            orderInfoPresenter!!.bindOrderInfo(orderInfo)
        } else {
            runWithProgress(RefreshOrderTask())
        }
        fitMap()
    }



    /**
     * Mapbox map views need each host lifecycle call forwarded to them; this and the forwarders
     * below pass it to both maps.
     */
    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
        mapViewWait!!.onPause()
    }

    override fun onStart() {
        super.onStart()
        mapView!!.onStart()
        mapViewWait!!.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView!!.onStop()
        mapViewWait!!.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView!!.onLowMemory()
        mapViewWait!!.onLowMemory()
    }



    /**
     * Drops any callbacks still queued on handler and closes an open tips dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        dlgChooseTips?.dismiss()
    }

    companion object
}

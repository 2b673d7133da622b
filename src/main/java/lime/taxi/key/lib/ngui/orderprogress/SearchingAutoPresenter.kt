/*
 * Drives the order-progress screen while a car is being searched for. It shows the search panels
 * on the host fragment, locks the map, and slowly zooms out from the pickup point. It also runs a
 * ring animation, a two-message text switcher and a pulsing button. Construction calls
 * showOrderInfo, which also builds pulseAnimator, so clear and updateOrderInfo depend on that
 * having run first. updateOrderInfo places car markers, and when an alternative cost option exists
 * it shows and pulses the speed-search button and may open the alternate-option screen. clear
 * stops the switcher loop and every animation.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.animation.AnimationUtils
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import lime.taxi.key.id88.R
import lime.taxi.key.lib.ngui.orderprogress.OrderProgressView
import lime.taxi.key.lib.service.OrderController
import lime.taxi.key.lib.service.state.SearchingAutoState
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class SearchingAutoPresenter(parentFragment: frmOrderProgressOnMap) : OrderProgressView {

    private val fragment = parentFragment
    private val session = OrderController.getInstance()
    val inverseTextColor = parentFragment.resources.getColor(R.color.theme_text_primary_inverse)
    /**
     * Holds which switcher message is showing: 1 after the second message is set, 0 after the
     * first.
     */
    var switchIndex = 0
    /**
     * Set only by setupPulseAnimator at the end of showOrderInfo; reading it earlier throws.
     */
    private lateinit var pulseAnimator: ValueAnimator


    override fun clear() {
        // The fragment's handler serves only the text switch loop, which ends here.
        fragment.handler.removeCallbacksAndMessages(null)
        fragment.textSwitcher.clearAnimation()
        fragment.ivRing.clearAnimation()
        // Ending an infinitely repeating animator stops it for good.
        if ( pulseAnimator.isStarted ) pulseAnimator.end()
    }

    init {
        showOrderInfo(session.orderState.orderInfo)
    }

    override fun updateOrderInfo(orderInfo: ParamRespOrderInfo) {
        // Updates that arrive after the order leaves the searching state change nothing on screen.
        if (session.orderState.currentState !is SearchingAutoState) return

        if(orderInfo.autoOnMap != null){
            val stops = ArrayList<LatLng>()
            for(data in orderInfo.autoOnMap)
                stops.add(LatLng(data.coord.lat, data.coord.lon))
            // Each entry of autoOnMap becomes one marker position, in the same order.
            fragment.mapHelper!!.setAutoMarkers(stops)
        }

        if(orderInfo.alterEstimCostInfo != null){
            fragment.btnSpeedSearch.text = String.format(fragment.resources.getString(R.string.btnspeedsearch_pref), orderInfo.alterEstimCostInfo.optionname)
            fragment.btnSpeedSearch.visibility = View.VISIBLE
            // The isStarted check keeps repeated updates from restarting the pulse from full
            // opacity.
            if ( !pulseAnimator.isStarted ) pulseAnimator.start()
        }
        else {
            fragment.btnSpeedSearch.visibility = View.GONE
            if ( pulseAnimator.isStarted ) pulseAnimator.end()
        }

        // The alternate screen opens only when the state asks for it and an option exists.
        // openAlternateOption then marks it shown, which is what needShowAlter consults.
        if (session.orderState.currentState is SearchingAutoState && (session.orderState.currentState as SearchingAutoState).needShowAlter() && orderInfo.alterEstimCostInfo != null)
            openAlternateOption()

        fragment.setupPeekPadding()
    }

    /**
     * Does nothing; for this state the camera is placed in showOrderInfo's style callback.
     */
    override fun moveCamera(mapboxMap: MapboxMap) {
    }

    companion object {
        val FOCUS_ZOOM = 16.5f
        val OVERVIEW_ZOOM = 13.5f
        /**
         * Passed to easeCamera as milliseconds, so the zoom-out lasts 50 seconds.
         */
        val CAMERA_DURATION_MS = 50_000
        private val ALTERNATE_REQUEST_CODE = 1
        val SWITCH_INTERVAL_MS = 8_000
    }

    private fun openAlternateOption() {
        // The alternate option is marked shown before the screen starts, whether it is opened by
        // an update or by the button.
        if (session.orderState.currentState is SearchingAutoState) (session.orderState.currentState as SearchingAutoState).markAlterShown()
        val intent = Intent(fragment.activity, frmAlternateOption::class.java)
        fragment.startActivityForResult(intent, ALTERNATE_REQUEST_CODE)
    }

    private fun scheduleSwitcher(delayMs: Int) {
        fragment.handler.postDelayed(object : Runnable {
            override fun run() {
                // A null context means the fragment is detached, so the loop ends without
                // rescheduling.
                if (fragment.context != null) {
                    // 1 -> 2
                    if (switchIndex != 1) {
                        fragment.textSwitcher.setText(fragment.getString(R.string.frmsearchingforauto_switcher2))
                        switchIndex = 1
                    }
                    else {
                        fragment.textSwitcher.setText(fragment.getString(R.string.frmsearchingforauto_switcher1))
                        switchIndex = 0
                    }
                    // Reposting itself makes an endless loop every 8,000 ms, until clear removes
                    // the callbacks.
                    scheduleSwitcher(SWITCH_INTERVAL_MS)
                }
            }
        }, delayMs.toLong())
    }

    private fun setupPulseAnimator() {
        // The value goes from 1 to 0.2 and back to 1 over 1,500 ms, then reverses forever. At 0.2
        // an opaque colour gets alpha round(255 × 0.2) = 51.
        pulseAnimator = ObjectAnimator.ofFloat(1f, 0.2f, 1f).apply {
            addUpdateListener { a ->
                val value = a.animatedValue as Float
                val color = withAlpha(inverseTextColor, value)
                // SRC_IN replaces the drawable's colour with the faded colour but keeps its shape.
                fragment.drawableFlash.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                fragment.btnSpeedSearch.setTextColor(color)
            }
            duration = 1500
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    /**
     * Scales the colour's existing alpha by the factor and keeps red, green and blue. For example,
     * alpha 128 with factor 0.5 gives 64.
     */
    private fun withAlpha(color: Int, alpha: Float) = Color.argb(
    Math.round(Color.alpha(color) * alpha),
    Color.red(color),
    Color.green(color),
    Color.blue(color))

    fun showOrderInfo(orderInfo: ParamRespOrderInfo) {
        fragment.showCancelOption = true
        fragment.flPeekOverImage.visibility = View.GONE
        fragment.llInfoSearch.visibility = View.VISIBLE
        fragment.btnSpeedSearch.visibility = View.GONE
        fragment.llAutoPredvar.visibility = View.GONE
        fragment.ivRing.visibility = View.VISIBLE
        fragment.flMap.visibility = View.VISIBLE
        fragment.tvTripStateInfo.text = ""

        // Every touch on the map is consumed, so the scripted camera motion cannot be disturbed.
        fragment.mapView!!.setOnTouchListener(TouchConsumer)

        fragment.mapView!!.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                mapboxMap.setStyle(fragment.getString(R.string.mapbox_lime_styleUrl), object: Style.OnStyleLoaded {
                    override fun onStyleLoaded(style: Style) {
                        // The camera moves only when the first address has coordinates; otherwise
                        // the map keeps its default view.
                        if (orderInfo != null && orderInfo.addressList != null &&
                            orderInfo.addressList.size > 0 && orderInfo.addressList[0].coord != null) {
                            val pos = LatLng(
                                orderInfo.addressList[0].coord.lat,
                                orderInfo.addressList[0].coord.lon)

                            // Jumps instantly to the pickup point at zoom 16.5, then eases out to
                            // 13.5.
                            mapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(pos, FOCUS_ZOOM.toDouble()))
                            mapboxMap.easeCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.zoomTo(OVERVIEW_ZOOM.toDouble()), CAMERA_DURATION_MS)
                        }
                    }
                })
            }
        })

        val animation = AnimationUtils.loadAnimation(fragment.context, R.anim.wave_anim_inf)
        fragment.ivRing.startAnimation(animation)

        fragment.btnSpeedSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openAlternateOption()
            }
        })

        fragment.textSwitcher.setInAnimation(fragment.context, android.R.anim.slide_in_left)
        fragment.textSwitcher.setOutAnimation(fragment.context, android.R.anim.slide_out_right)

        // A 1 ms delay shows the second message almost at once, then messages alternate every
        // 8,000 ms.
        scheduleSwitcher(1)
        // Built last, after the button listener, so updateOrderInfo and clear can use the animator
        // once construction finishes.
        setupPulseAnimator()
    }
}

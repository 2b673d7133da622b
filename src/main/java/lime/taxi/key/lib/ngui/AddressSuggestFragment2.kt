/*
 * Lets the user search for an address, narrow it step by step and pass the chosen one back. Each
 * edit in the search view clears the held address and goes to searchSuggestions. That method waits
 * until typing has paused, then sends a SuggestRequestTask, and onTaskDone shows its results in
 * the list. Tapping a city or street keeps it as a filter for later queries (currentCityAdrInfo,
 * filterCityId, filterUlicaId, ulicaName). Tapping a building or place either finishes with it or
 * sends an AddressSuggestTask, whose results appear in the comments panel. onCreateView must run
 * first, because it sets every lateinit view and the provider.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import java.util.regex.Pattern
import lime.taxi.key.id88.R
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.BuildingAddress
import lime.taxi.key.lib.ngui.address.CityAddress
import lime.taxi.key.lib.ngui.address.PlaceAddress
import lime.taxi.key.lib.ngui.address.ServerAddress
import lime.taxi.key.lib.ngui.address.model.AddressInfoItem
import lime.taxi.key.lib.ngui.address.model.AddressItem
import lime.taxi.key.lib.ngui.address.model.SimpleAddress
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.helper.SnackbarHelper
import lime.taxi.key.lib.service.task.AddressSuggestTask
import lime.taxi.key.lib.service.task.SuggestRequestTask
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo

class AddressSuggestFragment2 : BaseFragment() {

    /**
     * Read once, when the fragment is constructed; cityId falls back to it when no city has been
     * chosen.
     */
    private val defaultCityId = service.settings.currentConfig.defaultcityid

    /**
     * Reads suggestList directly, so any code that changes suggestList must then call
     * notifyDataSetChanged; the item id is simply the position.
     */
    val adapter: BaseAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return suggestList.size
        }

        override fun getItem(i: Int): Any {
            return getSuggestItem(i)
        }

        private fun getSuggestItem(i: Int): AddressItem {
            return suggestList[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
            return ListItemWidget.createOrReuse(activity, getSuggestItem(i), convertView)
        }
    }

    lateinit var tvEmpty: TextView

    lateinit var addressProvider: AddressProvider

    lateinit var edSearch: SearchView

    lateinit var lvSuggestList: ListView

    /**
     * The city picked from a "city" suggestion, null until then. While set, searchSuggestions
     * searches even for short queries and showSuggestions adds a city row at the top.
     */
    private var currentCityAdrInfo: RespAddressInfo? = null

    /**
     * Parsed from a string resource in onCreateView; it stays 0 before that.
     */
    private var minQueryLength: Int = 0

    private val handler = Handler()

    /**
     * Id of the newest suggest request; onTaskDone drops results from any other request id.
     */
    private var pendingRequestId: Int? = null

    /**
     * Street the search is narrowed to, set and cleared together with ulicaName, either by tapping
     * a street or through autoSelectStreet.
     */
    private var filterUlicaId: Int? = null

    /**
     * City of the tapped street; it takes priority over currentCityAdrInfo in cityId and is
     * cleared when the query becomes empty.
     */
    private var filterCityId: Int? = null

    private var ulicaName: String? = null

    /**
     * House part already sent as a follow-up request for the narrowed street; while it is
     * non-null, onTaskDone sends no second follow-up.
     */
    private var lastStreetQuery: String? = null

    private val hasSelectedAddress: Boolean
        get() = addressProvider.address != null

    /**
     * Priority: filterCityId, then the chosen city's idx, then defaultCityId.
     */
    val cityId: Int
        get() {
            val cityId = filterCityId
            if (cityId != null) return cityId
            return currentCityAdrInfo?.idx ?: defaultCityId
        }

    override fun getTitle(): String = service.settings.addressProvider.query.frmTitle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.frmsuggestlime, container, false)
        val activity = activity!!

        // The resource must hold a plain integer, otherwise parseInt throws and the view is not
        // created.
        minQueryLength = Integer.parseInt(activity.resources.getString(R.string.search_min_characters))
        // City filters are reset each time the view is created, so a rebuilt view starts searching
        // across the default city.
        currentCityAdrInfo = null
        filterCityId = null

        addressProvider = service.settings.addressProvider

        lvSuggestList = view.findViewById(R.id.address_list)
        lvSuggestList.adapter = adapter
        lvSuggestList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = adapter.getItem(position)
            onAddressSelected(item as AddressItem, null, position)
        }

        tvEmpty = view.findViewById(R.id.tvEmpty)

        edSearch = view.findViewById(R.id.edtSearch)
        edSearch.setIconifiedByDefault(false)
        edSearch.setOnQueryTextListener(queryListener)
        llCommentsPanel = view.findViewById(R.id.llCommentsPanel)
        llCommentsPanel.visibility = View.GONE
        llComments = view.findViewById(R.id.llComments)
        view.findViewById<View>(R.id.liManual).setOnClickListener { openComments() }

        progressBar = view.findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE

        // With no city chosen and minQueryLength above 0, this only shows the hint; with 0, it
        // schedules a request with an empty template.
        searchSuggestions("")

        // A held address is run through the selection path again. resetQuery fills in its text
        // without firing the listener, and because an address is held it does not finish at once.
        if (hasSelectedAddress) {
            onAddressSelected(null, addressProvider.address, 0)
            tvEmpty.visibility = View.GONE
        }

        return view
    }

    override fun onTaskDone(requestId: Int, task: Runnable) {
        if (task is SuggestRequestTask && pendingRequestId != null && requestId == pendingRequestId) {
            progressBar.visibility = View.GONE
            val listAdrInfo = task.results
            if (listAdrInfo != null) {
                run {
                    // The query looks like "<text> <digits>...", e.g. "Main 12". If no street is
                    // set yet, try to match a returned street to the text before the number.
                    if (matchesPattern(edSearch.query.toString())) {
                        if (filterUlicaId == null) {
                            autoSelectStreet(listAdrInfo)
                        }
                    }
                }
                run {
                    // Once a street is known, the text after its name is sent again, filtered by
                    // that street. For example, with query "Main 12" and ulicaName "Main",
                    // removing "main" leaves " 12", so the template is "12". The return means the
                    // follow-up's results are shown instead of these.
                    if (listAdrInfo.isNotEmpty() && filterUlicaId != null && ulicaName != null) {
                        val query = edSearch.query.toString().replace(",", "")
                        var text = query
                        if (lastStreetQuery == null) {
                            if (text.toLowerCase().trim { it <= ' ' }.contains(ulicaName!!.toLowerCase())) {
                                if (text.toLowerCase().replace(
                                        ulicaName!!.toLowerCase(),
                                        ""
                                    ).startsWith(" ")
                                ) {
                                    text = query.toLowerCase()
                                        .replace(ulicaName!!.toLowerCase(), "").trim { it <= ' ' }
                                    lastStreetQuery = text
                                    if (text != "") {
                                        val p = ParamReqSuggestAdr()
                                        p.template = text
                                        p.filterulicaid = filterUlicaId!!
                                        p.filtercityid = cityId
                                        p.limit = 200
                                        p.authrec = (service.settings.authRec)
                                        requestSuggest(p)
                                        return
                                    } else {
                                        // The remainder was empty, so the guard is cleared and a
                                        // later result can still send a follow-up.
                                        lastStreetQuery = null
                                    }
                                }
                            }
                        }

                        if (listAdrInfo.isEmpty()) {
                            filterUlicaId = null
                            lastStreetQuery = null
                            ulicaName = null
                        }
                    }
                }
                showSuggestions(toListItems(listAdrInfo), true)
            } else {
                // A null result is treated as a failure: a snackbar appears and the list is left
                // unchanged.
                SnackbarHelper.logAndShowSnackbarRes(
                    getView(),
                    R.string.app_error_common
                )
            }
        }
        // Detail results for an address passed to proceedWithAddress replace the list with the
        // comments panel. They are not checked against pendingRequestId.
        if (task is AddressSuggestTask) {
            progressBar.visibility = View.GONE
            hideKeyboard(edSearch)
            edSearch.clearFocus()
            val listAdrInfo = task.results
            showComments(listAdrInfo)
        }
        super.onTaskDone(requestId, task)
    }

    fun requestSuggest(p: ParamReqSuggestAdr) {
        progressBar.visibility = View.VISIBLE
        // Overwriting the id makes any earlier request still running be ignored when it returns.
        pendingRequestId = runInBackground(SuggestRequestTask(p))
    }

    fun searchSuggestions(query: String?) {
        // Trimming with it <= ' ' also strips control characters, not only spaces.
        val queryText = query.orEmpty().trim { it <= ' ' }
        if (queryText == "") filterCityId = null

        // Cancels a request that was scheduled but has not run yet. Only the request posted after
        // the last edit, once SEARCH_DELAY_MS has passed, is sent.
        handler.removeCallbacksAndMessages(null)

        // Without a chosen city, queries shorter than minQueryLength send nothing and show the
        // length hint.
        if (currentCityAdrInfo == null && queryText.length < minQueryLength) {
            showSuggestions(ArrayList(), false)
            return
        }

        var requestTemplate = ""
        // When no street filter is kept, 0 is sent as filterulicaid.
        var requestUlicaId = 0

        // If the query still starts with the street name (ignoring case), the filter is kept and
        // the rest becomes the template: with ulicaName "Main", "main 5" gives "5". Otherwise the
        // street filter is dropped and the house-number tail is cut off, so "Park 7" gives "Park".
        run {
            if (ulicaName != null && filterUlicaId != null) {
                if (queryText.startsWith(ulicaName!!, true)) {
                    val text = queryText.replace(ulicaName!!, "", true)
                    requestUlicaId = filterUlicaId!!
                    requestTemplate = text.trim()
                    return@run
                }
            }
            filterUlicaId = null
            lastStreetQuery = null
            ulicaName = null
            requestTemplate = queryText.replace(HOUSE_NUMBER_PATTERN.toRegex(), "")
        }

        // cityId is read when the delayed block runs, not when it is scheduled.
        handler.postDelayed({
            val p = ParamReqSuggestAdr()
            p.template = requestTemplate
            p.filterulicaid = requestUlicaId
            p.filtercityid = cityId
            p.limit = 200
            p.authrec = (service.settings.authRec)
            requestSuggest(p)
        }, SEARCH_DELAY_MS.toLong())
    }


    private val queryListener = object : SearchView.OnQueryTextListener {
        // Returning false leaves the submit action to the SearchView's default handling.
        override fun onQueryTextSubmit(arg0: String): Boolean {
            return false
        }

        override fun onQueryTextChange(query: String): Boolean {
            // Every edit leaves the comments panel and any empty hint and goes back to the
            // suggestion list.
            tvEmpty.visibility = View.GONE
            llCommentsPanel.visibility = View.GONE
            lvSuggestList.visibility = View.VISIBLE

            // Any edit clears the held address, so hasSelectedAddress is false until another address
            // is chosen.
            suggestList.clear()
            adapter.notifyDataSetChanged()
            addressProvider.address = null

            searchSuggestions(query)
            return false
        }
    }

    fun onAddressSelected(addressListItem: AddressItem?, sAdr: Address?, position: Int) {
        var adr = sAdr
        if (addressListItem is AddressInfoItem) {
            val type = addressListItem.type
            if (type != null) {
                when (type) {
                    "building", "place" -> {
                        adr = ServerAddress.factory.create(addressListItem.addressInfo, null)
                        resetQuery(adr)
                    }
                    "street" -> {
                        // setQuery here fires queryListener, which searches "<street> ". That
                        // query starts with ulicaName, so an empty template is sent with this
                        // street and this city as filters.
                        filterCityId = addressListItem.addressInfo.cityId
                        filterUlicaId = addressListItem.addressInfo.idx
                        ulicaName = addressListItem.addressInfo.ulicaName
                        edSearch.setQuery(addressListItem.addressInfo.ulicaName + " ", false)
                    }
                    "city" -> {
                        // The city row that showSuggestions adds shares currentCityAdrInfo's
                        // firstLine, so tapping it turns the city itself into the address.
                        if (currentCityAdrInfo != null && addressListItem.firstLine.equals(currentCityAdrInfo!!.firstLine)) {
                            adr = ServerAddress.factory.create(currentCityAdrInfo!!, null)
                        } else {
                            currentCityAdrInfo = addressListItem.addressInfo
                            // This setQuery also fires the listener; searchSuggestions below then
                            // cancels that delayed request and schedules its own.
                            edSearch.setQuery("", false)
                            searchSuggestions("")
                        }
                    }
                }
            }
        } else if (adr != null) {
            resetQuery(adr)
        }

        if (adr != null) {
            // a complete address, or any address when no detail is required, finishes at once
            // unless an address was already held
            if ((adr.isComplete() || !addressProvider.query.isDetailRequired) && !hasSelectedAddress) {
                finishWithAddress(adr)
                return
            }
        }

        // Otherwise (detail required and the address incomplete, or an address already held): a
        // building always goes to the detail lookup; a place does so only if it has detail or an
        // address was held; any other type finishes.
        if (adr != null) {
            if (adr is BuildingAddress) {
                proceedWithAddress(adr)
            } else if (adr is PlaceAddress) {
                if (adr.addressInfo.hasDetail || hasSelectedAddress) {
                    proceedWithAddress(adr)
                } else {
                    finishWithAddress(adr)
                }
            } else {
                finishWithAddress(adr)
            }
        }
    }

    private fun resetQuery(adr: Address) {
        // The listener is detached so that setting the text does not clear addressProvider.address
        // and start a new search.
        edSearch.setOnQueryTextListener(null)
        edSearch.setQuery(buildAddressText(adr), false)
        edSearch.setOnQueryTextListener(queryListener)
        suggestList.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * A non-city server address outside the default city gets its secondLine as a prefix. A place
     * with both street and house is written as "street house"; anything else uses extra without
     * commas. Trimming removes the leading space when there is no prefix.
     */
    private fun buildAddressText(adr: Address): String {
        var common = ""
        if (adr is ServerAddress && adr !is CityAddress) {
            if (adr.cityId != service.settings.currentConfig.defaultcityid) {
                common += adr.toAddressDisplay().secondLine
            }
        }
        var text = common + " " + adr.toAddressDisplay().extra.replace(",", "")

        if (adr is PlaceAddress) {
            if (adr.addressInfo.ulicaName != null && adr.addressInfo.houseNumber != null) {
                text =
                    common + " " + adr.addressInfo.ulicaName + " " + adr.addressInfo.houseNumber
            }
        }
        return text.trim()
    }

    fun proceedWithAddress(adr: Address) {
        addressProvider.address = adr
        progressBar.visibility = View.VISIBLE
        runInBackground(AddressSuggestTask(adr, hasSelectedAddress))
    }

    fun finishWithAddress(adr: Address) {
        addressProvider.address = adr
        // Without a default screen, the back stack is popped to the query's returnTag, which needs
        // the activity to be a frmRedirect.
        val screen = addressProvider.createDefaultScreen()
        if (screen != null) {
            replaceFragmentAnimated(screen)
        } else {
            (activity as frmRedirect).popToTag(addressProvider.query.returnTag)
        }
    }

    /**
     * With a chosen city that has a nonzero latitude and showComment set, an empty result for an
     * empty query finishes with the city at once. Otherwise the city is added as the first row;
     * its secondLine is overwritten with a fixed text.
     */
    fun showSuggestions(list: List<AddressItem>?, showComment: Boolean) {
        val suggestItems = suggestList
        suggestItems.clear()

        run {
            if (currentCityAdrInfo != null && currentCityAdrInfo!!.coords.lat != 0.0 && showComment) {
                if (list != null && list.size == 0) {
                    if (edSearch.query.toString() == "") {
                        finishWithAddress(CityAddress(currentCityAdrInfo!!, null))
                        return@run
                    }
                }

                currentCityAdrInfo!!.secondLine = "Без указания точного адреса"
                val item = AddressInfoItem(currentCityAdrInfo!!, null)
                suggestItems.add(item)
            }
        }

        if (list != null) {
            suggestItems.addAll(list)
        }

        adapter.notifyDataSetChanged()

        // Empty list: a query shorter than minQueryLength shows a hint, e.g. with minimum 3 and
        // query "ab" hint_1 is formatted with 3; otherwise "not found" is shown. INVISIBLE keeps
        // the list's layout space.
        if (suggestItems.isEmpty()) {
            tvEmpty.visibility = View.VISIBLE
            run {
                if (edSearch.query != null) {
                    if (edSearch.query.toString().trim { it <= ' ' }.length < minQueryLength) {
                        if (minQueryLength > 1) {
                            val text_fmt = getString(R.string.suggest_ulicaplace_empty_hint_1)
                            val text = java.lang.String.format(text_fmt, minQueryLength)
                            tvEmpty.text = text
                        } else {
                            tvEmpty.setText(R.string.suggest_ulicaplace_empty_hint_2)
                        }
                        return@run
                    }
                }
                tvEmpty.setText(R.string.suggest_ulicaplace_notfound)
            }
            lvSuggestList.visibility = View.INVISIBLE
        } else {
            tvEmpty.visibility = View.GONE
            lvSuggestList.visibility = View.VISIBLE
            // Each new list starts scrolled to the top.
            lvSuggestList.smoothScrollToPositionFromTop(0, 0, 0)
        }
    }

    /**
     * Wraps each server result in an AddressInfoItem and keeps the server's order.
     */
    fun toListItems(listAdrInfo: List<RespAddressInfo>): List<AddressItem> {
        val result = ArrayList<AddressItem>()
        for (info in listAdrInfo) {
            result.add(AddressInfoItem(info, null))
        }
        return result
    }


    lateinit var llCommentsPanel: LinearLayout

    lateinit var llComments: LinearLayout

    lateinit var progressBar: ProgressBar

    val suggestList = ArrayList<AddressItem>()

    /**
     * Picks the first "street" result whose city equals cityId and whose name, ignoring case and
     * outer spaces, equals the query with the house-number tail removed. "Main 12" becomes "main",
     * which matches a street "Main".
     */
    fun autoSelectStreet(listItems: List<RespAddressInfo>) {
        for (info in listItems) {
            if (info.type.equals("street")) {
                val query =
                    edSearch.query.toString().replace(HOUSE_NUMBER_PATTERN.toRegex(), "")
                        .toLowerCase().trim { it <= ' ' }
                if (info.cityId == cityId && info.ulicaName.toLowerCase().trim { it <= ' ' } == query) {
                    filterUlicaId = info.ulicaId
                    ulicaName = info.ulicaName
                    return
                }
            }
        }
    }

    /**
     * Handles taps on rows in the comments panel. A SimpleAddress tag adds its name as a comment,
     * and an AddressInfoItem tag replaces the held address; either way it then leaves the screen
     * as finishWithAddress does.
     */
    private val itemClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (v is ListItemWidget && v.tag != null) {
                val tag = v.tag

                if (tag is SimpleAddress) {
                    addressProvider.withComment(tag.getName())
                }

                if (tag is AddressInfoItem) {
                    val item = tag.addressInfo
                    addressProvider.address = ServerAddress.factory.create(item, null)
                }
                val screen = addressProvider.createDefaultScreen()
                if (screen != null) {
                    replaceFragmentAnimated(screen)
                } else {
                    (activity as frmRedirect).popToTag(addressProvider.query.returnTag)
                }

            }
        }
    }

    /**
     * Rebuilds the panel from scratch with one row and one divider per item; rows whose info has
     * detail get a chevron.
     */
    private fun showComments(list: List<AddressItem>) {
        llCommentsPanel.visibility = View.VISIBLE
        lvSuggestList.visibility = View.GONE
        llComments.removeAllViews()

        for (item in list) {
            val view = ListItemWidget.create(activity, item)

            if (item is AddressInfoItem) {
                val info = item.addressInfo
                if (info.hasDetail) {
                    view.setChevronIcon(getResources().getDrawable(R.drawable.ic_chevron_right_black_18dp))
                }
            }

            view.setOnClickListener(itemClickListener)
            llComments.addView(view)

            val act = activity!!

            val divider = act.layoutInflater.inflate(R.layout.divider, llComments, false)
            llComments.addView(divider)
        }
    }

    private fun openComments() {
        replaceFragmentAnimated(frmAddressCommentLime.newInstance())
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is opened only while no address is held, so a returning user who already
        // has an address is not given the keyboard.
        if (!hasSelectedAddress) {
            showKeyboard(edSearch)
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(edSearch)
    }

    /**
     * Requires a full match of some text, a space, digits, then anything. "Main 12" matches, while
     * "Main" and "12" do not. The pattern is compiled again on each call.
     */
    fun matchesPattern(str: String): Boolean {
        val pattern = Pattern.compile(PREFIX_PATTERN + HOUSE_NUMBER_PATTERN)
        val mat = pattern.matcher(str)
        return mat.matches()
    }

    companion object {

        /**
         * Matches from a space followed by a digit to the end; replacing it cuts the house number
         * off a query.
         */
        private const val HOUSE_NUMBER_PATTERN = "[ ][0-9]+.*$"

        private const val PREFIX_PATTERN = "^.+"

        /**
         * Pause after the last edit, in milliseconds, before a suggest request is sent.
         */
        private const val SEARCH_DELAY_MS = 500

        fun newInstance(): AddressSuggestFragment2 {
            return AddressSuggestFragment2()
        }
    }
}

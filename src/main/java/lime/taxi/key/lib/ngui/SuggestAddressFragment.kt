/*
 * Lets the user type an address, lists suggestions for it, resolves a chosen suggestion to an
 * address and then offers comment options or returns to the calling screen. Typing flows through
 * queryListener to scheduleSearch, whose delayed callback calls search to start a
 * YandexSuggestTask. onTaskDone fills suggestList, which backs the adapter. Picking a suggestion
 * starts a SearchTask. Its first accepted result is stored in addressProvider, and selectAddress
 * then starts an AddressSuggestTask whose results become clickable comment rows. searchTaskId,
 * suggestRequestId and addressProvider.address hold the state shared between these steps.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import java.util.ArrayList
import lime.taxi.key.id88.R
import lime.taxi.key.lib.ngui.address.AddressBar
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.address.model.AddressItem
import lime.taxi.key.lib.ngui.address.model.PlaceAddress
import lime.taxi.key.lib.ngui.address.model.SimpleAddress
import lime.taxi.key.lib.ngui.helper.SnackbarHelper
import lime.taxi.key.lib.service.task.AddressSuggestTask
import lime.taxi.key.lib.service.task.SearchTask
import lime.taxi.key.lib.service.task.YandexSuggestTask

class SuggestAddressFragment : BaseFragment() {
    /**
     * Compared with the label of a "house" result in onTaskDone; only houses whose label equals
     * this value are accepted.
     */
    private val matchType = "exact"
    val handler = Handler()
    /**
     * Holds the SearchTask id while that task runs, and is cleared when it finishes; a delayed
     * search scheduled meanwhile does nothing.
     */
    var searchTaskId: Int? = null
    val suggestList = ArrayList<PlaceAddress>()
    /**
     * Only the suggest task with this id updates the list, so results from an earlier request that
     * finish late are dropped.
     */
    private var suggestRequestId: Int? = null
    private var cache: HashMap<Any, Any>? = null
    lateinit var searchView: SearchView

    lateinit var addressList: ListView
    lateinit var comments: LinearLayout
    lateinit var commentsPanel: LinearLayout
    lateinit var progressBar: ProgressBar

    lateinit var addressProvider: AddressProvider

    /**
     * Read from a string resource in onCreateView; with a value of 3, "Le" schedules no search but
     * "Len" does.
     */
    private var minCharacters: Int = 0


    val adapter: BaseAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return suggestList.size
        }

        override fun getItem(i: Int): Any {
            return getSuggestItem(i)
        }

        // The position itself serves as the id.
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        // The recycled row view is passed along so it can be reused instead of inflated again.
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            return ListItemWidget.createOrReuse(activity,
                    getSuggestItem(i) as AddressBar, view)

        }

        fun getSuggestItem(i: Int): PlaceAddress {
            return suggestList[i]
        }
    }


    private val queryListener = object : SearchView.OnQueryTextListener {
        // Each keystroke clears the shown suggestions and the chosen address, so an address picked
        // for older text is not kept after the text changes.
        override fun onQueryTextChange(s: String): Boolean {
            commentsPanel.visibility = View.GONE
            addressList.visibility = View.VISIBLE
            suggestList.clear()
            adapter.notifyDataSetChanged()
            addressProvider.address = null
            if (TextUtils.isEmpty(s))
                return false

            // Trims every character up to the space, which covers spaces and control characters,
            // from both ends.
            val query = s.trim { it <= ' ' }
            scheduleSearch(query)
            return false
        }

        override fun onQueryTextSubmit(arg0: String): Boolean {
            // Submitting searches at once with the untrimmed query, without the delay or the
            // minimum length check.
            search(searchView.query.toString())
            return false
        }

    }

    override fun getTitle(): String {
            return service.settings.addressProvider.query.frmTitle
        }

    private
    fun showAddressComments() {
        replaceFragmentAnimated(frmAddressCommentCustom.newInstance())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frmsuggestcustom, container, false)

        val resources = activity!!.resources
        // toInt throws NumberFormatException if the resource text is not a number.
        minCharacters = resources.getString(R.string.search_min_characters).toInt()

        addressList = view.findViewById(R.id.address_list)
        addressList.adapter = adapter
        addressList.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, l ->
            onSuggestionSelected(adapter.getItem(position) as AddressBar)
        }


        searchView = view.findViewById(R.id.edtSearch)
        searchView.setIconifiedByDefault(false)

        commentsPanel = view.findViewById(R.id.llCommentsPanel)
        commentsPanel.visibility = View.GONE
        comments = view.findViewById(R.id.llComments)
        view.findViewById<View>(R.id.liManual).setOnClickListener { showAddressComments() }

        progressBar = view.findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE

        addressProvider = service.settings.addressProvider
        // With an address already chosen, the query is filled with its two display lines and its
        // comment options are loaded again.
        if (hasSelectedAddress()) {
            val text = addressProvider.address.toAddressDisplay().getFirstLine() + " " + addressProvider.address.toAddressDisplay().getSecondLine()
            searchView.setQuery(text.trim(), false)
            selectAddress(addressProvider.address)
        }

        // The listener is set only after the prefill, because setQuery would otherwise call
        // onQueryTextChange, and that call sets addressProvider.address back to null.
        searchView.setOnQueryTextListener(queryListener)
        return view
    }

    fun selectAddress(adr: Address) {
        addressProvider.address = adr
        progressBar.visibility = View.VISIBLE
        // hasSelectedAddress is true here because the address was stored on the line above.
        runInBackground(AddressSuggestTask(adr, hasSelectedAddress()))

    }

    private fun hasSelectedAddress(): Boolean {
        return addressProvider.address != null
    }

    // Debounces typing: only the last query within the delay starts a request
    fun scheduleSearch(text: String) {
        // This drops every pending callback on this handler, so the previous delayed search never
        // runs, also when this query is too short.
        handler.removeCallbacksAndMessages(null)
        if (text.length < minCharacters)
            return

        // searchTaskId is checked when the callback runs, not when it is posted, so no suggest
        // request starts while a chosen suggestion is still being resolved.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (searchTaskId == null)
                    search(text)
            }
        }, SEARCH_DELAY_MS.toLong())
    }

    fun search(text: String) {
        progressBar.visibility = View.VISIBLE
        suggestRequestId = runInBackground(YandexSuggestTask(text))
    }

    fun onSuggestionSelected(suggestCustom: AddressBar) {
        val place = suggestCustom as PlaceAddress
        val fullAddress = place.fullAddress
        // When the city equals "street", the text is completed with ", " and focus stays on the
        // field so the user can keep typing. Other places are resolved with a SearchTask.
        if (place.city == "street") {
            searchView.setQuery(fullAddress + ", ", false)
            searchView.requestFocus()
        } else {
            searchView.setQuery(fullAddress, false)
            progressBar.visibility = View.VISIBLE
            searchTaskId = runInBackground(SearchTask(place.fullAddress))
        }
    }

    override fun onTaskDone(taskId: Int, task: Runnable) {
        if (task is YandexSuggestTask) {
            // Results are applied only for the latest suggest request. The progress bar stays
            // visible while a newer request is pending.
            if (suggestRequestId != null && taskId == suggestRequestId) {
                progressBar.visibility = View.GONE
                val suggest = task.results
                if (suggest != null)
                    setSuggestions(suggest)
            }
        }

        if (task is SearchTask) {
            progressBar.visibility = View.GONE
            searchTaskId = null
            val core = service
            val settings = core.settings
            val addressProvider = settings.addressProvider
            val results = task.results
            if (results != null && results.size > 0) {
                // Results are scanned in order. The first house with a matching label, or the
                // first airport, railway or railway station, is used. Every other kind is skipped.
                for (address in results) {
                    if (!(address.kind == "house" && address.label != null && address.label == matchType
                                    || address.kind == "airport"
                                    || address.kind == "railway"
                                    || address.kind == "railway station"))
                        continue
                    // An address with no comment, for a query that requires detail, is selected
                    // and its comment options are loaded. Otherwise it is stored and the flow moves on to the
                    // default screen or pops back.
                    if (!address.hasComment() && addressProvider.query.isDetailRequired) {
                        selectAddress(address)
                    } else {
                        if (hasSelectedAddress()) {
                            selectAddress(address)
                        } else {
                            addressProvider.address = address

                            val screen = addressProvider.createDefaultScreen()
                            if (screen != null)
                                replaceFragmentAnimated(screen)
                            else
                                (activity as frmRedirect).popToTag(addressProvider.query.returnTag)
                        }
                    }
                    return
                }
            }

            // The message asking for a more exact request appears when nothing was accepted,
            // unless the network is unavailable.
            if (!service.isNetworkUnavailable) {
                SnackbarHelper.logAndShowSnackbarRes(view, R.string.suggest_please_specify_request)
            }

        }

        if (task is AddressSuggestTask) {
            progressBar.visibility = View.GONE
            // The keyboard is hidden and focus cleared so the comment panel is not covered.
            hideKeyboard(searchView)
            searchView.clearFocus()
            showComments(task.results)
        }

        super.onTaskDone(taskId, task)
    }

    fun setSuggestions(result: List<PlaceAddress>?) {
        suggestList.clear()
        if (result != null)
            suggestList.addAll(result)
        // The list scrolls back to the top only when there is something to show.
        // notifyDataSetChanged then redraws it, including an empty list.
        if (!suggestList.isEmpty())
            addressList.smoothScrollToPositionFromTop(0, 0, 0)
        adapter.notifyDataSetChanged()
    }


    private fun showComments(results: List<AddressItem>) {
        commentsPanel.visibility = View.VISIBLE
        addressList.visibility = View.GONE

        // The panel is rebuilt from scratch, and each comment row is followed by a divider.
        comments.removeAllViews()
        for (item in results) {
            val widget = ListItemWidget.create(getActivity(), item as AddressBar)
            widget.setChevronIcon(resources.getDrawable(R.drawable.ic_chevron_right_black_18dp))
            widget.setOnClickListener(itemClickListener)
            comments.addView(widget)
            comments.addView(activity!!.layoutInflater.inflate(R.layout.divider, comments, false))
        }
    }

    private val itemClickListener = View.OnClickListener { v ->
        if (v !is ListItemWidget)
            return@OnClickListener
        val tag = v.tag ?: return@OnClickListener

        // Only a SimpleAddress tag adds a comment, using its name. Any other tag returns to the
        // calling screen without one.
        if (tag is SimpleAddress) {
            addressProvider.withComment(tag.name)
        }

        (activity as frmRedirect).popToTag(addressProvider.query.returnTag)
    }

    override fun onResume() {
        super.onResume()
        showKeyboard(searchView)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(searchView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        // Does nothing while cache is null.
        if (cache != null)
            cache!!.clear()
    }

    companion object {

        /**
         * The debounce delay in milliseconds. A keystroke within 500 ms of the previous one
         * cancels the search that was waiting.
         */
        private val SEARCH_DELAY_MS = 500

        fun newInstance(): SuggestAddressFragment {
            return SuggestAddressFragment()
        }
    }
}

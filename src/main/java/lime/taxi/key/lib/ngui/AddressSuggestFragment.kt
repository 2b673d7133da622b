/*
 * Lets the user search for an address. Typed text is debounced into a background suggestion
 * request and the results fill a list; picking one runs a lookup, and the looked-up address either
 * ends the flow or starts a further request whose items fill a comment panel. All three kinds of
 * background task report back through onTaskDone, which branches on the task type. suggestTaskId
 * drops stale suggestion results, and detailsTaskId marks a lookup in flight so pending searches
 * hold off. The shared addressProvider holds the chosen address across these steps and is cleared
 * on every edit of the search text.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import lime.taxi.key.id88.R
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.AddressBar
import lime.taxi.key.lib.ngui.address.model.AddressDetail
import lime.taxi.key.lib.ngui.address.model.AddressItem
import lime.taxi.key.lib.ngui.address.model.SimpleAddress
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.helper.SnackbarHelper
import lime.taxi.key.lib.service.task.AddressLookupTask
import lime.taxi.key.lib.service.task.AddressSuggestTask
import lime.taxi.key.lib.service.task.SuggestTask

class AddressSuggestFragment : BaseFragment() {
    lateinit var commentsPanel: LinearLayout
    lateinit var commentsList: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var searchView: SearchView
    lateinit var poweredByView: ImageView
    lateinit var addressProvider: AddressProvider

    /**
     * Read from a string resource in onCreateView; until then it is 0, so no length filter
     * applies.
     */
    private var minCharacters: Int = 0
    /**
     * Id of the latest SuggestTask only; results carrying any other id are ignored.
     */
    private var suggestTaskId: Int? = null
    /**
     * Set when a lookup starts and reset to null when it completes; while non-null, debounced
     * searches do nothing.
     */
    var detailsTaskId: Int? = null

    lateinit var suggestListView: ListView
    /**
     * Backing list for the adapter; each change in this class is followed by notifyDataSetChanged.
     */
    val suggestions = arrayListOf<AddressDetail>()
    val handler = Handler()
    /**
     * Positions map straight to indices in suggestions, and the item id is just the position, so
     * ids change whenever the list is replaced.
     */
    val adapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return suggestions.size
        }

        override fun getItem(position: Int): Any {
            return addressAt(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return ListItemWidget.createOrReuse(activity, addressAt(position), convertView)
        }

        private fun addressAt(i: Int): AddressDetail {
            return suggestions[i]
        }
    }

    private val queryListener = object : SearchView.OnQueryTextListener {
        // Uses the view's current text rather than the argument and skips both the debounce and
        // minCharacters; returning false keeps the SearchView's default submit handling.
        override fun onQueryTextSubmit(query: String): Boolean {
            requestSuggestions(searchView.query.toString())
            return false
        }

        // Every edit hides the comment panel, empties the list and forgets the provider's address,
        // so an earlier selection does not carry over to new text.
        override fun onQueryTextChange(s: String): Boolean {
            commentsPanel.visibility = View.GONE
            suggestListView.visibility = View.VISIBLE
            suggestions.clear()
            adapter.notifyDataSetChanged()
            addressProvider.address = null
            if (!TextUtils.isEmpty(handler.toString())) {
                // Characters up to and including space are trimmed, so "  Main " is scheduled as
                // "Main".
                scheduleSearch(s.trim { it <= ' ' })
            }
            return false
        }
    }

    /**
     * Only a ListItemWidget with a tag reacts; a SimpleAddress tag also stores its name as the
     * comment before returning to the screen tagged by the query.
     */
    private val itemClickListener = View.OnClickListener { v ->
        if (v !is ListItemWidget) return@OnClickListener
        val tag = v.tag ?: return@OnClickListener
        if (tag is SimpleAddress) {
            addressProvider.withComment(tag.name)
        }
        (activity as frmRedirect).popToTag(addressProvider.query.returnTag)
    }

    //<editor-fold desc="Public methods">
    fun selectAddress(adr: Address) {
        // Because the address is stored first, hasSelectedAddress() is true when the task is built
        // here.
        addressProvider.address = adr
        progressBar.visibility = View.VISIBLE
        runInBackground(AddressSuggestTask(adr, hasSelectedAddress()))
    }
    //</editor-fold>

    private fun hasSelectedAddress(): Boolean {
        return addressProvider.address != null
    }

    fun requestSuggestions(text: String) {
        progressBar.visibility = View.VISIBLE
        // Overwriting the id makes any suggestion task still running count as stale.
        suggestTaskId = runInBackground(SuggestTask(text))
    }

    override fun getTitle(): String {
        return service.settings.addressProvider.query.getFrmTitle()
    }

    // Debounced: only the last query within DELAY_MS is requested, and none while a lookup is running
    fun scheduleSearch(query: String) {
        // Returns before cancelling, so with minCharacters 3, typing "abc" then deleting to "ab"
        // within DELAY_MS still sends "abc".
        if (query.length < minCharacters) return
        // The handler is used only for this debounce, so clearing all its messages drops the
        // previously scheduled search.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object: Runnable {
            override fun run() {
                // Checked when the delay ends, not when the search is scheduled.
                if (detailsTaskId == null) {
                    requestSuggestions(query)
                }
            }
        }, DELAY_MS.toLong())
    }

    override fun onTaskDone(i: Int, task: Runnable) {
        if (task is SuggestTask) {
            // A stale SuggestTask leaves the progress bar visible for the newest task to hide.
            if (suggestTaskId != null && i == suggestTaskId) {
                progressBar.visibility = View.GONE
                val list = task.suggestions
                if (list != null) {
                    showSuggestions(list)
                }
            }
        }
        if (task is AddressLookupTask) {
            progressBar.visibility = View.GONE
            detailsTaskId = null
            val adrProv = service.settings.addressProvider
            val adr = task.result
            if (adr != null) {
                // A street-level result has no usable building, so its text is put back in the
                // search field with a trailing ", " to continue typing.
                if (adr.kind == "street") {
                    searchView.setQuery(adr.getFullAddress() + ", " + adr.getStreetAndBuilding() + ", ", false)
                    searchView.requestFocus()
                    SnackbarHelper.showSnackbarRes(view, R.string.suggest_please_specify_request)
                } else {
                    // An address is taken as final only if it has a comment or needs no detail,
                    // and nothing is selected yet; otherwise its comment list is loaded.
                    if (adr.hasComment() || !adrProv.query.isDetailRequired) {
                        if (!hasSelectedAddress()) {
                            adrProv.address = adr
                            val fr = adrProv.createDefaultScreen()
                            if (fr != null) {
                                replaceFragmentAnimated(fr)
                            } else {
                                (activity as frmRedirect).popToTag(adrProv.query.returnTag)
                            }
                        } else {
                            selectAddress(adr)
                        }
                    } else {
                        selectAddress(adr)
                    }
                    // For non-street results this return skips super.onTaskDone.
                    return
                }
            } else {
                SnackbarHelper.logAndShowSnackbarRes(view, R.string.suggest_please_specify_request)
            }
        }
        // Results of the detail request replace the suggestion list with the comment panel.
        if (task is AddressSuggestTask) {
            progressBar.visibility = View.GONE
            hideKeyboard(searchView)
            searchView.clearFocus()
            showDetails(task.results)
        }
        super.onTaskDone(i, task)
    }

    /**
     * Null is treated as an empty list; scrolling to the top happens only when there is something
     * to show.
     */
    fun showSuggestions(list: List<AddressDetail>?) {
        suggestions.clear()
        if (list != null) {
            suggestions.addAll(list)
        }
        if (!suggestions.isEmpty()) {
            suggestListView.smoothScrollToPositionFromTop(0, 0, 0)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * A divider is added after each item, the last one included.
     */
    private fun showDetails(list: List<AddressItem>) {

        commentsPanel.visibility = View.VISIBLE
        suggestListView.visibility = View.GONE
        commentsList.removeAllViews()

        for (item in list) {
            val widget = ListItemWidget.create(activity, item)
            widget.setChevronIcon(resources.getDrawable(R.drawable.ic_chevron_right_black_18dp))
            widget.setOnClickListener(itemClickListener)
            commentsList.addView(widget)
            val divider = activity!!.layoutInflater.inflate(R.layout.divider, commentsList, false)
            commentsList.addView(divider)
        }
    }

    fun onSuggestionSelected(suggestCustom: AddressBar) {
        // The cast fails for anything but an AddressDetail; list clicks always pass one, since the
        // adapter holds only AddressDetail.
        val adr = suggestCustom as AddressDetail
        searchView.setQuery(adr.shortAddress, false)
        progressBar.visibility = View.VISIBLE
        // The lookup is keyed by name, while the field shows shortAddress.
        detailsTaskId = runInBackground(AddressLookupTask(adr.name))
    }

    private fun showCommentDialog() {
        replaceFragmentAnimated(frmAddressCommentCustom.newInstance())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.frmsuggestcustom, container, false)
        // toInt() throws NumberFormatException if the resource is not a plain integer.
        minCharacters = activity!!.resources.getString(R.string.search_min_characters).toInt()
        suggestListView = root.findViewById(R.id.address_list)
        poweredByView = root.findViewById(R.id.imageView)
        poweredByView.setImageResource(R.drawable.powered_by_google_on_white)
        suggestListView.adapter = adapter
        suggestListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onSuggestionSelected(adapter.getItem(position) as AddressBar)
            }
        }
        searchView = root.findViewById(R.id.edtSearch)
        searchView.setIconifiedByDefault(false)
        commentsPanel = root.findViewById(R.id.llCommentsPanel)
        commentsPanel.visibility = View.GONE
        commentsList = root.findViewById(R.id.llComments)
        root.findViewById<View>(R.id.liManual).setOnClickListener { showCommentDialog() }
        progressBar = root.findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
        addressProvider = service.settings.addressProvider
        // On recreation a previously chosen address is shown in the field and its detail items are
        // requested again.
        if (hasSelectedAddress()) {
            searchView.setQuery((addressProvider.address!!.toAddressDisplay().firstLine + " "
                    + addressProvider.address!!.toAddressDisplay().getSecondLine()).trim(), false)
            selectAddress(addressProvider.address!!)
        }
        // Attached after setQuery, so restoring the text does not run onQueryTextChange, which
        // would clear the restored address.
        searchView.setOnQueryTextListener(queryListener)
        return root
    }

    override fun onResume() {
        super.onResume()
        showKeyboard(searchView)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(searchView)
    }

    companion object Factory {
        /**
         * Debounce delay in milliseconds for scheduleSearch.
         */
        private val DELAY_MS = 500

        fun create(): AddressSuggestFragment {
            return AddressSuggestFragment()
        }
    }
}

/*
 * Shows search results for one query string as a fragment. The query arrives in the arguments
 * bundle built by newInstance and is read in onCreate. onCreateView then inflates the layout once,
 * titles the action bar with the query and hands the views plus the query to SearchUtil, which
 * loads the content. The inflated view is kept in a field, so a later onCreateView returns it
 * without inflating or searching again.
 */
package ecommerce.com.masikini.search

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import ecommerce.com.masikini.R
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import io.realm.Realm

class SearchResults : Fragment() {
    internal var query: String? = null
    internal var realm: Realm? = null
    /**
     * Cached root view; stays non-null after the first onCreateView, which makes later calls skip
     * inflation and the search.
     */
    internal var view: View? = null
    lateinit var grid: RecyclerView
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var bar: ProgressBar
    lateinit var loadMore: ProgressBar
    lateinit var filter: FloatingActionButton
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Same "query" key that newInstance writes; stays null if the fragment was created
            // without arguments.
            query = it.getString("query")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.searchfrag, container, false)
            // The cast and !! throw unless the host is an AppCompatActivity that has a support
            // action bar.
            val ab = (activity as AppCompatActivity).supportActionBar!!
            ab.title = query
            grid = view!!.findViewById<View>(R.id.listMenu) as RecyclerView

            swipeLayout = view!!.findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout
            bar = view!!.findViewById<View>(R.id.progressBar) as ProgressBar
            loadMore = view!!.findViewById<View>(R.id.load_more) as ProgressBar
            filter = view!!.findViewById<View>(R.id.filter) as FloatingActionButton
            masikiniApplicationCore =
                MasikiniApplicationCore(context!!)

            // Slashes in the query become spaces before it is passed on, e.g. "shoes/men" becomes
            // "shoes men"; the action bar title keeps the raw query.
            val util = SearchUtil(
                context!!,
                grid,
                swipeLayout,
                bar,
                loadMore,
                masikiniApplicationCore,
                query!!.replace("/", " "), filter, true, true
            )
            if (query != null) {
                Log.e(TAG, " search query $query")
                util.searchAmazonContent()
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm only when one is held and still open.
        if (realm != null) {
            if (!realm!!.isClosed) {
                realm!!.close()
            }
        }
    }

    companion object {
        internal var TAG = "SearchResultsActivity"
        /**
         * Use this factory instead of the constructor so the query lands under the "query" key
         * that onCreate reads.
         */
        fun newInstance(query: String): SearchResults {
            val searchResults = SearchResults()
            val args = Bundle()
            args.putString("query", query)
            searchResults.arguments = args
            return searchResults
        }
    }
}

/*
 * Filters order results by item name inside an RxJava Completable, leaving the matches in a shared
 * list that callers read once it completes.
 */
package ecommerce.com.masikini.nav.orders

import android.util.Log

import androidx.lifecycle.ViewModel

import ecommerce.com.masikini.retrofit.models.Results

import io.reactivex.Completable

class MainViewModel : ViewModel(){
    /**
     * Cleared and refilled in place, so existing references to this list see each new result.
     */
    var oldFilteredPosts: MutableList<Results> = mutableListOf<Results>();
    fun search(query: String, originalOrders: List<Results>): Completable {
        return Completable.create { emitter ->
            try {
                Log.e("Search function ", "query : $query ");
                // Case-sensitive substring match: query "Sho" keeps "Shoes" but not "shoes".
                val filteredPosts=originalOrders.filter { orders ->
                    orders.itemName!!.contains(query)
                }.toList();
                // An empty query restores the full list
                val newListVal = if (query == "") originalOrders else filteredPosts
                oldFilteredPosts.clear();
                oldFilteredPosts.addAll(newListVal);
                // Completes only after oldFilteredPosts holds the new list.
                emitter.onComplete();
            } catch (e: Exception) {
            }
        }
    }

}

/*
 * Runs query with search type 1 and the owner's current sub-type and key, then hands the result to
 * owner.e on the main thread; quranData and e must both be non-null.
 */
package app.quran.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListRefreshCoroutine(private val owner: SearchFragment, private val key: String) {
    suspend fun refresh() {
        val result =
            owner.quranData!!.query(
                searchType = 1,
                searchSubType = owner.searchSubType,
                key = key,
            )
        withContext(Dispatchers.Main) {
            owner.e!!.setSurahs(result)
        }
    }
}

/*
 * Searches the fragment's QuranData for text, then passes the result to fragment.e on the main
 * thread.
 */
package app.quran.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun surahChange(fragment: SearchFragment, text: String) {
    val surahs = fragment.quranData.searchText(0, fragment.searchSubType, text)

    withContext(Dispatchers.Main) {
        fragment.e.setSurahs(surahs)
    }
}

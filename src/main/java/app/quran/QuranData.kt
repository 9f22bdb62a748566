/*
 * Loads the Quran text and surah metadata from app resources and assets, and answers lookups by
 * surah and verse. ayahCounts holds the number of verses in each surah. It turns a surah and verse
 * into a position in the flat verses array, and search uses it to turn a position back into a
 * surah and verse. searchText picks which text to scan: the bundled Uthmani or clean Arabic text,
 * or a translation file stored on the device. The file is read line by line, and each line is one
 * verse.
 */
package app.quran

import android.content.Context
import simple1.hifdzquran.R
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Locale

class QuranData(val context: Context) {
    /**
     * Holds one count per surah, indexed from 0. ayahText and search rely on this order.
     */
    @JvmField val ayahCounts: IntArray = context.resources.getIntArray(R.array.m)
    @JvmField val arabicNames: Array<String> = context.resources.getStringArray(R.array.n)
    private val otherNames: Array<String> = context.resources.getStringArray(R.array.p)

    /**
     * Read eagerly when the object is built, so constructing QuranData reads the whole asset.
     */
    val verses = loadAsset("quran-uthmani.txt")
    /**
     * Must be assigned before getTranslation is called. Otherwise accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var translations: ArrayList<String>

    /**
     * surahNumber is 0-based, and the loop sums the counts of all earlier surahs. When one is
     * true, verseNumber is treated as 0-based; otherwise it is 1-based. For example, surahNumber 1
     * with verseNumber 1 and one false gives index ayahCounts[0].
     */
    fun ayahText(surahNumber: Int, verseNumber: Int, one: Boolean): String {
        var verseIndex = 0
        for (i in 0 until surahNumber) {
            verseIndex += ayahCounts[i]
        }
        val text = if (one) {
            verses[verseIndex + verseNumber]
        } else {
            verses[verseIndex + verseNumber - 1]
        }
        val fontType = context.getSharedPreferences(context.packageName + "_shr", Context.MODE_PRIVATE).getInt("font_type", 0)
        // Font type 1 widens each space to five spaces.
        return if (fontType == 1) {
            text.replace(" ", "     ")
        } else {
            text
        }
    }

    /**
     * Matching is a plain case-sensitive substring test, and results come back in verse order.
     */
    fun search(text: String, verses: Array<String>): List<TextIndex> {
        val result = ArrayList<TextIndex>()
        for ((verseIndex, str) in verses.withIndex()) {
            if (str.contains(text)) {
                // Convert the verse order to verse reference
                var et = verseIndex + 1
                val verseRef = (0..113).firstNotNullOfOrNull { suraIndex ->
                    val remaining = et - ayahCounts[suraIndex]

                    if (remaining > 0) {
                        et = remaining
                        null
                    } else {
                        VerseRef(suraIndex + 1, et)
                    }
                } ?: VerseRef(1, 1)

                result += TextIndex(str, verseRef)
            }
        }
        return result
    }

    fun surahNameInArabic(surahNumber: Int) = arabicNames[surahNumber]

    fun surahName(surahNumber: Int, isArabic: Boolean = true): String {
        val name = if (isArabic && Locale.getDefault().displayLanguage == "العربية") {
            arabicNames
        } else {
            otherNames
        }

        return name[surahNumber]
    }

    // surahName under the names that the reader, review and test screens call.
    fun getSurahName(surahNumber: Int, isArabic: Boolean) = surahName(surahNumber, isArabic)

    fun surahTitle(surahNumber: Int, isArabic: Boolean) = surahName(surahNumber, isArabic)

    /**
     * lineNumber is 1-based.
     */
    fun getTranslation(lineNumber: Int) = translations[lineNumber - 1]

    fun searchText(code: Int, num: Int, inputText: String): List<TextIndex> {
        when (code) {
            0 -> return when (num) {
                0 -> search(inputText, verses)
                1 -> search(inputText, loadAsset("quran-clean.txt"))
                else -> emptyList() // Other types of quran text are not supported
            }

            // A missing translation file throws FileNotFoundException, which is an IOException, so
            // the search returns an empty list.
            1 -> {
                val file = try {
                    FileReader(File(context.getExternalFilesDir(null), "/text/translation/tr_$num.txt"))
                } catch (_: IOException) {
                    return emptyList()
                }

                val buf = BufferedReader(file)
                val list = arrayListOf<String>()
                buf.forEachLine { list.add(it) }
                buf.close()

                return search(inputText, list.toTypedArray())
            }

            else -> return emptyList()
        }
    }

    // searchText under the names that the search screen calls.
    fun query(searchType: Int, searchSubType: Int, key: String) = searchText(searchType, searchSubType, key)

    /**
     * Reads the whole asset into memory, one array entry per line.
     */
    private fun loadAsset(assetName: String): Array<String> {
        val buf = context.assets.open(assetName).bufferedReader()
        return ArrayList<String>().apply {
            buf.forEachLine { add(it) }
            buf.close()
        }.toTypedArray()
    }
}

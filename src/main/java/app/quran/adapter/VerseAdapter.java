/*
 * Shows a run of verses, which may span several surahs, as card rows: it maps each row position to
 * a surah and verse and fetches the text from QuranData. onCreateViewHolder reads the font
 * preference into fontResource, and each later bind applies it. Bind then picks the text, attaches
 * a tap callback if enabled and colours the card from the highlighted array. VerseClickListener
 * calls the callback and then rebinds the row, so changes made to highlighted during the callback
 * show at once.
 */
package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.quran.QuranData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import simple1.hifdzquran.R;

public final class VerseAdapter extends RecyclerView.Adapter {
    /**
     * Font resource id chosen in onCreateViewHolder; 0 means the layout's own typeface is kept.
     */
    public int fontResource;
    public final int verseCount;
    /**
     * One flag per row, so it needs at least verseCount entries; the field is public and not
     * final, so it can change between binds.
     */
    public boolean[] highlighted;
    public final boolean clickable;
    public final Context context;
    public final int surahNumber;
    public final int startVerse;
    public final int endSurah;
    /**
     * Number of rows at the end that belong to endSurah.
     */
    public final int skipCount;
    /**
     * A colour resource id, resolved through ContextCompat.getColor for rows that are not
     * highlighted.
     */
    public final int defaultColor;
    public final Function1<Integer, Unit> listener;
    public final QuranData names;

    public final class VerseHolder extends RecyclerView.ViewHolder {

        public final VerseAdapter adapter = VerseAdapter.this;

        public final TextView verseText;

        public VerseHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View verseView = view.findViewById(R.id.tv_ra);
            Intrinsics.checkNotNullExpressionValue(verseView, "view.findViewById(R.id.tv_ra)");
            verseText = (TextView) verseView;
        }
    }

    public VerseAdapter(int verseCount, boolean[] highlighted, boolean clickable, Context context, int surahNumber, int startVerse, int endSurah, int skipCount, int defaultColor, Function1<? super Integer, Unit> listener) {
        super();
        Intrinsics.checkNotNullParameter(highlighted, "ba");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.verseCount = verseCount;
        this.highlighted = highlighted;
        this.clickable = clickable;
        this.context = context;
        this.surahNumber = surahNumber;
        this.startVerse = startVerse;
        this.endSurah = endSurah;
        this.skipCount = skipCount;
        this.defaultColor = defaultColor;
        this.listener = (Function1<Integer, Unit>) listener;
        names = new QuranData(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public int getItemCount() {
        return verseCount;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuranData data;
        int[] counts;
        VerseHolder verseHolder = (VerseHolder) holder;
        Intrinsics.checkNotNullParameter(verseHolder, "holder");
        if (this.fontResource != 0) {
            verseHolder.verseText.setTypeface(ResourcesCompat.getFont(this.context, this.fontResource));
        }
        int surah = this.surahNumber;
        int lastSurah = this.endSurah;
        // Single-surah range: row n is verse startVerse + n, so with startVerse 5, row 0 is verse
        // 5.
        if (surah == lastSurah) {
            TextView textView = verseHolder.verseText;
            textView.setText(this.names.ayahText(surah, this.startVerse + position, false));
        } else {
            int[] surahStarts = this.names.ayahCounts;
            int start = this.startVerse;
            // Rows before ayahCounts[surah] - startVerse + 1 are still in the starting surah: with
            // 7 verses there and startVerse 3, rows 0 to 4 show verses 3 to 7.
            if (position >= (surahStarts[surah] - start) + 1) {
                // Rows from verseCount - skipCount onward belong to endSurah, and the rows between
                // go to the surahs in between.
                int lastSurahFrom = this.verseCount - this.skipCount;
                if (position < lastSurahFrom) {
                    // Continuing the example, row 5 gives 5 - 7 + 3 - 1 = 0. These rows pass verse
                    // numbers starting at 0 with the third argument true, while the starting surah
                    // passes numbers based on startVerse with false.
                    int verse = (position - surahStarts[surah]) + (start - 1);
                    int current = surah + 1;
                    // step through the following surahs until the verse number fits
                    while (true) {
                        data = this.names;
                        counts = data.ayahCounts;
                        // Stops when the verse fits the current surah's count, and a verse equal
                        // to the count stays in that surah; for example, verse 6 against a count
                        // of 4 becomes verse 2 of the next surah.
                        if (verse <= counts[current]) {
                            break;
                        }
                        verse -= counts[current];
                        current++;
                    }
                    verseHolder.verseText.setText(data.ayahText(current, verse, true));
                } else {
                    TextView textView2 = verseHolder.verseText;
                    // Rows in the last surah count from 0 at verseCount - skipCount, so verseCount
                    // 20 and skipCount 6 map rows 14 to 19 to 0 to 5.
                    textView2.setText(this.names.ayahText(lastSurah, position - lastSurahFrom, true));
                }
            } else {
                TextView textView3 = verseHolder.verseText;
                textView3.setText(this.names.ayahText(surah, start + position, false));
            }
        }
        // clickable is final, so either every row gets a listener or none does.
        if (this.clickable) {
            Function1<Integer, Unit> listener = this.listener;
            Intrinsics.checkNotNullParameter(listener, "listener");
            verseHolder.itemView.setOnClickListener(new VerseClickListener(verseHolder, listener, position));
        }
        // The colour is set on every bind in both states, so a recycled card never keeps the
        // colour of the row it showed before.
        boolean marked = this.highlighted[position];
        View view = verseHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
        ((CardView) view.findViewById(R.id.cv_ra)).setCardBackgroundColor(ContextCompat.getColor(this.context, marked ? R.color.red : this.defaultColor));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // The preference file is the package name plus "_shr", opened with mode 0 (private).
        int fontType = this.context.getSharedPreferences(this.context.getPackageName() + "_shr", 0).getInt("font_type", 0);
        // Values 1, 2 and 3 each pick a font; 0 and any other value leave fontResource unchanged,
        // so a font chosen earlier stays until one of those values is read again.
        if (fontType != 0) {
            if (fontType != 1) {
                if (fontType != 2) {
                    if (fontType == 3) {
                        this.fontResource = R.font.lpmq;
                    }
                } else {
                    this.fontResource = R.font.uthmani_hafs;
                }
            } else {
                this.fontResource = R.font.me_quran;
            }
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.r_a, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(cont\u2026ayout.r_a, parent, false)");
        return new VerseHolder(view);
    }
}

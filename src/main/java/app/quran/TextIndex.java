/*
 * Value pair of a string and a VerseRef, compared field by field with equals and hashCode so it
 * can serve as a map key or set element.
 */
package app.quran;

import java.util.Objects;

public final class TextIndex {

    public final String text;
    public final VerseRef index;

    public TextIndex(String text, VerseRef index) {
        this.text = text;
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TextIndex)) return false;
        TextIndex other = (TextIndex) obj;
        return Objects.equals(text, other.text)
                && Objects.equals(index, other.index);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so TextIndex(null, null) hashes to 0, agreeing with equals,
        // which treats two nulls as equal.
        return (text != null ? text.hashCode() : 0) * 31 + (index != null ? index.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TI(text=" + text + ", index=" + index + ")";
    }
}

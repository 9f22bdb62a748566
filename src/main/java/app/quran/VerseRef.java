/*
 * Immutable pair of surah and ayah numbers with value equality, usable as a hash key.
 */
package app.quran;

public final class VerseRef {

    public final int surah;
    public final int ayah;

    public VerseRef(int surah, int ayah) {
        this.surah = surah;
        this.ayah = ayah;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VerseRef)) return false;

        VerseRef other = (VerseRef) obj;
        return this.surah == other.surah && this.ayah == other.ayah;
    }

    @Override
    public int hashCode() {
        // Example: surah 2, ayah 255 hashes to 2*31+255 = 317; distinct pairs may collide, which
        // equals resolves.
        return surah * 31 + ayah;
    }

    @Override
    public String toString() {
        return "I(surah=" + surah + ", ayah=" + ayah + ")";
    }
}

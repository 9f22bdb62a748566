package app.translation;

import i.k_2;

import simple1.hifdzquran.activity.ReviewActivity;

/**
 * Action executed to toggle on / off ayat selection.
 */
public final class ToggleSelectionAction extends i.p.b.e_2 implements i.p.a.b_2<Integer, k_2> {
    public final ReviewActivity holder;

    public ToggleSelectionAction(ReviewActivity holder) {
        super(1);
        this.holder = holder;
    }

    @Override
    public k_2 d(Integer value) {
        int ayah = value.intValue();
        // Flips the flag at the ayah index, which must lie within the selected-ayahs array or the
        // call throws.
        ReviewActivity.getViewModel(this.holder).getSelectedAyahs()[ayah] = !ReviewActivity.getViewModel(this.holder).getSelectedAyahs()[ayah];
        return k_2.a;
    }
}

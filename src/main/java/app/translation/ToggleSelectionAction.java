/*
 * Flips the selected flag of one ayah, by index, in the boolean array the holder's view model
 * returns from snapshotSelection().
 */
package app.translation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import simple1.hifdzquran.activity.Rv;

/**
 * Action executed to toggle on / off ayat selection.
 */
public final class ToggleSelectionAction extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final Rv holder;

    public ToggleSelectionAction(Rv holder) {
        super(1);
        this.holder = holder;
    }

    @Override
    public Unit invoke(Integer value) {
        int ayah = value.intValue();
        // Index 3 turns element 3 from false to true or back; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        this.holder.getViewModel().snapshotSelection()[ayah] = !this.holder.getViewModel().snapshotSelection()[ayah];
        return Unit.INSTANCE;
    }
}

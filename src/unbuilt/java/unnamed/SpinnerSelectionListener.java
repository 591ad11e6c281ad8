/*
 * Reacts to item selection on an adapter view: when a valid position is chosen, the owning popup's
 * drop-down list shows its selection again, while a cleared selection changes nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ListPopupWindow owner;

    public SpinnerSelectionListener(ListPopupWindow owner) {
        this.owner = owner;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Only a real position shows the list selection again.
        if (position != AdapterView.INVALID_POSITION) {
            DropDownListView dropDownList = this.owner.dropDownList;
            // The owner's list may be null, and then the selection event passes with no effect.
            if (dropDownList != null) {
                dropDownList.setListSelectionHidden(false);
            }
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}

/*
 * Sends a click to one of three handlers chosen by kind: 0 invokes target as a Callback0, 1 calls
 * SettingsActivity's back-button handler and any other value calls VodSearchActivity's delete
 * handler.
 */
package unnamed;

import android.view.View;

import com.obtatro.app.ui.settings.SettingsActivity;
import com.obtatro.app.ui.vod.VodSearchActivity;

public final class BackClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int kind;
    /**
     * The target's type must match kind, because onClick casts it without a check and a mismatch
     * throws ClassCastException.
     */
    public final Object target;

    public BackClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((Callback0) this.target).invoke();
                return;
            case 1:
                SettingsActivity.invokeSetupBackButtonClick((SettingsActivity) this.target, view);
                return;
            default:
                VodSearchActivity.onDeleteClicked((VodSearchActivity) this.target, view);
                return;
        }
    }
}

package toggle;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Click handler of a settings switch whose state only changes after a confirmation (the teen-mode
 * PIN dialog). The tap puts the switch back to the stored state and runs the action; the screen
 * shows the new state when it is rebuilt.
 */
public final class SwitchChangeListener implements View.OnClickListener {
    public final CompoundButton switchView;
    public final boolean enabled;
    public final Runnable action;

    public SwitchChangeListener(CompoundButton switchView, boolean enabled, Runnable action) {
        this.switchView = switchView;
        this.enabled = enabled;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        this.switchView.setChecked(this.enabled);
        this.action.run();
    }
}

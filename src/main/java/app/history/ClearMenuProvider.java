/*
 * Adds a clear-all action to the toolbar. Picking it opens the fragment's confirmation dialog with
 * a null entry, which selects clearing everything rather than removing one site.
 */
package app.history;

import com.pelbenor.app.R;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

public final class ClearMenuProvider implements MenuProvider {

    public final HistoryFragment fragment;

    public ClearMenuProvider(HistoryFragment fragmentObj) {
        fragment = fragmentObj;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        // Returning false for other items leaves them to other menu providers.
        if (menuItem.getItemId() != R.id.history_action) {
            return false;
        }
        fragment.confirmRemove(null);
        return true;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Show-as-action value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the icon always stays on
        // the toolbar.
        menu.add(0, R.id.history_action, 0, R.string.history_clear).setIcon(R.drawable.ic_delete).setShowAsAction(2);
    }
}

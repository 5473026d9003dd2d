/*
 * Holds an untyped target and an int mode, and each constructor pairs them differently: dialog
 * parameters with a resolved theme, a listener list, or one or two ViewPosition values. In the
 * dialog role, the setters fill DialogParams by resolving resource ids through its themed context.
 * build then copies each non-null field into a new AlertDialog2's controller, and show builds and
 * displays that dialog. onClick hands mode to a bottom sheet as its state. Every method casts
 * target to the type its role needs, so calling one on an object made for another role throws
 * ClassCastException.
 */
package app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;
import androidx.appcompat.app.AlertController$RecycleListView;
import app.util.ViewPosition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import compat.accessibility.ViewCommand;
import dialog.AlertDialog2;
import dialog.ChoiceItemAdapter;
import dialog.DialogController;
import dialog.DialogParams;
import dialog.ItemClickHandler;
import input.KeyHandler;
import java.util.ArrayList;

// Library members of app/data/LinkResolver (appcompat AlertDialog.Builder, BottomSheetBehavior
// state command, unknown library ctors), cut from src/main/java; not built.
public final class LinkResolver implements ViewCommand {
    public Object target;
    public int mode;

    public LinkResolver() {
        this.mode = 1;
        this.target = Collections.singletonList(null);
    }

    public LinkResolver(ArrayList listenerList) {
        this.mode = 0;
        this.target = listenerList;
    }

    public LinkResolver(int priority, ViewPosition position) {
        this.mode = priority;
        this.target = new ViewPosition[]{position};
    }

    public LinkResolver(ViewPosition first, ViewPosition second) {
        this.mode = 62;
        this.target = new ViewPosition[]{first, second};
    }

    public LinkResolver(Context host) {
        // Passing 0 asks for the default theme. The wrapped context uses the theme resolved again
        // from that result, while build later receives the first result through mode.
        int theme = AlertDialog2.resolveTheme(host, 0);
        this.target = new DialogParams(new ContextThemeWrapper(host, AlertDialog2.resolveTheme(host, theme)));
        // mode keeps the resolved theme, which build passes to the dialog.
        this.mode = theme;
    }

    @Override
    public boolean onClick(View btn) {
        // Only a target holding a BottomSheetBehavior works here; none of the constructors above
        // sets one.
        BottomSheetBehavior behavior = (BottomSheetBehavior)target;
        // mode is the state handed to the bottom sheet.
        behavior.B(mode);
        return true;
    }

    /**
     * Each step copies a DialogParams field only when it is non-null, so unset parts keep the
     * controller's defaults.
     */
    public AlertDialog2 build() {
        DialogParams dp = (DialogParams)target;
        AlertDialog2 dialog = new AlertDialog2(dp.context, mode);
        DialogController ctrl = dialog.controller;
        // A custom title takes the place of both title and icon, which are then ignored.
        if (dp.customTitle != null) {
            ctrl.customTitleView = dp.customTitle;
        } else {
            if (dp.title != null) {
                ctrl.title = dp.title;
                // The controller field is stored even when the view does not exist yet; the view
                // is updated only if it already exists.
                if (ctrl.titleView != null) {
                    ctrl.titleView.setText(dp.title);
                }
            }
            if (dp.icon != null) {
                ctrl.icon = dp.icon;
                if (ctrl.iconView != null) {
                    ctrl.iconView.setVisibility(0);
                    ctrl.iconView.setImageDrawable(dp.icon);
                }
            }
        }
        if (dp.message != null) {
            ctrl.message = dp.message;
            if (ctrl.messageView != null) {
                ctrl.messageView.setText(dp.message);
            }
        }
        if (dp.positiveText != null) {
            // -1, -2 and -3 are the positive, negative and neutral button ids of DialogInterface.
            ctrl.setButton(-1, dp.positiveText, dp.positiveListener);
        }
        if (dp.negativeText != null) {
            ctrl.setButton(-2, dp.negativeText, dp.negativeListener);
        }
        if (dp.neutralText != null) {
            ctrl.setButton(-3, dp.neutralText, dp.neutralListener);
        }
        if (dp.items != null || dp.adapter != null) {
            // The list view is inflated without a parent. ctrl.listLayout must inflate to a
            // RecycleListView, or the cast fails.
            AlertController$RecycleListView listView = (AlertController$RecycleListView)dp.inflater.inflate(ctrl.listLayout, null);
            // singleChoice selects the single-choice row layout, and list choice mode 1 below.
            int layout = dp.singleChoice ? ctrl.singleChoiceItemLayout : ctrl.listItemLayout;
            Object customAdapter = dp.adapter;
            // A caller-supplied adapter takes precedence over items.
            ctrl.adapter = customAdapter == null ? new ChoiceItemAdapter(dp.context, layout, android.R.id.text1, dp.items) : (ListAdapter) customAdapter;
            // checkedItem is copied whether or not singleChoice is set.
            ctrl.checkedItem = dp.checkedItem;
            if (dp.itemClickListener != null) {
                // The handler receives both the params and the controller, so it can reach the
                // caller's listener and the dialog state.
                listView.setOnItemClickListener(new ItemClickHandler(dp, ctrl));
            }
            if (dp.singleChoice) {
                listView.setChoiceMode(1);
            }
            ctrl.listView = listView;
        }
        if (dp.customView != null) {
            ctrl.view = dp.customView;
            // A custom view replaces any view-spacing setting made earlier.
            ctrl.viewSpacingSpecified = false;
        }
        dialog.setCancelable(dp.cancelable);
        // Only cancelable dialogs close on an outside touch.
        if (dp.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // Both listeners are set to null on each build, so the dialog carries no cancel or dismiss
        // callback from here.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        KeyHandler keyListener = dp.keyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    public void setMessage(int resId) {
        DialogParams dp = (DialogParams)target;
        // The setters resolve resource ids at once through the params context.
        dp.message = dp.context.getText(resId);
    }

    public void setNegativeButton(int resid) {
        DialogParams dp = (DialogParams)target;
        dp.negativeText = dp.context.getText(resid);
        // The negative button gets no listener, and any listener set earlier is dropped.
        dp.negativeListener = null;
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        DialogParams dp = (DialogParams)target;
        dp.positiveText = dp.context.getText(resId);
        dp.positiveListener = listener;
    }

    public void setTitle(int titleId) {
        DialogParams dp = (DialogParams)target;
        dp.title = dp.context.getText(titleId);
    }

    public AlertDialog2 show() {
        // Each call builds a fresh dialog from the current params, so calling show twice yields
        // two dialogs.
        AlertDialog2 dlg = build();
        dlg.show();
        return dlg;
    }
}

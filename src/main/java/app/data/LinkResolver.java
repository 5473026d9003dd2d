package app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

import app.search.SearchFragment;
import app.util.ViewPosition;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import callbacks2.ResultListener;

import compat.accessibility.ViewCommand;

import dialog.AlertDialog2;
import dialog.ChoiceItemAdapter;
import dialog.DialogController;
import dialog.DialogParams;
import dialog.ItemClickHandler;

import input.KeyHandler;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.helper.SdkUtils;

/**
 * Each constructor gives target and mode a different meaning: dialog builder, suggestion callback,
 * bottom-sheet command or parse result.
 */
public final class LinkResolver implements ViewCommand, ResultListener {
    public final Object target;
    public final int mode;

    public LinkResolver(int kind, Object target) {
        this.target = target;
        this.mode = kind;
    }

    public LinkResolver(int kind, Serializable target) {
        this.mode = kind;
        this.target = target;
    }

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
        int theme = AlertDialog2.resolveTheme(host, 0);
        this.target = new DialogParams(new ContextThemeWrapper(host, AlertDialog2.resolveTheme(host, theme)));
        // mode keeps the resolved theme, which build passes to the dialog.
        this.mode = theme;
    }

    @Override
    public boolean onClick(View btn) {
        BottomSheetBehavior behavior = (BottomSheetBehavior)target;
        // mode is the state handed to the bottom sheet.
        behavior.B(mode);
        return true;
    }

    @Override
    public void onFailure() {
        SearchFragment frag = (SearchFragment)target;
        int seq = frag.requestSeq;
        // Results count only while mode still equals the fragment's current request sequence and
        // the fragment is attached, so replies to older queries are dropped.
        if (mode == seq && frag.isAttached()) {
            // A failure clears the suggestions instead of leaving stale ones.
            SearchFragment.showSuggestions(frag, Collections.EMPTY_LIST);
        }
    }

    public static String metasoSearchUrl(String query) {
        // The query is trimmed and URL-encoded before it is appended.
        return "https://metaso.cn/?q=" + SdkUtils.urlEncode(query.trim());
    }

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
            AlertController$RecycleListView listView = (AlertController$RecycleListView)dp.inflater.inflate(ctrl.listLayout, null);
            // singleChoice selects the single-choice row layout, and list choice mode 1 below.
            int layout = dp.singleChoice ? ctrl.singleChoiceItemLayout : ctrl.listItemLayout;
            Object customAdapter = dp.adapter;
            // A caller-supplied adapter takes precedence over items.
            ctrl.adapter = customAdapter == null ? new ChoiceItemAdapter(dp.context, layout, android.R.id.text1, dp.items) : (ListAdapter) customAdapter;
            ctrl.checkedItem = dp.checkedItem;
            if (dp.itemClickListener != null) {
                listView.setOnItemClickListener(new ItemClickHandler(dp, ctrl));
            }
            if (dp.singleChoice) {
                listView.setChoiceMode(1);
            }
            ctrl.listView = listView;
        }
        if (dp.customView != null) {
            ctrl.view = dp.customView;
            ctrl.viewSpacingSpecified = false;
        }
        dialog.setCancelable(dp.cancelable);
        // Only cancelable dialogs close on an outside touch.
        if (dp.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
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
        AlertDialog2 dlg = build();
        dlg.show();
        return dlg;
    }

    @Override
    public void onResult(Object result) {
        List suggestions = (List)result;
        SearchFragment frag = (SearchFragment)target;
        int seq = frag.requestSeq;
        if (mode == seq && frag.isAttached()) {
            SearchFragment.showSuggestions(frag, suggestions);
        }
    }

    // Result modes: 1 empty, 2 web URL, 3 search query, 4 not navigable
    public static LinkResolver parse(String input) {
        String text = input.trim();
        if (text.isEmpty()) {
            return new LinkResolver(1, "");
        }
        // Input over 8192 characters is marked not navigable before any regex runs.
        if (text.length() > 8192) {
            return new LinkResolver(4, text);
        }
        boolean explicitWeb = text.matches("(?i)^https?://.*");
        // Any other scheme, such as "mailto:", is not navigable. Text that looks like host:port,
        // such as "example.com:8080/x", falls through as a web address.
        if (!explicitWeb && text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") && !text.matches("^[^/:]+\\.[^/:]+:[0-9]+.*")) {
            return new LinkResolver(4, text);
        }
        // The host part is everything before the first '/', '?' or '#'.
        String hostPort = text.split("[/?#]", 2)[0];
        boolean bareHost = hostPort.matches("(?i)^[a-z0-9][-a-z0-9]*(\\.[a-z0-9][-a-z0-9]*)*\\.[a-z]{2,}(:[0-9]{1,5})?$");
        if (!explicitWeb && !bareHost) {
            return new LinkResolver(3, text);
        }
        String url = explicitWeb ? text : "https://".concat(text);
        try {
            URI uri = URI.create(url);
            if (text.matches("(?s).*\\s.*") || uri.getRawAuthority() == null || uri.getRawAuthority().contains("@") || uri.getHost() == null || uri.getPort() > 65535) {
                throw new IllegalArgumentException();
            }
            return new LinkResolver(2, url);
        } catch (IllegalArgumentException ignored) {
            return new LinkResolver(4, text);
        }
    }

    public static String baiduSearchUrl(String query) {
        // The query is trimmed and URL-encoded before it is appended.
        return "https://www.baidu.com/s?wd=" + SdkUtils.urlEncode(query.trim());
    }
}

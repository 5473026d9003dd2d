package com.pelbenor.app.nativeapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelbenor.app.R;

import java.util.function.IntConsumer;

/**
 * The main screen's tab bar: home, discover and me. The items are added here unless the layout
 * already gave a menu; a selection hands the item id to the activity's listener.
 */
public class NativeTabBar extends BottomNavigationView {

    public NativeTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Menu menu = getMenu();
        if (menu.size() == 0) {
            menu.add(Menu.NONE, R.id.tab_home, 0, R.string.tab_home).setIcon(R.drawable.native_tab_home);
            menu.add(Menu.NONE, R.id.tab_discover, 1, R.string.tab_discover).setIcon(R.drawable.native_tab_discover);
            menu.add(Menu.NONE, R.id.tab_me, 2, R.string.tab_me).setIcon(R.drawable.native_tab_me);
        }
    }

    /** Every selection, a reselection too, reports the item id; the item then shows as selected. */
    public void setOnItemSelectedListener(IntConsumer listener) {
        setOnItemSelectedListener((OnItemSelectedListener) item -> {
            listener.accept(item.getItemId());
            return true;
        });
    }
}

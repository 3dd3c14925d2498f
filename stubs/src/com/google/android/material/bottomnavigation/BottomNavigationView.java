// Stand-in for the Material Components BottomNavigationView.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class BottomNavigationView extends LinearLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private Menu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        if (menu == null) {
            menu = new PopupMenu(getContext(), this).getMenu();
        }
        return menu;
    }

    public void inflateMenu(int menuRes) {
        Menu target = getMenu();
        new MenuInflater(getContext()).inflate(menuRes, target);
        removeAllViews();
        for (int index = 0; index < target.size(); index++) {
            MenuItem item = target.getItem(index);
            Button button = new Button(getContext());
            button.setId(item.getItemId());
            button.setText(item.getTitle());
            // The listener's return value is ignored and no item is marked selected, while in
            // Material a true return selects the item.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNavigationItemSelected(item);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}

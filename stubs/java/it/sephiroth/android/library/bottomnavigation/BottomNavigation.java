// Stand-in for it.sephiroth Material BottomNavigation (served only as 2.0.2, built on the old support library): a row of the items of its app:bbn_entries menu; a tap selects, a tap on the selected item reselects.
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import height.increase.home.exercise.R;

public class BottomNavigation extends LinearLayout {
    private int selectedIndex = 0;
    private OnMenuItemSelectionListener listener;

    public interface OnMenuItemSelectionListener {
        void onMenuItemSelect(int itemId, int position, boolean fromUser);

        void onMenuItemReselect(int itemId, int position, boolean fromUser);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigation);
        int menuRes = a.getResourceId(R.styleable.BottomNavigation_bbn_entries, 0);
        a.recycle();
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) addItem(menu.getItem(i), i);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectionListener listener) {
        this.listener = listener;
    }

    private void addItem(MenuItem item, int position) {
        TextView view = new TextView(getContext());
        view.setId(item.getItemId());
        view.setText(item.getTitle());
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        // In this stub a tap only records the index and calls the listener. Nothing changes how
        // the selected item looks, unlike the library, which highlights the selected item.
        view.setOnClickListener(v -> {
            boolean reselect = position == selectedIndex;
            selectedIndex = position;
            if (listener == null) return;
            if (reselect) listener.onMenuItemReselect(item.getItemId(), position, true);
            else listener.onMenuItemSelect(item.getItemId(), position, true);
        });
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}

/*
 * Stand-in for the design library's TabLayout: one tab a page of the linked ViewPager, titled
 * from its adapter; selecting a tab tells the listeners (a(b) adds one, b(b) removes it) and shows
 * its page.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout implements ViewPager.AdapterListener {

    /** Tab listener: a selected, b unselected, c reselected. */
    public interface b {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }

    /** One tab: c() its position, e() selects it. */
    public class e {
        private final int position;
        final TextView view;

        e(int position, CharSequence title) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(title);
            view.setGravity(Gravity.CENTER);
            view.setPadding(16, 24, 16, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    e();
                }
            });
        }

        public int c() {
            return position;
        }

        public void e() {
            select(this);
        }
    }

    private final List<b> listeners = new ArrayList<>();
    private final List<e> tabs = new ArrayList<>();
    private ViewPager pager;
    private e selected;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addAdapterListener(this);
        onAdapterChanged(viewPager);
    }

    @Override
    public void onAdapterChanged(ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        selected = null;
        if (viewPager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < viewPager.getAdapter().b(); i++) {
            e tab = new e(i, viewPager.getAdapter().b(i));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (!tabs.isEmpty()) {
            select(tabs.get(viewPager.getCurrentItem()));
        }
    }

    public void a(b listener) {
        listeners.add(listener);
    }

    public void b(b listener) {
        listeners.remove(listener);
    }

    public e a(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void select(e tab) {
        if (tab == selected) {
            for (b listener : new ArrayList<>(listeners)) {
                listener.c(tab);
            }
            return;
        }
        e previous = selected;
        selected = tab;
        for (e each : tabs) {
            each.view.setSelected(each == tab);
            each.view.setTypeface(null, each == tab ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (previous != null) {
            for (b listener : new ArrayList<>(listeners)) {
                listener.b(previous);
            }
        }
        for (b listener : new ArrayList<>(listeners)) {
            listener.a(tab);
        }
        pager.setCurrentItem(tab.c());
    }
}

/*
 * Stand-in for the support library's ViewPager: shows its adapter's pages one at a time; every
 * page's fragment is put in this view through the adapter's fragment manager, the others hidden.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** Told when an adapter is set, so that tabs linked before it follow it. */
    public interface AdapterListener {
        void onAdapterChanged(ViewPager pager);
    }

    private final List<AdapterListener> adapterListeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAdapterListener(AdapterListener listener) {
        adapterListeners.add(listener);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null && adapter.getCount() > 0) {
            adapter.showPages(getId(), currentItem);
        }
        for (AdapterListener listener : adapterListeners) {
            listener.onAdapterChanged(this);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == currentItem) {
            return;
        }
        adapter.showPage(currentItem, item);
        currentItem = item;
    }
}

// Stand-in for android-wheel's WheelView: shows the visible items around the current one (the current one in bold);
// a tap on the upper half chooses the previous item, on the lower half the next. setCurrentItem tells the changing
// listeners when the index changes; a new adapter starts at item 0.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends TextView {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayWheelAdapter<?> adapter;
	private int currentItem, visibleItems = 5;
	private boolean cyclic;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		refresh();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return adapter;
	}

	public void setCurrentItem(int index) {
		int n = adapter == null ? 0 : adapter.getItemsCount();
		if (n == 0) return;
		// Out-of-range indexes are clamped here on a non-cyclic wheel, whereas the library's
		// WheelView ignores them; a cyclic wheel wraps, so -1 with 5 items gives 4.
		index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(n - 1, index));
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		refresh();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) l.onChanged(this, old, index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		refresh();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		refresh();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void refresh() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int n = adapter == null ? 0 : adapter.getItemsCount(), half = visibleItems / 2;
		for (int k = -half; k <= half; k++) {
			if (k > -half) sb.append('\n');
			int i = cyclic && n > 0 ? ((currentItem + k) % n + n) % n : currentItem + k;
			if (i < 0 || i >= n) continue;
			int start = sb.length();
			sb.append(adapter.getItemText(i));
			if (k == 0) sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), 0);
		}
		setText(sb);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Taps step one item here; the library's wheel scrolls by dragging and flinging.
		if (e.getAction() == MotionEvent.ACTION_UP) setCurrentItem(currentItem + (e.getY() < getHeight() / 2f ? -1 : 1));
		return true;
	}
}

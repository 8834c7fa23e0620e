// Stand-in for the android-wheel widget (kankan.wheel, served by no registry): the numbers min..max.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {
	private final int min;
	private final int max;

	public NumericWheelAdapter(Context context, int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return Math.max(0, max - min + 1);
	}

	public CharSequence getItemText(int index) {
		return Integer.toString(min + index);
	}
}

// Stand-in for the android-wheel widget (kankan.wheel, served by no registry).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	/** Called when the wheel's current item changes, from setCurrentItem or a touch. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

/*
 * Holds one shared set of goal values for steps, distance, active minutes, calories and sleep, all
 * kept as strings with no parsing or checking. Instance() creates the shared object on first use,
 * and setTarget replaces it outright, so callers still holding an older reference keep the old
 * object.
 */
package com.elvomex.l30band.model;

public class Target {
	private static Target target;
	private String step_target;
	private String distance_target;
	private String active_minutes_target;
	private String calories_target;
	private String sleep_target;

	public static Target Instance() {
		// After setTarget(null), the next Instance() call builds a fresh, empty object here.
		if (target == null)
			target = new Target();
		return target;
	}
	public static void setTarget(Target t){
		target=t;
	}
	public String getStep_target() {
		return step_target;
	}
	public void setStep_target(String step_target) {
		this.step_target = step_target;
	}
	public String getDistance_target() {
		return distance_target;
	}
	public void setDistance_target(String distance_target) {
		this.distance_target = distance_target;
	}
	public String getActive_minutes_target() {
		return active_minutes_target;
	}
	public void setActive_minutes_target(String active_minutes_target) {
		this.active_minutes_target = active_minutes_target;
	}
	public String getCalories_target() {
		return calories_target;
	}
	public void setCalories_target(String calories_target) {
		this.calories_target = calories_target;
	}
	public String getSleep_target() {
		return sleep_target;
	}
	public void setSleep_target(String sleep_target) {
		this.sleep_target = sleep_target;
	}
}

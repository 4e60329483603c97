/*
 * Carries one aggregated result: an interval count, a step total and max, average and min values.
 * These are kept in public fields with matching getters and setters and a toString listing all
 * five.
 */
package com.alrabex.pharaon.models;

public class StatisticsQueryResult {

	public long intervals;
	public int steps;
	public int maxH;
	public int avgH;
	public int minH;

	public long getIntervals() {
		return intervals;
	}

	public void setIntervals(long intervals) {
		this.intervals = intervals;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getMaxH() {
		return maxH;
	}

	public void setMaxH(int maxH) {
		this.maxH = maxH;
	}

	public int getAvgH() {
		return avgH;
	}

	public void setAvgH(int avgH) {
		this.avgH = avgH;
	}

	public int getMinH() {
		return minH;
	}

	public void setMinH(int minH) {
		this.minH = minH;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order.
		return "StatisticsQueryResult{" +
				"intervals=" + intervals +
				", steps=" + steps +
				", maxH=" + maxH +
				", avgH=" + avgH +
				", minH=" + minH +
				'}';
	}
}

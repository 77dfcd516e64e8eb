package com.garlelio.app.list.view.common;

import android.util.SparseIntArray;

/**
 * Tracks how many list positions a group takes, starting at a given adapter position.
 */
public class PositionTracker {

    /**
     * Running sums of the positions advanced, keyed by step.
     */
    private SparseIntArray positionSums = new SparseIntArray();

    /**
     * How many positions are still left.
     */
	public int remaining;

    /**
     * The adapter position of the first tracked position.
     */
    public int offset;

    /**
     * The number of steps advanced so far.
     */
    public int count;
	
	public PositionTracker(int remaining, int offset) {
		reset(remaining, offset);
	}
	
	public void reset(int remaining, int offset) {
		this.count = 0;
		positionSums.clear();
		// Step 0 always has a sum of 0.
		positionSums.put(0, 0);
		this.remaining = remaining;
		this.offset = offset;
    }
    
    /**
     * Resets this object to the specified values if the specified position is the first of this object. Otherwise,
     * this rolls back the steps after the specified position and sets the remaining count relative to the sum at
     * that step.
     * @param adapterPosition The dataset position of the item to update this for.
     * @param remaining The count of items this object should be tracking.
     */
    public void adjust(int adapterPosition, int remaining) {
        int localPosition = adapterPosition - offset;
        // Position 0 relative to the offset restarts tracking from this adapter position.
        if (localPosition == 0) reset(remaining, adapterPosition);
        else {
        	// Remove the sums recorded after the local position.
            for (int i = localPosition, end = count; ++i <= end; --count) {
                positionSums.delete(i);
            }
            // The new remaining count excludes the positions already advanced.
            this.remaining = remaining - positionSums.get(count);
        }
    }
	
	/**
	 *
	 * @param multiplier The number of positions to advance by.
	 * @return The number of positions still remaining.
	 */
	public int advance(int multiplier) {
		count++;
		// Each step stores a running total. Calling advance(2) then advance(3) stores 2 at step 1
		// and 5 at step 2.
		positionSums.put(count, getSum(count - 1) + multiplier);
		this.remaining -= multiplier;
		return remaining;
    }

    /**
     * @return The number of steps taken plus the positions still remaining.
     */
    public int getTotal() {
        return count + remaining;
    }

    /**
     * @param localIndex A step index local to this object.
     * @return The sum of positions advanced up to that step.
     */
    public int getSum(int localIndex) {
        return positionSums.get(localIndex);
    }

	/**
	 * @param adapterIndex An absolute index, in the context of the adapter.
	 * @return An index local to this {@link PositionTracker}, or -1 if the specified position does not belong
	 * to this object.
	 */
	public int toLocalIndex(int adapterIndex) {
		int localIndex = adapterIndex - offset;
		// With offset 10 and total 4, adapter indexes 10 to 13 map to 0 to 3, and anything outside
		// gives -1.
		return localIndex < 0 || localIndex >= getTotal() ? -1 : localIndex;
    }
}

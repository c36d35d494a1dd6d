/*
 * Orders JSON items by a computed rank, then by a time value, looking both up by object identity
 * in the two maps given at construction. Every compared object must have an entry in both maps,
 * because the lookups are unboxed directly.
 */
package app.ui2;

import java.util.Comparator;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public final class PinnedFirstComparator implements Comparator {
	public final IdentityHashMap positions;
	public final IdentityHashMap times;

	public PinnedFirstComparator(IdentityHashMap positions, IdentityHashMap times) {
		this.positions = positions;
		this.times = times;
	}

	// Rank: no position and pinned 0, no position 1, positioned and pinned 2, otherwise position + 2; ties go by time
	@Override
	public final int compare(Object first, Object second) {
		JSONObject left = (JSONObject)first;
		JSONObject right = (JSONObject)second;
		// Example: a pinned item with position 0 ranks 0 and an unpinned item at position 3 ranks
		// 5, so the pinned one sorts first.
		int position = (Integer) this.positions.get(left);
		int leftRank = left.optBoolean("pinned") ? 1 : 0;
		if(position == 0) {
			leftRank ^= 1;
		}
		else if(leftRank != 0) {
			leftRank = 2;
		}
		else {
			leftRank = position + 2;
		}
		position = (Integer) this.positions.get(right);
		int rightRank = right.optBoolean("pinned") ? 1 : 0;
		if(position == 0) {
			rightRank ^= 1;
		}
		else if(rightRank == 0) {
			rightRank = position + 2;
		}
		else {
			rightRank = 2;
		}
		int result = Integer.compare(leftRank, rightRank);
		// Equal ranks fall back to ascending time, so the smaller stored time comes first.
		if(result == 0) {
			result = Long.compare((Long) this.times.get(left), (Long) this.times.get(right));
		}
		return result;
	}
}

/*
 * Tests whether a candidate equals the stored value ignoring case; a null candidate always yields
 * false.
 */
package app.ui2;

import java.util.function.Predicate;

public final class CaseInsensitivePredicate implements Predicate<String> {
	public final String value;

	public CaseInsensitivePredicate(String value) {
		this.value = value;
	}

	@Override
	public final boolean test(String candidate) {
		return this.value.equalsIgnoreCase(candidate);
	}
}

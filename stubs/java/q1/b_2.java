/*
 * Stand-in for Firebase remote config. No server is reached, so a fetch completes with nothing
 * and the value read is empty, as with a key that was never set.
 */
package q1;

import a.Task;

public final class b_2 {
    public Task a() {
        return new Task(null);
    }

    public String b() {
        return "";
    }
}

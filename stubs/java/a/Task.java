/*
 * Stand-in for a Firebase task: already complete with its result.
 */
package a;

public final class Task {
    public final Object result;

    public Task(Object result) {
        this.result = result;
    }

    // The continuation runs on success; here nothing was fetched, so it has nothing to do.
    public Task j(Object continuation) {
        return this;
    }
}

/*
 * Stand-in for the step that activates fetched remote config; with nothing fetched it activates
 * nothing.
 */
package q1;

public final class a_2 {
    public final b_2 config;

    public a_2(b_2 config) {
        this.config = config;
    }
}

/*
 * Stand-in for Firebase's remote-config component: gives the default remote config.
 */
package q1;

public final class j_2 {
    public b_2 c() {
        return new b_2();
    }
}

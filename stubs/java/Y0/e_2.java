/*
 * Stand-in for the Firebase app that UpdateTask reads remote config through (Firebase is not
 * served by any registry). It hands out the one remote-config component; nothing is fetched.
 */
package Y0;

public final class e_2 {
    private static final e_2 INSTANCE = new e_2();
    public final Components d = new Components();

    public static e_2 b() {
        return INSTANCE;
    }

    // The app is never deleted here.
    public void a() {
    }

    public static final class Components {
        public Object a(Class<?> type) {
            return new q1.j_2();
        }
    }
}

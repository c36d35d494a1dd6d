/*
 * One shared single-thread executor runs submitted tasks one at a time in submission order,
 * alongside a static lastUsedTime field.
 */
package app.ui2;

import java.util.concurrent.Executors;

public abstract class BackgroundExecutor {
    public static final java.util.concurrent.ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();
    public static long lastUsedTime;
}

/*
 * Stand-in for Firebase's blocking wait on a task: the stand-in tasks are already complete.
 */
package a;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class a_2 {
    public static Object d(Task task, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return task.result;
    }
}

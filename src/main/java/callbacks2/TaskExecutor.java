/*
 * Lets callers hand a Runnable to execute without choosing where it runs.
 */
package callbacks2;

public interface TaskExecutor {
    void execute(Runnable runnable);
}

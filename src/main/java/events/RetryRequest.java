/*
 * A request that can be tried again.
 */
package events;

public interface RetryRequest {
    void retry();
}

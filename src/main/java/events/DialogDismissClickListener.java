/*
 * Receives one value to act on.
 */
package events;

public interface DialogDismissClickListener {
    void accept(Object value);
}

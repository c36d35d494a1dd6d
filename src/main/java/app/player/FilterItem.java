/*
 * One entry of a filter list; hidden entries are left out.
 */
package app.player;

public final class FilterItem {
    public boolean hidden;
}

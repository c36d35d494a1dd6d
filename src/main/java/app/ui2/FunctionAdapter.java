/*
 * One Function whose behaviour is picked by kind: 0 maps a map entry holding a channel JSONObject
 * to its "name" string, and any other kind maps a FilterItem to whether it is not hidden.
 */
package app.ui2;

import app.player.FilterItem;

import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

public final class FunctionAdapter implements Function {
    public final int kind;

    public FunctionAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 0:
                // Channel name of a map entry
                return ((JSONObject) ((Map.Entry) o).getValue()).optString("name");
            default:
                // Whether the item is not hidden
                return !((FilterItem) o).hidden;
        }
    }

}

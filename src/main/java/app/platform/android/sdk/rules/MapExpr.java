package app.platform.android.sdk.rules;

import java.util.Map;

/** A map value; its entries are the caller's map itself, not a copy. */
public final class MapExpr extends Expression<Map<String, Expression<?>>> {
    public final Map<String, Expression<?>> entries;

    public MapExpr(Map<String, Expression<?>> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}

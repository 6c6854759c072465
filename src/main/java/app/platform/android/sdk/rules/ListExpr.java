/*
 * A rule list value that keeps the caller's list itself; get reads by index and throws
 * IndexOutOfBoundsException past the end, and toString uses the list's own form.
 */
package app.platform.android.sdk.rules;

import java.util.List;

public final class ListExpr extends Expression<List<Expression<?>>> {
    public final List<Expression<?>> items;

    public ListExpr(List<Expression<?>> items) {
        this.items = items;
    }

    public Expression<?> get(int index) {
        return items.get(index);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}

package app.platform.android.sdk.rules;

import java.util.List;

/** A call of the function bound to name, with its arguments as parsed (not yet evaluated). */
public final class StatementExpr extends Expression<List<Expression<?>>> {
    public final String name;
    public final List<Expression<?>> args;

    public StatementExpr(String name, List<Expression<?>> args) {
        this.name = name;
        this.args = args;
    }

    @Override
    public String toString() {
        return name + args;
    }
}

package app.platform.android.sdk.rules;

/** A callable value; bound to a name in an EvalContext, it is what a statement of that name runs. */
public final class FunctionExpr extends Expression<FunctionBody> {
    public final FunctionBody body;

    public FunctionExpr(FunctionBody body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "function " + body;
    }
}

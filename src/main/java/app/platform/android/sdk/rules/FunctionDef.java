package app.platform.android.sdk.rules;

import app.rules.evaluator.ExpressionEvaluator;

import java.util.Collections;
import java.util.List;

/** A function parsed from the runtime section. */
public final class FunctionDef implements FunctionBody {
    public final String tag;
    public final String name;
    public final List<String> params;
    public final List<StatementExpr> statements;

    public FunctionDef(String tag, String name, List<String> params, List<StatementExpr> statements) {
        this.tag = tag;
        this.name = name;
        this.params = params;
        this.statements = statements;
    }

    /**
     * Evaluates the arguments in the caller's context, binds them to the parameters in a child of
     * it (missing ones UNDEFINED) and runs the statements there. Gives the value a return carries,
     * else UNDEFINED.
     */
    @Override
    public Expression<?> invoke(EvalContext context, Expression<?>... args) {
        EvalContext scope = new EvalContext(context);
        Expression<?>[] values = new Expression<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = ExpressionEvaluator.evaluateValue(context, args[i]);
        }
        for (int i = 0; i < params.size(); i++) {
            scope.bind(params.get(i), i < values.length ? values[i] : SpecialValue.UNDEFINED);
        }
        SpecialValue result = ExpressionEvaluator.evaluateUntilAbrupt(scope,
                Collections.<Expression<?>>unmodifiableList(statements));
        return result.abrupt ? result.value : SpecialValue.UNDEFINED;
    }

    @Override
    public String toString() {
        return name;
    }
}

package app.platform.android.sdk.rules;

/** Every callable: parsed functions and the built-ins a caller binds. Arguments come unevaluated. */
public interface FunctionBody {
    Expression<?> invoke(EvalContext context, Expression<?>... args);
}

package app.platform.android.sdk.rules;

import java.util.HashMap;
import java.util.Map;

/** Name bindings, looked up from this context out through its parents. */
public class EvalContext {
    private final EvalContext parent;
    private final Map<String, Expression<?>> bindings = new HashMap<>();

    public EvalContext() {
        this(null);
    }

    public EvalContext(EvalContext parent) {
        this.parent = parent;
    }

    public void bind(String name, Expression<?> value) {
        bindings.put(name, value);
    }

    /** The value bound to name here or in the nearest parent, or null when none binds it. */
    public Expression<?> lookup(String name) {
        for (EvalContext context = this; context != null; context = context.parent) {
            Expression<?> value = context.bindings.get(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}

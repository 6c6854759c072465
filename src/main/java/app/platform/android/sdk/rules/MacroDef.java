package app.platform.android.sdk.rules;

import java.util.Map;

/** A tag, predicate or macro: its properties by key, push_after_evaluate kept apart. */
public final class MacroDef {
    public final Map<String, MacroValue> params;
    public final MacroValue pushAfterEvaluate;
    public final String debugName;

    public MacroDef(Map<String, MacroValue> params, MacroValue pushAfterEvaluate, String debugName) {
        this.params = params;
        this.pushAfterEvaluate = pushAfterEvaluate;
        this.debugName = debugName;
    }
}

/*
 * The result of parsing a runtime section; each FunctionDef in functions can be wrapped in a
 * FunctionExpr and bound by its name so statements call it.
 */
package app.platform.android.sdk.rules;

import java.util.List;

/** A parsed runtime section: the functions it defines. */
public final class RuntimeConfig {
    public final String version;
    public final List<FunctionDef> functions;
    public final String debugName;

    public RuntimeConfig(String version, List<FunctionDef> functions, String debugName) {
        this.version = version;
        this.functions = functions;
        this.debugName = debugName;
    }
}

package app.platform.android.sdk.rules;

import java.util.List;
import java.util.Map;

/** A parsed resource: its rules and its macros by instance name. */
public final class ResourceMap {
    public final List<RuleDef> rules;
    public final Map<String, MacroDef> macros;
    public final String version;
    public final int flags;

    public ResourceMap(List<RuleDef> rules, Map<String, MacroDef> macros, String version, int flags) {
        this.rules = rules;
        this.macros = macros;
        this.version = version;
        this.flags = flags;
    }
}

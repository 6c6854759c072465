package app.platform.android.sdk.rules;

import java.util.List;

/** A rule: the predicates of its if and unless, the tags it adds and blocks. */
public final class RuleDef {
    public final List<MacroDef> ifPredicates;
    public final List<MacroDef> unlessPredicates;
    public final List<MacroDef> addTags;
    public final List<MacroDef> blockTags;
    public final String debugName;

    public RuleDef(List<MacroDef> ifPredicates, List<MacroDef> unlessPredicates, List<MacroDef> addTags,
            List<MacroDef> blockTags, String debugName) {
        this.ifPredicates = ifPredicates;
        this.unlessPredicates = unlessPredicates;
        this.addTags = addTags;
        this.blockTags = blockTags;
        this.debugName = debugName;
    }
}

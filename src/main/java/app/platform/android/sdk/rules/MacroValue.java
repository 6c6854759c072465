package app.platform.android.sdk.rules;

import java.util.ArrayList;
import java.util.List;

/** A parsed macro property value. */
public final class MacroValue {
    /** The key used for a macro whose instance name is null. */
    public static final String DEFAULT_STRING = "";

    public final int type;
    /** A String, Integer or Boolean; a list of MacroValues; a map of them; or a macro's name. */
    public final Object value;
    public final List<Integer> escapes;
    public final boolean compound;

    public MacroValue(int type, Object value, List<Integer> escapes, boolean compound) {
        this.type = type;
        this.value = value;
        this.escapes = escapes;
        this.compound = compound;
    }

    /** A value being parsed: 1 string, 2 list, 3 map, 4 macro reference, 6 integer, 7 template, 8 boolean. */
    public static final class Node {
        public final int type;
        public final Object value;
        /** The escapes applied to the value, in order. */
        public final List<Integer> items = new ArrayList<>();
        public boolean compound;

        public Node(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public MacroValue toMacroValue() {
            return new MacroValue(type, value, items, compound);
        }
    }
}

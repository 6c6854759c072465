package app.platform.android.sdk.rules;

/**
 * UNDEFINED, NULL and the control values RETURN and BREAK, which carry no value. A value made by
 * {@link #returning} is abrupt and carries the value a function returns.
 */
public final class SpecialValue extends Expression<Expression<?>> {
    public static final SpecialValue UNDEFINED = new SpecialValue("undefined", false, null);
    public static final SpecialValue NULL = new SpecialValue("null", false, null);
    public static final SpecialValue RETURN = new SpecialValue("RETURN", false, null);
    public static final SpecialValue BREAK = new SpecialValue("BREAK", false, null);

    public final boolean abrupt;
    public final Expression<?> value;
    private final String name;

    private SpecialValue(String name, boolean abrupt, Expression<?> value) {
        this.name = name;
        this.abrupt = abrupt;
        this.value = value;
    }

    public static SpecialValue returning(Expression<?> value) {
        return new SpecialValue("RETURN", true, value);
    }

    @Override
    public String toString() {
        return value == null ? name : name + " " + value;
    }
}

/*
 * Holds a rule string; toString returns the raw value itself, so a null value yields null.
 */
package app.platform.android.sdk.rules;

public final class StringExpr extends Expression<String> {
    public final String value;

    public StringExpr(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

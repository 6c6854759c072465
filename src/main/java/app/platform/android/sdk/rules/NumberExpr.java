/*
 * Holds a rule number as a Double; toString gives Java's form, such as "2.0" for 2.
 */
package app.platform.android.sdk.rules;

public final class NumberExpr extends Expression<Double> {
    public final Double value;

    public NumberExpr(Double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

/*
 * Holds a rule Boolean value; toString uses String.valueOf, so a null value prints as "null".
 */
package app.platform.android.sdk.rules;

public final class BooleanExpr extends Expression<Boolean> {
    public final Boolean value;

    public BooleanExpr(Boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

package app.platform.android.sdk.rules;

/**
 * The base of all rule values; T is the Java type a kind holds. toString() is shown in error
 * and log messages.
 */
public abstract class Expression<T> {
    @Override
    public abstract String toString();
}

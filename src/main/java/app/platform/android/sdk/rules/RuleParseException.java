package app.platform.android.sdk.rules;

/** A resource or runtime document that does not parse as rules. */
public class RuleParseException extends Exception {
    public RuleParseException(String message) {
        super(message);
    }
}

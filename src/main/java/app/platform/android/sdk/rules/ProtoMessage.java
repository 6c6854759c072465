package app.platform.android.sdk.rules;

/** The base of messages; ExpressionEvaluator.writeField prints their public fields and hasX/getX pairs. */
public abstract class ProtoMessage {
}

package app.startup.core;

/**
 * Held by the splash screen after its views are set up; the app gives it no members.
 */
public class PermissionHelper {
}

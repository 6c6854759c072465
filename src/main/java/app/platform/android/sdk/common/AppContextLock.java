package app.platform.android.sdk.common;

/** The class whose monitor guards the stored application context. */
public final class AppContextLock {
    private AppContextLock() {
    }
}

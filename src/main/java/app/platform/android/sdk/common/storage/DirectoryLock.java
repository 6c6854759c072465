package app.platform.android.sdk.common.storage;

/** The class whose monitor guards directory creation. */
public final class DirectoryLock {
    private DirectoryLock() {
    }
}

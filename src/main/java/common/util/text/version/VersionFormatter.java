package common.util.text.version;

public final class VersionFormatter {

    /**
     * Each part right-aligned to width, joined, so that String.compareTo of two results orders
     * versions part by part: 1.10 after 1.9, 1.2 before 1.2.1.
     */
    public static String normalisedVersion(String[] parts, int width) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(String.format("%" + width + "s", part));
        }
        return sb.toString();
    }
}

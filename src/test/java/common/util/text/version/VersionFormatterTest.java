/*
 * Checks that normalisedVersion, with width 2, turns split version strings into values that
 * compare part by part as numbers.
 */
package common.util.text.version;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionFormatterTest {

    static int compare(String a, String b) {
        return VersionFormatter.normalisedVersion(a.split("\\."), 2)
                .compareTo(VersionFormatter.normalisedVersion(b.split("\\."), 2));
    }

    @Test
    public void ordersVersionsPartByPart() {
        assertTrue(compare("1.10", "1.9") > 0);
        // A version that has one more part sorts after its shorter prefix.
        assertTrue(compare("1.2", "1.2.1") < 0);
        assertTrue(compare("2.0", "10.0") < 0);
        assertTrue(compare("1.0", "1.0") == 0);
    }
}

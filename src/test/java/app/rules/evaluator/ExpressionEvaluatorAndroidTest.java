/*
 * Checks under Robolectric the Android-facing parts of ExpressionEvaluator: parsing a resource
 * into rules and macros, converting values to and from Bundles and Java objects, the app-ops
 * package check and storing the app context. resource() builds one fixed resource document around
 * a given rules array, so each case varies only its rules.
 */
package app.rules.evaluator;

import static app.rules.evaluator.ExpressionEvaluator.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import app.platform.android.sdk.rules.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionEvaluatorAndroidTest {
    private static String resource(String rules) {
        // Two macros share the instance name "a"; the test expects the later one, __e, to be kept
        // and only two macros in the map.
        return "{\"resource\":{\"version\":\"3\",\"macros\":[{\"instance_name\":\"a\",\"function\":\"__c\"},"
                + "{\"instance_name\":\"b\",\"function\":\"__d\"},{\"instance_name\":\"a\",\"function\":\"__e\"}],"
                + "\"tags\":[{\"function\":\"__tag\",\"ref\":[\"macro\",1],\"value\":[\"list\",1,[\"escape\",\"s\",12]]}],"
                + "\"predicates\":[{\"function\":\"__eq\",\"push_after_evaluate\":true},{\"function\":\"__gt\"}],"
                + "\"rules\":[" + rules + "]}}";
    }

    /**
     * Returns the parsed value of one property; if the key is absent, get returns null and this
     * throws NullPointerException.
     */
    private static Object param(MacroDef macro, String key) {
        return macro.params.get(key).value;
    }

    @Test
    public void parseResourceMapResolvesRules() {
        // Rule properties are indexes into the resource's lists: if 0 and 1 name both predicates,
        // unless 1 the second, and add and block 0 the single tag.
        ResourceMap map = parseResourceMap(resource("[[\"if\",0,1],[\"unless\",1],[\"add\",0],[\"block\",0]]"));
        assertEquals("3", map.version);
        assertEquals("__e", param(map.macros.get("a"), "function"));
        assertEquals("__d", param(map.macros.get("b"), "function"));
        assertEquals(2, map.macros.size());
        RuleDef rule = map.rules.get(0);
        MacroDef first = rule.ifPredicates.get(0);
        assertEquals(Boolean.TRUE, first.pushAfterEvaluate.value);
        assertFalse(first.params.containsKey("push_after_evaluate"));
        assertEquals("__gt", param(rule.ifPredicates.get(1), "function"));
        // assertSame shows that an index resolves to one shared MacroDef, not a fresh one per use.
        assertSame(rule.ifPredicates.get(1), rule.unlessPredicates.get(0));
        MacroDef tag = rule.addTags.get(0);
        assertSame(tag, rule.blockTags.get(0));
        // The tag's ["macro",1] reference resolves to the instance name of macro 1, "b".
        assertEquals("b", param(tag, "ref"));
        List<?> items = (List<?>) param(tag, "value");
        // ["list",1,["escape","s",12]] yields two MacroValues: a plain 1, and a second one that
        // records escape 12.
        assertEquals(1, ((MacroValue) items.get(0)).value);
        assertEquals(Arrays.asList(12), ((MacroValue) items.get(1)).escapes);

        Exception e = assertThrows(RuleParseException.class, () -> parseResourceMap(resource("[[\"if\",0],[\"then\",0]]")));
        assertEquals("Unknown Rule property: then", e.getMessage());
        // An out-of-range tag index fails with IndexOutOfBoundsException rather than
        // RuleParseException.
        assertThrows(IndexOutOfBoundsException.class, () -> parseResourceMap(resource("[[\"add\",5]]")));
        // Replacing true with 1.5 turns push_after_evaluate into a non-boolean, which must end in
        // RuleParseException.
        assertThrows(RuleParseException.class, () -> parseResourceMap(resource("[]").replace("true", "1.5")));
        // A resource that is an array is a RuleParseException, while a missing resource key
        // surfaces as the JSON library's JSONException.
        assertThrows(RuleParseException.class, () -> parseResourceMap("{\"resource\":[]}"));
        assertThrows(JSONException.class, () -> parseResourceMap("{}"));
    }

    @Test
    public void platformHelpersAndBundles() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Expression<?>> inner = new HashMap<>();
        inner.put("k", new StringExpr("v"));
        Map<String, Expression<?>> values = new HashMap<>(inner);
        values.put("n", new NumberExpr(2.0));
        values.put("t", new BooleanExpr(true));
        values.put("m", new MapExpr(inner));
        // toBundle flattens the values; bundleToMap reads the number back as a Double, the nested
        // map as a map, and a parcelable list of bundles as a list of maps.
        Bundle bundle = toBundle(values);
        bundle.putParcelableArrayList("l", new ArrayList<>(Arrays.asList(toBundle(inner))));
        assertEquals(Map.of("k", "v", "n", 2.0, "t", true, "m", Map.of("k", "v"), "l", List.of(Map.of("k", "v"))),
                bundleToMap(bundle));
        assertEquals(Map.of("k", "v"), toJavaObject(wrapValue(toBundle(inner))));
        values.put("u", SpecialValue.UNDEFINED);
        // toBundle rejects UNDEFINED with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> toBundle(values));
        // A list that holds NULL converts to null as a whole.
        assertNull(toJavaObject(new ListExpr(Arrays.asList(new NumberExpr(1.0), SpecialValue.NULL))));

        // Uses the real app-ops service: the test's own uid owns its own package but not an
        // unknown name.
        assertTrue(isOpAllowed(context, Process.myUid(), context.getPackageName()));
        assertFalse(isOpAllowed(context, Process.myUid(), "no.such.app"));
        // appContext is static and shared across tests, so it is cleared first; after both calls,
        // the second with a wrapper, it must hold the application context.
        appContext = null;
        setAppContext(context);
        setAppContext(new android.content.ContextWrapper(context));
        assertSame(context.getApplicationContext(), appContext);
    }
}

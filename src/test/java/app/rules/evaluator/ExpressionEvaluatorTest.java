package app.rules.evaluator;

import static app.rules.evaluator.ExpressionEvaluator.*;
import static org.junit.Assert.*;

import app.platform.android.sdk.rules.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ExpressionEvaluatorTest {
    private static final SpecialValue UNDEF = SpecialValue.UNDEFINED, NUL = SpecialValue.NULL;

    private static NumberExpr n(double d) {
        return new NumberExpr(d);
    }

    private static StringExpr s(String str) {
        return new StringExpr(str);
    }

    private static ListExpr list(Expression<?>... items) {
        return new ListExpr(new ArrayList<>(Arrays.asList(items)));
    }

    @Test
    public void conversions() {
        BooleanExpr yes = new BooleanExpr(true);
        assertTrue(Double.isNaN(toNumber(UNDEF)));
        assertEquals(0, toNumber(NUL), 0);
        assertEquals(1, toNumber(yes), 0);
        assertEquals(1000, toNumber(s("1e3")), 0);
        assertEquals(0, toNumber(s("")), 0);
        assertEquals(0, toNumber(list()), 0);
        assertEquals(5, toNumber(list(s("5"))), 0);
        assertTrue(Double.isNaN(toNumber(list(yes))));
        assertTrue(Double.isNaN(toNumber(list(n(1), n(2)))));
        assertTrue(Double.isNaN(toNumber(s("abc"))));
        assertThrows(IllegalArgumentException.class, () -> toNumber(SpecialValue.RETURN));

        double[] numbers = {1.5E-4, -1.0E-4, 1.0E7, -1.0E7, 1.234567895E8, -1.234567895E8, 1.0E-7, 1.0E21, 5, -0.0, 2.5};
        String[] texts = {"0.00015", "-0.0001", "10000000", "-10000000", "123456789.5", "-123456789.5", "1.0e-7",
            "1.0e+21", "5", "0", "2.5"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(texts[i], toStr(n(numbers[i])));
        }
        assertEquals("1,,a,true", toStr(list(n(1), NUL, s("a"), yes)));
        assertEquals("[object Object]", toStr(new MapExpr(new HashMap<>())));
        assertEquals("undefined", toStr(UNDEF));

        assertFalse(toBoolean(n(-0.0)) || toBoolean(n(Double.NaN)) || toBoolean(s("")) || toBoolean(NUL));
        assertTrue(toBoolean(n(Double.NEGATIVE_INFINITY)) && toBoolean(s("0")) && toBoolean(list()));
        assertEquals(-2, toInteger(n(-2.7)), 0);
        assertEquals(0, toInteger(s("x")), 0);
        assertEquals(Double.POSITIVE_INFINITY, toInteger(n(Double.POSITIVE_INFINITY)), 0);

        Map<String, Object> source = new HashMap<>();
        source.put("l", Arrays.asList(1, null, 'A', (byte) 65, 2.5f));
        source.put("e", yes);
        Map<?, ?> wrapped = ((MapExpr) wrapValue(source)).entries;
        assertSame(yes, wrapped.get("e"));
        assertEquals("1,,A,65,2.5", toStr((Expression<?>) wrapped.get("l")));
        assertThrows(IllegalArgumentException.class, () -> wrapValue(Collections.singletonMap(1, 1)));
        assertThrows(UnsupportedOperationException.class, () -> wrapValue(new Object()));

        assertEquals(Arrays.asList(3, -3, "2.5", "Infinity", "NaN", "a", true),
                toJavaObject(list(n(3.000001), n(-2.999999), n(2.5), n(1 / 0.0), n(0 / 0.0), s("a"), yes)));
        assertEquals(Collections.singletonMap("k", 7), toJavaObject(wrapValue(Collections.singletonMap("k", 7L))));
        assertNull(toJavaObject(NUL));
    }

    @Test
    public void comparisons() {
        BooleanExpr yes = new BooleanExpr(true);
        ListExpr one = list(s("1"));
        assertTrue(looseEquals(yes, s("1")) && looseEquals(n(1), s("1")) && looseEquals(NUL, UNDEF));
        assertTrue(looseEquals(one, n(1)) && looseEquals(one, one));
        assertFalse(looseEquals(n(Double.NaN), n(Double.NaN)) || looseEquals(one, list(s("1"))));
        assertFalse(looseEquals(NUL, n(0)) || looseEquals(UNDEF, s("")));
        assertThrows(IllegalArgumentException.class, () -> looseEquals(n(1), SpecialValue.BREAK));

        assertFalse(strictEquals(n(1), s("1")) || strictEquals(n(Double.NaN), n(Double.NaN)));
        assertFalse(strictEquals(one, list(s("1"))));
        assertTrue(strictEquals(one, one) && strictEquals(s("a"), s("a")) && strictEquals(n(-0.0), n(0)));
        assertThrows(IllegalArgumentException.class, () -> strictEquals(new StatementExpr("f", list().items), n(1)));

        assertTrue(lessThan(s("10"), s("9")) && lessThan(list(n(1), n(2)), list(n(1), n(3))));
        assertFalse(lessThan(n(10), s("9")) || lessThan(n(1), UNDEF) || lessThan(n(Double.NaN), n(1)));
        assertFalse(lessThan(n(-0.0), n(0)) || lessThan(n(0), n(-0.0)));
        assertTrue(lessThan(n(Double.NEGATIVE_INFINITY), n(5)) && lessThan(NUL, yes) && lessThan(n(-1), n(-0.5)));
        assertFalse(lessThan(n(1 / 0.0), n(1 / 0.0)) || lessThan(n(2), n(2)));

        assertEquals(3, addNumbers(s("1"), s("2")), 0);
        assertEquals(1, addNumbers(NUL, yes), 0);
        assertTrue(Double.isNaN(addNumbers(n(1 / 0.0), n(-1 / 0.0))) && Double.isNaN(addNumbers(n(1), UNDEF)));
        assertEquals(Double.NEGATIVE_INFINITY, addNumbers(n(5), n(-1 / 0.0)), 0);
    }

    @Test
    public void parseRuntimeThenCallFunction() throws Exception {
        assertNull(parseRuntime("{\"resource\":{}}"));
        RuntimeConfig config = parseRuntime("{\"resource\":{\"version\":\"7\"},\"runtime\":[[],"
                + "[\"func\",\"sum\",[\"params\",\"a\",\"b\"],[\"return\",[\"plus\",[\"var\",\"a\"],[\"var\",\"b\"]]],[\"nope\"]],"
                + "{\"name\":\"noop\",\"params\":[],\"instructions\":[[],[\"plus\",1,2]]}]}");
        assertEquals("7", config.version);
        EvalContext context = new EvalContext();
        context.bind("return", new FunctionExpr((c, a) -> SpecialValue.returning(evaluateValue(c, a[0]))));
        context.bind("plus", new FunctionExpr((c, a) -> n(addNumbers(evaluateValue(c, a[0]), evaluateValue(c, a[1])))));
        context.bind("var", new FunctionExpr((c, a) -> c.lookup(toStr(evaluateValue(c, a[0])))));
        for (FunctionDef function : config.functions) {
            context.bind(function.name, new FunctionExpr(function));
        }
        assertEquals("sum", toStr(context.lookup("sum")));
        StatementExpr three = new StatementExpr("plus", list(n(1), s("2")).items);
        assertEquals("5", toStr(callFunction(context, new StatementExpr("sum", list(n(2), three).items))));
        assertEquals("NaN", toStr(callFunction(context, new StatementExpr("sum", list(n(2)).items))));
        assertSame(UNDEF, callFunction(context, new StatementExpr("noop", list().items)));
        assertNull(context.lookup("a"));

        context.bind("x", n(1));
        Exception e = assertThrows(UnsupportedOperationException.class,
                () -> callFunction(context, new StatementExpr("nope", list().items)));
        assertEquals("Function 'nope' is not supported", e.getMessage());
        e = assertThrows(UnsupportedOperationException.class, () -> evaluateValue(context, new StatementExpr("x", list().items)));
        assertEquals("Function 'x' is not a function", e.getMessage());
    }

    public static class Msg extends ProtoMessage {
        public String fooBar;
        public int cachedSize = 7;
        public static int count = 1;
        public int skipped_ = 1;
        public byte[] data;
        public long[] ids;
        public Msg child;
        private int code;

        public void setCode(int code) {
            this.code = code;
        }

        public boolean hasCode() {
            return code != 0;
        }

        public int getCode() {
            return code;
        }

        public void setOther(int other) {
        }
    }

    @Test
    public void writeFieldPrintsMessage() throws Exception {
        Msg top = new Msg();
        top.fooBar = "a\"\u00e9";
        top.data = new byte[] {'\\', 10, 'A'};
        top.ids = new long[] {1, 2};
        top.child = new Msg();
        top.child.fooBar = "x".repeat(201);
        top.setCode(3);
        StringBuffer out = new StringBuffer();
        writeField(null, top, new StringBuffer(), out);
        assertEquals("foo_bar: \"a\\u0022\\u00e9\"\ndata: \"\\\\\\012A\"\nids: 1\nids: 2\nchild <\n  foo_bar: \""
                + "x".repeat(200) + "[...]\"\n>\ncode: 3\n", out.toString());
    }

    @Test
    public void hexConversions() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        assertArrayEquals(all, hexToBytes(bytesToHex(all)));
        assertEquals("0AFF", bytesToHex(new byte[] {10, -1}));
        assertArrayEquals(new byte[] {10, -1}, hexToBytes("0aFF"));
        assertThrows(IllegalArgumentException.class, () -> hexToBytes("abc"));
        assertThrows(IllegalArgumentException.class, () -> hexToBytes("zz"));
    }

    @Test
    public void mapOfBuildsReadOnlyMaps() {
        assertEquals(Collections.emptyMap(), mapOf(new String[0], new Integer[0]));
        assertEquals(Collections.singletonMap("a", 1), mapOf(new String[] {"a"}, new Integer[] {1}));
        Map<String, Integer> map = mapOf(new String[] {"a", "b", "a"}, new Integer[] {1, 2, 3});
        assertEquals(Map.of("a", 3, "b", 2), map);
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 4));
        Integer[] keys = new Integer[40];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = i;
        }
        Map<Integer, Integer> big = mapOf(keys, keys);
        assertEquals(40, big.size());
        assertEquals(Integer.valueOf(39), big.get(39));
        assertThrows(IllegalArgumentException.class, () -> mapOf(new String[] {"a", "b"}, new Integer[] {1}));
    }

    @Test
    public void binomialAndCombinations() {
        assertEquals(10, binomial(5, 2));
        assertEquals(1, binomial(4, 0));
        assertEquals(252, binomial(10, 5));
        assertEquals(0, countCombinations(new int[0], 9, false));
        assertEquals(0, countCombinations(new int[] {4}, 9, false));
        // Each sequence's count is its rank among the sequences kept, in lexicographic order.
        rank(10, 4, 10, false);
        rank(10, 4, 4, false);
        rank(10, 4, 10, true);
    }

    /** Sequences of count widths adding up to total: none wider than maxWidth, one of width 1 if noNarrow. */
    private static void rank(int total, int count, int maxWidth, boolean noNarrow) {
        List<int[]> all = new ArrayList<>();
        compositions(new int[count], 0, total, all);
        int rank = 0;
        for (int[] widths : all) {
            boolean kept = true, narrow = false;
            for (int width : widths) {
                kept &= width <= maxWidth;
                narrow |= width == 1;
            }
            if (kept && (narrow || !noNarrow)) {
                assertEquals(Arrays.toString(widths), rank++, countCombinations(widths, maxWidth, noNarrow));
            }
        }
        assertTrue(rank > 10);
    }

    private static void compositions(int[] widths, int index, int left, List<int[]> out) {
        if (index == widths.length - 1) {
            widths[index] = left;
            out.add(widths.clone());
            return;
        }
        for (int width = 1; width <= left - (widths.length - 1 - index); width++) {
            widths[index] = width;
            compositions(widths, index + 1, left - width, out);
        }
    }
}

/*
 * Holds static helpers for a rule engine built on Expression values. Coercions (toNumber, toStr,
 * toBoolean, toInteger) feed the equality, ordering and addition helpers. Parsing runs from
 * parseResourceMap and parseRuntime through parseMacroList, parseValue, parseFunction and
 * parseStatement, with wrapValue turning JSON scalars into Expressions. Execution runs statement
 * lists through evaluateUntilAbrupt, evaluateValue and callFunction, which find functions in an
 * EvalContext and stop at the first abrupt value. Other helpers convert among Expressions, Java
 * collections and Bundles, and cover preconditions, thread and SDK checks, hex, a reflective text
 * dump and width counting; the static watch-flag cache and the application Context set by
 * setAppContext are the only shared state.
 */
package app.rules.evaluator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import app.platform.android.sdk.common.AppContextLock;
import app.platform.android.sdk.common.storage.DirectoryLock;
import app.platform.android.sdk.rules.AppOpsHelper;
import app.platform.android.sdk.rules.BooleanExpr;
import app.platform.android.sdk.rules.EvalContext;
import app.platform.android.sdk.rules.Expression;
import app.platform.android.sdk.rules.FunctionBody;
import app.platform.android.sdk.rules.FunctionDef;
import app.platform.android.sdk.rules.FunctionExpr;
import app.platform.android.sdk.rules.ListExpr;
import app.platform.android.sdk.rules.Logger;
import app.platform.android.sdk.rules.MacroDef;
import app.platform.android.sdk.rules.MacroValue;
import app.platform.android.sdk.rules.MapExpr;
import app.platform.android.sdk.rules.NumberExpr;
import app.platform.android.sdk.rules.ProtoMessage;
import app.platform.android.sdk.rules.ResourceMap;
import app.platform.android.sdk.rules.RuleDef;
import app.platform.android.sdk.rules.RuleParseException;
import app.platform.android.sdk.rules.RuntimeConfig;
import app.platform.android.sdk.rules.SpecialValue;
import app.platform.android.sdk.rules.StatementExpr;
import app.platform.android.sdk.rules.StringExpr;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.collection.ArrayMap;


/**
 * 规则计算核心逻辑
 */
public final class ExpressionEvaluator {

    // 缓存：是否为 Android Wear 手表（避免重复获取系统特征）
    public static Boolean cachedIsWatch;
    // 缓存标志（本类中未使用）
    public static Boolean cachedFlagOne;
    public static Boolean cachedFlagTwo;
    // 应用全局 Context 实例
    public static Context appContext;


    // 拷贝输入流到输出流
    public static long copyStream(InputStream inputStream, OutputStream outputStream) {
        // Copies in 1024-byte chunks until read reports end of stream and returns the total number
        // of bytes copied. Neither stream is closed or flushed here, so the caller still owns
        // both. An IOException from either stream reaches the caller unchanged but undeclared,
        // through sneakyThrow.
        byte[] bufferData;
        // 创建一个字节数组作为缓冲区
        bufferData = new byte[1024];
        // Kept as a long so that copies larger than Integer.MAX_VALUE bytes are still counted
        // correctly.
        long result = 0L;
        try {
            while (true) {
                // 从 inputStream 读取数据到缓冲区
                int read = inputStream.read(bufferData, 0, 1024);
                // 如果读取的字节数为-1，表示已经到达流的末尾
                if (read == -1) {
                    break;
                }
                // 将读取到的字节数加到总字节数中
                result += (long) read;
                // 将缓冲区中的数据写入输出流
                outputStream.write(bufferData, 0, read);
            }
        } catch (Throwable throwable) {
            // sneakyThrow itself throws; the outer throw only tells the compiler this path ends,
            // so no return value is needed after the catch.
            throw sneakyThrow(throwable);
        }
        return result;
    }


    /**
     * 将 Expression 对象转换为 double 数值的方法。
     *  如果传入的是功能 (FunctionExpr)、包含多个项目的列表或映射 (Map)，返回 NaN。
     *  NULL 对应的数字为 0，而 UNDEFINED 对应 NaN。
     */
    public static double toNumber(Expression<?> value) {
        // A Java null is a caller error and throws IllegalArgumentException; only the UNDEFINED
        // and NULL markers have number equivalents (NaN and 0).
        checkArgument(value != null);
        if (value == SpecialValue.UNDEFINED) {
            return Double.NaN;
        }
        if (value == SpecialValue.NULL) {
            return 0.0;
        }
        if (value instanceof BooleanExpr) {
            return ((BooleanExpr) value).value ? 1.0 : 0.0;
        }
        if (value instanceof NumberExpr) {
            return ((NumberExpr) value).value;
        }
        // An empty list counts as 0, and a one-item list is converted through its string form: [
        // "5" ] gives "5" and then 5.0, and [true] gives "true" and then NaN. Lists with two or
        // more items skip both branches and end as NaN below.
        if (value instanceof ListExpr) {
            ListExpr list = (ListExpr) value;
            if (list.items.isEmpty()) {
                return 0.0;
            } else if (list.items.size() == 1) {
                return toNumber(new StringExpr(toStr(list.get(0))));
            }
        } else if (value instanceof StringExpr) {
            String str = ((StringExpr) value).value;
            // The empty string is 0, while text that Double.parseDouble rejects, such as "abc", is
            // NaN. Forms that parseDouble accepts, such as "1e3" or "Infinity", are converted as
            // usual.
            if (str.isEmpty()) {
                return 0.0;
            }
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        // Statements and special markers other than UNDEFINED and NULL are rejected here; maps and
        // functions are not illegal and fall through to NaN.
        if (isIllegalType(value)) {
            String description = String.valueOf(value.toString());
            throw new IllegalArgumentException(
                    new StringBuilder(description.length() + 41)
                            .append("Illegal type given to numberEquivalent: ")
                            .append(description)
                            .append(".")
                            .toString());
        }
        return Double.NaN;
    }


    /**
     * 宽松相等比较：类型不同时先做类型转换再比较。
     */
    public static boolean looseEquals(Expression<?> value1, Expression<?> value2) {
        // Compares two values with type coercion. Equal type names are compared directly, and
        // mixed types are converted step by step and compared again recursively until both sides
        // share a type or no rule applies.
        checkArgument(value1 != null);
        checkArgument(value2 != null);
        if (isIllegalType(value1)) {
            String description1 = String.valueOf(value1.toString());
            throw new IllegalArgumentException(new StringBuilder(description1.length() + 48).append("Illegal type given to abstractEqualityCompare: ").append(description1).append(".").toString());
        }
        if (isIllegalType(value2)) {
            String description2 = String.valueOf(value2.toString());
            throw new IllegalArgumentException(new StringBuilder(description2.length() + 48).append("Illegal type given to abstractEqualityCompare: ").append(description2).append(".").toString());
        }
        String typeName1 = typeName(value1);
        String typeName2 = typeName(value2);
        // For the same type name: NaN never equals anything, including itself, and "Object" values
        // (lists, maps, functions) are equal only when they are the same instance, so two lists
        // with equal items are unequal.
        if (typeName1.equals(typeName2)) {
            switch (typeName1) {
                case "Undefined":
                case "Null":
                    return true;
                case "Number": {
                    double number1 = ((NumberExpr) value1).value;
                    double number2 = ((NumberExpr) value2).value;
                    return !Double.isNaN(number1) && !Double.isNaN(number2) && number1 == number2;
                }
                case "String":
                    return ((StringExpr) value1).value.equals(((StringExpr) value2).value);
                case "Boolean":
                    return ((BooleanExpr) value1).value == ((BooleanExpr) value2).value;
                case "Object":
                    return value1 == value2;
                default:
                    return false;
            }
        }
        // undefined 与 null 彼此相等
        if ((value1 == SpecialValue.UNDEFINED || value1 == SpecialValue.NULL)
                && (value2 == SpecialValue.UNDEFINED || value2 == SpecialValue.NULL)) {
            return true;
        }
        // A number against a string converts the string: 5 and "5.0" give 5 and 5, so they are
        // equal, while 5 and "x" give 5 and NaN, so they are not.
        if (typeName1.equals("Number") && typeName2.equals("String")) {
            return looseEquals(value1, new NumberExpr(Double.valueOf(toNumber(value2))));
        }
        if (typeName1.equals("String") && typeName2.equals("Number")) {
            return looseEquals(new NumberExpr(Double.valueOf(toNumber(value1))), value2);
        }
        // A boolean on either side becomes 1 or 0 first, then the comparison restarts: true and
        // "1" become 1 and "1", which then match through the number and string rule.
        if (typeName1.equals("Boolean")) {
            return looseEquals(new NumberExpr(Double.valueOf(toNumber(value1))), value2);
        }
        if (typeName2.equals("Boolean")) {
            return looseEquals(value1, new NumberExpr(Double.valueOf(toNumber(value2))));
        }
        // An object against a string or number is compared through its string form, so the list
        // [1,2] equals "1,2", and the list [7] equals 7 by way of "7".
        if ((typeName1.equals("String") || typeName1.equals("Number")) && typeName2.equals("Object")) {
            return looseEquals(value1, new StringExpr(toStr(value2)));
        }
        if (typeName1.equals("Object") && (typeName2.equals("String") || typeName2.equals("Number"))) {
            return looseEquals(new StringExpr(toStr(value1)), value2);
        }
        // Pairs left over, such as null against 0 or undefined against "", are never equal.
        return false;
    }


    /**
     * 这是一个静态方法，用于将 Expression 对象转换为 {@link String} 对象。
     */
    public static String toStr(Expression<?> value) {
        // Null input throws IllegalArgumentException. A function becomes its name only when its
        // body is a FunctionDef; any other function body ends at the "Unknown type" exception at
        // the end.
        checkArgument(value != null);
        if (value == SpecialValue.UNDEFINED) {
            return "undefined";
        }
        if (value == SpecialValue.NULL) {
            return "null";
        }
        if (value instanceof BooleanExpr) {
            return ((BooleanExpr) value).value ? "true" : "false";
        }
        if (value instanceof NumberExpr) {
            // Double.toString uses E notation below 1e-3 and from 1e7 upwards, and this block
            // rewrites it. Examples: 1.5E-4 becomes "0.00015", 1.0E7 becomes "10000000",
            // 1.234567895E8 becomes "123456789.5", -1.0E-4 becomes "-0.0001", 1.0E-7 becomes
            // "1.0e-7" and 1.0E21 becomes "1.0e+21".
            String str = Double.toString(((NumberExpr) value).value);
            // E 是科学数字标识符
            int indexE = str.indexOf("E");
            // 使用科学数字标识符
            if (indexE > 0) {
                // 指数小于 0 表示数字是小数
                int exp = Integer.parseInt(str.substring(indexE + 1, str.length()));
                if (exp < 0) {
                    if (exp > -7) {
                        // The sign goes before "0.", and a mantissa's ".0" adds no digit.
                        boolean negative = str.startsWith("-");
                        // The pattern removes a trailing ".0" or else the decimal point, so the
                        // mantissa "1.5" gives "15" and "1.0" gives "1"; a leading minus is cut
                        // off before this and put back by the prefix.
                        String digits = str.substring(negative ? 1 : 0, indexE).replaceAll("\\.0$|\\.", "");
                        StringBuilder builder = new StringBuilder(negative ? "-0." : "0.");
                        // Adds -exp-1 zeros after "0.": for 1.5E-4, exp is -4, the loop runs for
                        // count -3, -2 and -1, and the result is "0." + "000" + "15" = "0.00015".
                        for (int count = exp + 1; count < 0; count++) {
                            builder.append("0");
                        }
                        str = builder.append(digits).toString();
                    } else {
                        str = str.replace("E", "e");
                    }
                } else {
                    // 指数小于 21 时转换为普通的数字格式
                    if (exp < 21) {
                        // The mantissa digits keep any minus sign, so the sign is left out of the
                        // digit count used for padding. Example 1.0E7: digits "10", 8 integer
                        // digits, padding 6, result "10000000". Example 1.234567895E8: digits
                        // "1234567895", 9 integer digits, padding -1, so the point goes before the
                        // last digit.
                        String digits = str.substring(0, indexE).replace(".", "");
                        int intDigits = exp + 1;
                        int padding = intDigits - (digits.length() - (digits.startsWith("-") ? 1 : 0));
                        StringBuilder builder2 = new StringBuilder();
                        // 位数多于整数位时插入小数点，否则在末尾补 0
                        if (padding < 0) {
                            int pointIndex = digits.length() + padding;
                            builder2.append(digits.substring(0, pointIndex));
                            builder2.append(".");
                            builder2.append(digits.substring(pointIndex, digits.length()));
                        } else {
                            builder2.append(digits);
                            for (int zeros = padding; zeros > 0; zeros--) {
                                builder2.append("0");
                            }
                        }
                        str = builder2.toString();
                    } else {
                        str = str.replace("E", "e+");
                    }
                }
            } else if (str.endsWith(".0")) {
                str = str.substring(0, str.length() - 2);
                if (str.equals("-0")) {
                    str = "0";
                }
            }
            return str;
        }
        if (value instanceof FunctionExpr) {
            FunctionBody body = ((FunctionExpr) value).body;
            if (body instanceof FunctionDef) {
                return ((FunctionDef) body).name;
            }
        } else {
            if (value instanceof ListExpr) {
                ArrayList arrayList = new ArrayList();
                for (Expression item : ((ListExpr) value).items) {
                    // Null and undefined items become empty strings between the commas, so [1,
                    // null, 2] gives "1,,2". Nested lists are flattened the same way through
                    // recursion.
                    if (item == SpecialValue.NULL || item == SpecialValue.UNDEFINED) {
                        arrayList.add("");
                    } else {
                        arrayList.add(toStr(item));
                    }
                }
                return new ListJoiner(",").join(arrayList);
            }
            if (value instanceof MapExpr) {
                // Every map gives the same fixed text, regardless of its entries.
                return "[object Object]";
            }
            if (value instanceof StringExpr) {
                return ((StringExpr) value).value;
            }
        }
        if (isIllegalType(value)) {
            String description = String.valueOf(value.toString());
            throw new IllegalArgumentException(
                    new StringBuilder(description.length() + 41)
                            .append("Illegal type given to stringEquivalent: ")
                            .append(description)
                            .append(".")
                            .toString());
        }
        throw new IllegalArgumentException("Unknown type in stringEquivalent.");
    }



    /**
     * 解析资源 map，构建规则列表和按实例名索引的宏。
     * 解析失败时抛出 RuleParseException 或 JSONException。
     */
    public static ResourceMap parseResourceMap(String str) {
        // Expects a root object with a "resource" object holding "macros", "tags", "predicates"
        // and "rules" arrays and an optional "version". A missing array or key surfaces as
        // JSONException, and a "resource" that is not an object as RuleParseException.
        try {
            JSONObject root = new JSONObject(str);
            Object resource = root.get("resource");
            // 如果资源map没有找到，错误跳出
            if (!(resource instanceof JSONObject)) {
                throw new RuleParseException("Resource map not found");
            }
            JSONObject resourceJsonObject = (JSONObject) resource;
            ArrayList rulesList = new ArrayList();
            HashMap macros = new HashMap();
            String version = resourceJsonObject.optString("version");
            JSONArray macrosArray = resourceJsonObject.getJSONArray("macros");
            // Instance names are collected before any macro is parsed, because parseValue resolves
            // a ["macro", i] reference by index into this list, and tags or predicates may refer
            // to any macro. A macro without "instance_name" already fails here through getString.
            ArrayList instanceNames = new ArrayList();
            // 收集宏的实例名
            for (int i = 0; i < macrosArray.length(); i++) {
                instanceNames.add(macrosArray.getJSONObject(i).getString("instance_name"));
            }
            JSONArray arrayTags = resourceJsonObject.getJSONArray("tags");
            List tags = parseMacroList(arrayTags, instanceNames);
            JSONArray arrayPredicates = resourceJsonObject.getJSONArray("predicates");
            List predicates = parseMacroList(arrayPredicates, instanceNames);
            JSONArray arrayMacros = resourceJsonObject.getJSONArray("macros");
            // The macros array is read a second time, now fully parsed, to index each MacroDef by
            // its instance name.
            Iterator it = parseMacroList(arrayMacros, instanceNames).iterator();
            while (it.hasNext()) {
                MacroDef macroDef = (MacroDef) it.next();
                Object instanceName = macroDef.params.get("instance_name").value;
                String key;
                // A null instance name is logged and stored under MacroValue.DEFAULT_STRING. Two
                // macros with the same key leave only the later one in the map.
                if (instanceName == null) {
                    Logger.log("Fail to convert a null object to string");
                    key = MacroValue.DEFAULT_STRING;
                } else {
                    key = instanceName.toString();
                }
                macros.put(key, macroDef);
            }
            // 解析 rules 数组
            JSONArray rulesArray = resourceJsonObject.getJSONArray("rules");
            for (int i = 0; i < rulesArray.length(); i++) {
                JSONArray ruleArray = rulesArray.getJSONArray(i);
                ArrayList ifPredicates = new ArrayList();
                ArrayList unlessPredicates = new ArrayList();
                ArrayList addTags = new ArrayList();
                ArrayList blockTags = new ArrayList();
                for (int j = 0; j < ruleArray.length(); j++) {
                    JSONArray property = ruleArray.getJSONArray(j);
                    if (property.getString(0).equals("if")) {
                        for (int k = 1; k < property.length(); k++) {
                            ifPredicates.add(predicates.get(property.getInt(k)));
                        }
                    } else if (property.getString(0).equals("unless")) {
                        for (int k = 1; k < property.length(); k++) {
                            unlessPredicates.add(predicates.get(property.getInt(k)));
                        }
                    } else if (property.getString(0).equals("add")) {
                        for (int k = 1; k < property.length(); k++) {
                            addTags.add(tags.get(property.getInt(k)));
                        }
                    } else if (property.getString(0).equals("block")) {
                        for (int k = 1; k < property.length(); k++) {
                            blockTags.add(tags.get(property.getInt(k)));
                        }
                    } else {
                        String propertyName = String.valueOf(property.getString(0));
                        // failWith logs and always throws RuleParseException, so the return after
                        // it is never reached; it only ends the path for the compiler.
                        failWith(propertyName.length() != 0 ? "Unknown Rule property: ".concat(propertyName) : new String("Unknown Rule property: "));
                        return null;
                    }
                }
                rulesList.add(new RuleDef(ifPredicates, unlessPredicates, addTags, blockTags, null));
            }
            // When "version" is absent, optString yields an empty string.
            return new ResourceMap(rulesList, macros, version, 0);
        } catch (Throwable throwable) {
            // Every exception, including RuleParseException and JSONException, is rethrown
            // unchanged rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }


    // 解析Runtime，主要是解析函数结构的结构体
    public static RuntimeConfig parseRuntime(String str) throws RuleParseException, JSONException {
        // Returns null when there is no "runtime" array, before the resource object is checked at
        // all; when the array is present, a missing or non-object "resource" is an error.
        JSONObject root = new JSONObject(str);
        JSONArray runtimeArray = root.optJSONArray("runtime");
        if (runtimeArray == null) {
            return null;
        }
        ArrayList functions = new ArrayList();
        Object resource = root.get("resource");
        if (!(resource instanceof JSONObject)) {
            throw new RuleParseException("Resource map not found");
        }
        String version = ((JSONObject) resource).optString("version");
        // Empty arrays in the runtime list are skipped. Every other entry, whether an object or an
        // array, is handed to parseFunction, which accepts both forms.
        for (int i = 0; i < runtimeArray.length(); i++) {
            Object item = runtimeArray.get(i);
            // 解析 FunctionDef 的结构
            if (!(item instanceof JSONArray) || ((JSONArray) item).length() != 0) {
                functions.add(parseFunction(item));
            }
        }
        return new RuntimeConfig(version, functions, null);
    }



    // 将Expression结构转换为Java的Object形式（熟悉的对象形式）
    public static Object toJavaObject(Expression<?> obj) {
        // Java null and the NULL marker both give null, and null is also the failure signal for
        // lists and maps below, so the two cannot be told apart by the caller.
        if (obj == null) {
            return null;
        }
        if (obj == SpecialValue.NULL) {
            return null;
        }
        if (obj instanceof BooleanExpr) {
            return ((BooleanExpr) obj).value;
        }
        if (obj instanceof NumberExpr) {
            NumberExpr number = (NumberExpr) obj;
            double d = number.value;
            // A value within 1e-5 above a whole number comes back as that Integer, so 3.000001
            // gives 3 and -2.999999 gives -3. Other values, including NaN and the infinities,
            // come back as the Double's string, such as "2.5" or "Infinity".
            if (!Double.isInfinite(d) && d - Math.floor(d) < 1.0E-5d) {
                return Integer.valueOf((int) Math.floor(d));
            }
            // The boxed Double's toString is used, so 2.5 comes back as the String "2.5" rather
            // than a number.
            return number.value.toString();
        } else if (obj instanceof StringExpr) {
            return ((StringExpr) obj).value;
        } else {
            if (obj instanceof ListExpr) {
                ArrayList arrayList = new ArrayList();
                Iterator<Expression<?>> it = ((ListExpr) obj).items.iterator();
                while (it.hasNext()) {
                    Expression item = it.next();
                    Object javaObject = toJavaObject(item);
                    // Because a NULL element converts to null, a list containing null, or any
                    // element that cannot be converted, makes the whole list come back as null.
                    if (javaObject == null) {
                        Logger.log(String.format("Failure to convert a list element to object: %s (%s)", new Object[]{item, item.getClass().getCanonicalName()}));
                        return null;
                    }
                    arrayList.add(javaObject);
                }
                return arrayList;
            } else if (obj instanceof MapExpr) {
                HashMap hashMap = new HashMap();
                for (Map.Entry entry : ((MapExpr) obj).entries.entrySet()) {
                    Object javaValue = toJavaObject((Expression) entry.getValue());
                    // As with lists, one null-valued or unconvertible entry makes the whole map
                    // come back as null.
                    if (javaValue == null) {
                        Logger.log(String.format("Failure to convert a map's value to object: %s (%s)", new Object[]{entry.getValue(), ((Expression) entry.getValue()).getClass().getCanonicalName()}));
                        return null;
                    }
                    hashMap.put((String) entry.getKey(), javaValue);
                }
                return hashMap;
            } else {
                StringBuilder sb = new StringBuilder(String.valueOf(obj.getClass()).length() + 49);
                sb.append("Converting to Object from unknown abstract type: ");
                sb.append(obj.getClass());
                Logger.log(sb.toString());
                return null;
            }
        }
    }



    /**
     * Strips entries whose value is UNDEFINED from a map in place and returns the same object; any
     * other value is returned untouched.
     */
    public static Expression removeUndefinedEntries(Expression<?> obj) {
        Set<String> undefinedKeys;
        if (!(obj instanceof MapExpr)) {
            return obj;
        }
        // Keys are gathered first and removed afterwards, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException.
        undefinedKeys = new HashSet<>();
        Map<String, Expression<?>> map = ((MapExpr) obj).entries;
        for (Map.Entry<String, Expression<?>> entry : map.entrySet()) {
            if (entry.getValue() == SpecialValue.UNDEFINED) {
                undefinedKeys.add(entry.getKey());
            }
        }
        for (String key : undefinedKeys) {
            map.remove(key);
        }
        return obj;
    }

    /**
     * Abrupt values are RETURN, BREAK and any other SpecialValue whose abrupt flag is set;
     * evaluateUntilAbrupt stops at the first of these.
     */
    public static boolean isAbrupt(Expression value) {
        return value == SpecialValue.RETURN || value == SpecialValue.BREAK || ((value instanceof SpecialValue) && ((SpecialValue) value).abrupt);
    }



    // 函数的具体应用实现
    public static Expression callFunction(EvalContext evalContext, StatementExpr statementExpr) {
        // The statement name is looked up in the evaluation context. An unknown name and a name
        // bound to a non-function raise distinct UnsupportedOperationException messages.
        String name = statementExpr.name;
        List args = statementExpr.args;
        Expression lookup = evalContext.lookup(name);
        if (lookup == null) {
            throw new UnsupportedOperationException(
                    new StringBuilder(String.valueOf(name).length() + 28)
                            .append("Function '")
                            .append(name)
                            .append("' is not supported")
                            .toString());
        } else if (lookup instanceof FunctionExpr) {
            // The argument expressions are passed to the body as an array exactly as parsed;
            // nothing here evaluates them first.
            return ((FunctionExpr) lookup).body.invoke(evalContext, (Expression[]) args.toArray(new Expression[args.size()]));
        } else {
            throw new UnsupportedOperationException(
                    new StringBuilder(String.valueOf(name).length() + 29)
                            .append("Function '")
                            .append(name)
                            .append("' is not a function")
                            .toString());
        }
    }

    /**
     * Appends a text dump of obj to stringBuffer2, with stringBuffer as the current indent. A
     * message field is written as "name <", its fields one indent deeper, then ">". A scalar is
     * written as "name: value". A null name at top level writes the message's fields without a
     * header, and null values write nothing.
     */
    public static void writeField(String str, Object obj, StringBuffer stringBuffer, StringBuffer stringBuffer2)
            throws IllegalAccessException, InvocationTargetException {
        if (obj != null) {
            String text;
            if (obj instanceof ProtoMessage) {
                Class cls = obj.getClass();
                // The indent length is saved so it can be restored after the nested fields, which
                // undoes the two spaces added below.
                int length = stringBuffer.length();
                if (str != null) {
                    stringBuffer2.append(stringBuffer);
                    stringBuffer2.append(toSnakeCase(str));
                    stringBuffer2.append(" <\n");
                    stringBuffer.append("  ");
                }
                for (Field field : cls.getFields()) {
                    int modifiers = field.getModifiers();
                    String name = field.getName();
                    // Only public, non-static fields are dumped, and "cachedSize" and names
                    // starting or ending with an underscore are skipped.
                    if (!"cachedSize".equals(name) && (modifiers & Modifier.PUBLIC) == Modifier.PUBLIC && (modifiers & Modifier.STATIC) != Modifier.STATIC && !name.startsWith("_") && !name.endsWith("_")) {
                        Class type = field.getType();
                        Object fieldValue = field.get(obj);
                        // Arrays other than byte[] produce one entry per element under the same
                        // field name, and a null array produces none. byte[] is written once as a
                        // quoted string.
                        if (type.isArray() && type.getComponentType() != Byte.TYPE) {
                            int i;
                            int arrayLength = fieldValue == null ? 0 : Array.getLength(fieldValue);
                            for (i = 0; i < arrayLength; i++) {
                                writeField(name, Array.get(fieldValue, i), stringBuffer, stringBuffer2);
                            }
                        } else {
                            writeField(name, fieldValue, stringBuffer, stringBuffer2);
                        }
                    }
                }
                // Properties exposed through methods are dumped too: for each setX method, if
                // hasX() returns true, the value of getX() is written under the name "X". Classes
                // without a matching has or get method are skipped through NoSuchMethodException.
                Method[] methods = cls.getMethods();
                for (Method method : methods) {
                    String methodName = method.getName();
                    if (methodName.startsWith("set")) {
                        String property = methodName.substring(3);
                        try {
                            String propertyName;
                            propertyName = String.valueOf(property);
                            if (((Boolean) cls.getMethod(propertyName.length() != 0 ? "has".concat(propertyName) : new String("has")).invoke(obj)).booleanValue()) {
                                propertyName = String.valueOf(property);
                                writeField(property, cls.getMethod(propertyName.length() != 0 ? "get".concat(propertyName) : new String("get")).invoke(obj), stringBuffer, stringBuffer2);
                            }
                        } catch (NoSuchMethodException e) {
                        }
                    }
                }
                if (str != null) {
                    stringBuffer.setLength(length);
                    stringBuffer2.append(stringBuffer);
                    stringBuffer2.append(">\n");
                }
            } else {
                // Names are turned into snake case, so a field "fooBar" is written as "foo_bar: ".
                str = toSnakeCase(str);
                stringBuffer2.append(stringBuffer);
                stringBuffer2.append(str);
                stringBuffer2.append(": ");
                if (obj instanceof String) {
                    text = (String) obj;
                    // Strings longer than 200 characters are cut to 200 and marked with "[...]"
                    // unless they start with "http".
                    if (!text.startsWith("http") && text.length() > 200) {
                        text = String.valueOf(text.substring(0, 200)).concat("[...]");
                    }
                    int length = text.length();
                    StringBuilder escaped = new StringBuilder(length);
                    for (int index = 0; index < length; index++) {
                        int ch = text.charAt(index);
                        if (ch < 32 || ch > 126 || ch == 34 || ch == 39) {
                            escaped.append(String.format("\\u%04x", new Object[] {Integer.valueOf(ch)}));
                        } else {
                            escaped.append((char) ch);
                        }
                    }
                    text = escaped.toString();
                    stringBuffer2.append("\"");
                    stringBuffer2.append(text);
                    stringBuffer2.append("\"");
                } else if (obj instanceof byte[]) {
                    byte[] bytes = (byte[]) obj;
                    stringBuffer2.append('\"');
                    for (int index = 0; index < bytes.length; index++) {
                        // Backslash and double quote get a backslash in front of them, and bytes
                        // outside the printable range become three-digit octal escapes, so byte 10
                        // is written as \012 and byte 255 as \377.
                        int unsigned = bytes[index] & 255;
                        if (unsigned == 92 || unsigned == 34) {
                            stringBuffer2.append('\\');
                        } else if (unsigned < 32 || unsigned >= 127) {
                            stringBuffer2.append(String.format("\\%03o", new Object[] {Integer.valueOf(unsigned)}));
                            continue;
                        }
                        stringBuffer2.append((char) unsigned);
                    }
                    stringBuffer2.append('\"');
                } else {
                    // Any other value, such as a number, a boolean or an enum, is written through
                    // its toString.
                    stringBuffer2.append(obj);
                }
                stringBuffer2.append("\n");
            }
        }
    }

    /**
     * 这是一个静态方法，用于将 Expression 对象转换为布尔值。
     */
    public static boolean toBoolean(Expression<?> value) {
        // False for undefined, null, false, 0, -0, NaN and the empty string. Every other value,
        // including empty lists, empty maps and functions, is true.
        checkArgument(value != null);
        if (value == SpecialValue.UNDEFINED || value == SpecialValue.NULL) {
            return false;
        }
        if (value instanceof BooleanExpr) {
            return ((BooleanExpr) value).value;
        }
        if (value instanceof NumberExpr) {
            NumberExpr number = (NumberExpr) value;
            return (number.value.doubleValue() == 0.0d || number.value.doubleValue() == -0.0d || Double.isNaN(number.value.doubleValue())) ? false : true;
        } else if (value instanceof StringExpr) {
            return !((StringExpr) value).value.isEmpty();
        } else {
            // Statements and abrupt markers throw instead of being given a truth value.
            if (isIllegalType(value)) {
                throw new IllegalArgumentException(new StringBuilder(String.valueOf(value.toString()).length() + 33).append("Illegal type given to isTruthy: ").append(value.toString()).append(".").toString());
            }
            return true;
        }
    }


    /**
     * Returns whether left < right. Lists, maps and functions are first turned into strings. Two
     * strings compare by String.compareTo, so "10" < "9" is true. Otherwise both sides become
     * numbers: a list holding 2 against the number 10 gives "2", then 2 < 10, which is true.
     */
    public static boolean lessThan(Expression<?> left, Expression<?> right) {
        checkArgument(left != null);
        checkArgument(right != null);
        if (isIllegalType(left)) {
            String description1 = String.valueOf(left.toString());
            throw new IllegalArgumentException(new StringBuilder(description1.length() + 50).append("Illegal type given to abstractRelationalCompare: ").append(description1).append(".").toString());
        } else if (isIllegalType(right)) {
            String description2 = String.valueOf(right.toString());
            throw new IllegalArgumentException(new StringBuilder(description2.length() + 50).append("Illegal type given to abstractRelationalCompare: ").append(description2).append(".").toString());
        } else {
            if ((left instanceof MapExpr) || (left instanceof ListExpr) || (left instanceof FunctionExpr)) {
                left = new StringExpr(toStr(left));
            }
            if ((right instanceof MapExpr) || (right instanceof ListExpr) || (right instanceof FunctionExpr)) {
                right = new StringExpr(toStr(right));
            }
            if ((left instanceof StringExpr) && (right instanceof StringExpr)) {
                if (((StringExpr) left).value.compareTo(((StringExpr) right).value) < 0) {
                    return true;
                }
                return false;
            }
            double numberEquivalent = toNumber(left);
            double numberEquivalent2 = toNumber(right);
            // Any NaN makes the comparison false, so both a < b and b < a can be false at once.
            if (Double.isNaN(numberEquivalent) || Double.isNaN(numberEquivalent2)) {
                return false;
            } else if ((numberEquivalent == 0.0d && numberEquivalent2 == -0.0d) || (numberEquivalent == -0.0d && numberEquivalent2 == 0.0d)) {
                return false;
            } else {
                if (numberEquivalent == Double.POSITIVE_INFINITY) {
                    return false;
                }
                if (numberEquivalent2 == Double.POSITIVE_INFINITY) {
                    return true;
                }
                if (numberEquivalent2 == Double.NEGATIVE_INFINITY) {
                    return false;
                }
                if (numberEquivalent == Double.NEGATIVE_INFINITY) {
                    return true;
                }
                // Double.compare gives a strict ordering for the finite values that remain; any
                // result of zero or above means not less.
                if (Double.compare(numberEquivalent, numberEquivalent2) >= 0) {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Compares without coercion: different type names are never equal, so 1 and "1" differ. Lists,
     * maps and functions are equal only when they are the same instance, and NaN never equals
     * itself.
     */
    public static boolean strictEquals(Expression<?> value1, Expression<?> value2) {
        double number1;
        double number2;
        checkArgument(value1 != null);
        checkArgument(value2 != null);
        if (isIllegalType(value1)) {
            String description1 = String.valueOf(value1.toString());
            throw new IllegalArgumentException(new StringBuilder(description1.length() + 46).append("Illegal type given to strictEqualityCompare: ").append(description1).append(".").toString());
        } else if (isIllegalType(value2)) {
            String description2 = String.valueOf(value2.toString());
            throw new IllegalArgumentException(new StringBuilder(description2.length() + 46).append("Illegal type given to strictEqualityCompare: ").append(description2).append(".").toString());
        } else {
            String typeName = typeName(value1);
            if (!typeName.equals(typeName(value2))) {
                return false;
            }
            switch (typeName) {
                case "Undefined":
                case "Null":
                    return true;
                case "Boolean":
                    return ((BooleanExpr) value1).value == ((BooleanExpr) value2).value;
                case "Number":
                    number1 = ((NumberExpr) value1).value;
                    number2 = ((NumberExpr) value2).value;
                    if (Double.isNaN(number1) || Double.isNaN(number2) || number1 != number2) {
                        return false;
                    }
                    return true;
                case "String":
                    return ((StringExpr) value1).value.equals(((StringExpr) value2).value);
                default:
                    if (value1 == value2) {
                        return true;
                    }
                    return false;
            }
        }
    }

    /**
     * 用于判断当前 Android 设备是否为穿戴设备。
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isAndroidWatch(Context context) {
        // The answer is computed once and cached in a static field, so later calls ignore the
        // context. The watch feature is only checked on API 20 and above; older devices count as
        // not a watch.
        Boolean isWatch;
        if (cachedIsWatch == null) {
            isWatch = false;
            if (isSdkAtLeast(Build.VERSION_CODES.KITKAT_WATCH) && context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                isWatch = true;
            }
            cachedIsWatch = isWatch;
        }
        return cachedIsWatch.booleanValue();
    }

    /**
     * Turns one JSON value into a MacroValue node. Arrays are tagged by their first element:
     * "escape", "list", "map", "macro" or "template". Boolean, Integer and String values become
     * leaf nodes. Anything else, such as a Double, Long, JSONObject or null, raises
     * RuleParseException through failWith.
     */
    public static MacroValue.Node parseValue(Object obj, List<String> list) {
        try {
            String valueOf;
            MacroValue.Node node;
            if (obj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) obj;
                String type = jsonArray.getString(0);
                int index;
                // ["escape", inner, 3, 5] parses inner and then appends the integers 3 and 5 to
                // that node's items list.
                if (type.equals("escape")) {
                    node = parseValue(jsonArray.get(1), list);
                    index = 2;
                    while (index < jsonArray.length()) {
                        node.items.add(Integer.valueOf(jsonArray.getInt(index)));
                        index++;
                    }
                } else if (type.equals("list")) {
                    ArrayList items = new ArrayList();
                    for (index = 1; index < jsonArray.length(); index++) {
                        items.add(parseValue(jsonArray.get(index), list).toMacroValue());
                    }
                    node = new MacroValue.Node(2, items);
                    node.compound = true;
                } else if (type.equals("map")) {
                    HashMap entries = new HashMap();
                    index = 1;
                    while (index < jsonArray.length()) {
                        entries.put(parseValue(jsonArray.get(index), list).toMacroValue(), parseValue(jsonArray.get(index + 1), list).toMacroValue());
                        index += 2;
                    }
                    node = new MacroValue.Node(3, entries);
                    node.compound = true;
                } else if (type.equals("macro")) {
                    // ["macro", i] stores the instance name found at index i of the given list; an
                    // index out of range throws IndexOutOfBoundsException.
                    node = new MacroValue.Node(4, list.get(jsonArray.getInt(1)));
                    node.compound = true;
                } else if (type.equals("template")) {
                    ArrayList parts = new ArrayList();
                    for (index = 1; index < jsonArray.length(); index++) {
                        parts.add(parseValue(jsonArray.get(index), list).toMacroValue());
                    }
                    node = new MacroValue.Node(7, parts);
                    node.compound = true;
                } else {
                    valueOf = String.valueOf(obj);
                    failWith(new StringBuilder(valueOf.length() + 20).append("Invalid value type: ").append(valueOf).toString());
                    return null;
                }
            } else if (obj instanceof Boolean) {
                node = new MacroValue.Node(8, obj);
            } else if (obj instanceof Integer) {
                node = new MacroValue.Node(6, obj);
            } else if (obj instanceof String) {
                node = new MacroValue.Node(1, obj);
            } else {
                valueOf = String.valueOf(obj);
                failWith(new StringBuilder(valueOf.length() + 20).append("Invalid value type: ").append(valueOf).toString());
                return null;
            }
            return node;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Each JSON object becomes one MacroDef. Every key becomes a parsed parameter, except
     * "push_after_evaluate", which is held apart and passed to the MacroDef on its own. parseValue
     * never returns null without having thrown, so toMacroValue always has a node.
     */
    public static List<MacroDef> parseMacroList(JSONArray jsonArray, List<String> list) throws JSONException {
        List<MacroDef> macroDefs = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Map params = new HashMap();
            MacroValue pushAfterEvaluate = null;
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                MacroValue macroValue = parseValue(jsonObject.get(key), list).toMacroValue();
                if ("push_after_evaluate".equals(key)) {
                    pushAfterEvaluate = macroValue;
                } else {
                    params.put(key, macroValue);
                }
            }
            macroDefs.add(new MacroDef(params, pushAfterEvaluate, null));
        }
        return macroDefs;
    }



    /**
     * Pairs up the two arrays into a read-only map; zero and one pairs use the shared immutable
     * maps from Collections.
     */
    public static <K, V> Map<K, V> mapOf(K[] keys, V[] values) {
        if (keys.length == values.length) {
            switch (keys.length) {
                case 0:
                    return Collections.emptyMap();
                case 1:
                    return Collections.singletonMap(keys[0], values[0]);
                default:
                    Map map;
                    // Up to 32 pairs go into an ArrayMap. Larger maps use a HashMap with load
                    // factor 1.0 sized to the count, so it never resizes while being filled. A
                    // repeated key keeps its last value and leaves fewer entries. Every result is
                    // read-only, and arrays of unequal length throw IllegalArgumentException.
                    if (keys.length <= 32) {
                        map = new ArrayMap(keys.length);
                    } else {
                        map = new HashMap(keys.length, 1.0f);
                    }
                    for (int i = 0; i < keys.length; i++) {
                        map.put(keys[i], values[i]);
                    }
                    return Collections.unmodifiableMap(map);
            }
        }
        throw new IllegalArgumentException(new StringBuilder(66).append("Key and values array lengths not equal: ").append(keys.length).append(" != ").append(values.length).toString());
    }

    // 不声明受检异常而直接重新抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so a checked exception is thrown without a throws
        // clause. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) t;
    }

    /**
     * Strings, booleans and numbers go in as string, boolean and double values, and nested maps
     * become nested Bundles; a null map gives null. Lists, null values and undefined values throw
     * IllegalArgumentException naming the key.
     */
    public static Bundle toBundle(Map<String, Expression<?>> map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle(map.size());
        for (Map.Entry entry : map.entrySet()) {
            if (entry.getValue() instanceof StringExpr) {
                bundle.putString((String) entry.getKey(), ((StringExpr) entry.getValue()).value);
            } else if (entry.getValue() instanceof BooleanExpr) {
                bundle.putBoolean((String) entry.getKey(), ((BooleanExpr) entry.getValue()).value);
            } else if (entry.getValue() instanceof NumberExpr) {
                bundle.putDouble((String) entry.getKey(), ((NumberExpr) entry.getValue()).value);
            } else if (entry.getValue() instanceof MapExpr) {
                bundle.putBundle((String) entry.getKey(), toBundle(((MapExpr) entry.getValue()).entries));
            } else {
                throw new IllegalArgumentException(String.format("Invalid param type for key '%s'. Only boolean, double and string types and maps of thereof are supported.", new Object[]{entry.getKey()}));
            }
        }
        return bundle;
    }

    /**
     * Always adds numerically; strings are converted, not concatenated, so "2" plus 3 gives 5.0.
     * NaN on either side or opposite infinities give NaN, and a single infinite operand is
     * returned as the result.
     */
    public static double addNumbers(Expression<?> left, Expression<?> right) {
        checkArgument(left != null);
        checkArgument(right != null);
        double numberEquivalent = toNumber(left);
        double numberEquivalent2 = toNumber(right);
        return (Double.isNaN(numberEquivalent) || Double.isNaN(numberEquivalent2) || (numberEquivalent == Double.POSITIVE_INFINITY && numberEquivalent2 == Double.NEGATIVE_INFINITY) || (numberEquivalent == Double.NEGATIVE_INFINITY && numberEquivalent2 == Double.POSITIVE_INFINITY)) ? Double.NaN : Double.isInfinite(numberEquivalent) ? numberEquivalent : Double.isInfinite(numberEquivalent2) ? numberEquivalent2 : numberEquivalent + numberEquivalent2;
    }

    public static float floatDistance(float x1, float y1, float x2, float y2) {
        // Euclidean distance between (x1, y1) and (x2, y2), using float arithmetic for the
        // squares.
        return (float) Math.sqrt((double) (((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2))));
    }

    public static float intDistance(int x1, int y1, int x2, int y2) {
        // Euclidean distance between integer points; the squares and their sum are formed in int
        // arithmetic before the square root.
        return (float) Math.sqrt((double) (((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2))));
    }

    public static int roundHalfUp(float f) {
        // Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and -2.4 gives -2, because the
        // int cast truncates toward zero after the half is added.
        float half = f >= 0.0f ? 0.5f : -0.5f;
        return (int) (f + half);
    }

    /**
     * Computes n choose r. r is swapped to the larger of r and n-r, n is multiplied down to r+1,
     * and the divisions by 1, 2, 3 and so on are interleaved so every intermediate stays a whole
     * number. Trace for (5, 2): smaller 2, r 3; multiply 5 and divide by 1 gives 5; multiply 4 and
     * divide by 2 gives 10, then the loop stops at n = 3.
     */
    public static int binomial(int n, int r) {
        int smaller = n - r;
        if (smaller > r) {
            smaller = r;
            r = n - r;
        }
        int result = 1;
        int divisor = 1;
        while (n > r) {
            result *= n;
            if (divisor <= smaller) {
                result /= divisor;
                divisor++;
            }
            n--;
        }
        // Divisions not yet done in the multiply loop are finished here, so the result is complete
        // when there were fewer multiplications than divisors.
        while (divisor <= smaller) {
            result /= divisor;
            divisor++;
        }
        return result;
    }

    /**
     * Ranks a sequence of element widths against all sequences with the same count and total. For
     * each element except the last it adds, for every smaller width that element could take, the
     * number of ways to fill the rest. It then subtracts ways where an element would exceed
     * maxWidth and, when noNarrow is set, ways ruled out by narrowMask. Example: widths {2, 1}
     * give 1 and {1, 2} give 0.
     */
    public static int countCombinations(int[] widths, int maxWidth, boolean noNarrow) {
        int elements = widths.length;
        int remaining = 0;
        for (int width : widths) {
            remaining += width;
        }
        int index = 0;
        int value = 0;
        int narrowMask = 0;
        while (true) {
            int last = elements - 1;
            if (index >= last) {
                return value;
            }
            int bit = 1 << index;
            narrowMask |= bit;
            int elementWidth = 1;
            // Each width below the element's actual width counts the sequences that start the same
            // way but use that smaller width here. With {2, 1}, width 1 leaves a total of 2 for
            // one element, which is binomial(1, 0) = 1 way.
            while (elementWidth < widths[index]) {
                int subWidth = remaining - elementWidth;
                int left = elements - index;
                int span = left - 2;
                int subValue = binomial(subWidth - 1, span);
                // The element's bit stays set only while width 1 is being tried, so narrowMask is
                // zero only once it and the earlier elements are past that first width.
                if (noNarrow && narrowMask == 0) {
                    int rest = left - 1;
                    if (subWidth - rest >= rest) {
                        subValue -= binomial(subWidth - left, span);
                    }
                }
                // With more than one element still to follow, the sequences where one of them
                // would be wider than maxWidth are counted and removed once for each of those
                // elements. With exactly one element left, there is only one such case, removed
                // when its width would exceed maxWidth.
                if (left - 1 > 1) {
                    int lessValue = 0;
                    for (int width = subWidth - span; width > maxWidth; width--) {
                        lessValue += binomial(subWidth - width - 1, left - 3);
                    }
                    subValue -= (last - index) * lessValue;
                } else if (subWidth > maxWidth) {
                    subValue--;
                }
                value += subValue;
                elementWidth++;
                narrowMask &= ~bit;
            }
            // The element's actual width is taken from the remaining total before moving on, since
            // the inner loop ends with elementWidth equal to that width.
            remaining -= elementWidth;
            index++;
        }
    }

    /**
     * Lists, maps, functions and primitives are already values and come back unchanged; only a
     * statement is run, through callFunction. Nested statements inside lists or maps are not
     * evaluated here. A function that returns Java null or another statement causes
     * IllegalArgumentException.
     */
    public static Expression evaluateValue(EvalContext evalContext, Expression<?> expression) {
        requireNonNullRef(expression);
        if (!isPrimitive(expression) && !FunctionExpr.class.isInstance(expression) && !ListExpr.class.isInstance(expression) && !MapExpr.class.isInstance(expression)) {
            if (!StatementExpr.class.isInstance(expression)) {
                throw new UnsupportedOperationException("Attempting to evaluate unknown type");
            }
            expression = callFunction(evalContext, (StatementExpr) expression);
        }
        if (expression == null) {
            throw new IllegalArgumentException("AbstractType evaluated to Java null");
        } else if (!StatementExpr.class.isInstance(expression)) {
            return expression;
        } else {
            throw new IllegalArgumentException("AbstractType evaluated to illegal type Statement.");
        }
    }

    /**
     * Runs the statements in order and returns the first abrupt value, such as RETURN or BREAK, so
     * it can travel up to the caller. UNDEFINED means every statement completed normally. A list
     * entry that is not a statement throws IllegalArgumentException.
     */
    public static SpecialValue evaluateUntilAbrupt(EvalContext evalcontext, List<Expression<?>> list) {
        Iterator<Expression<?>> iterator = list.iterator();
        while (iterator.hasNext()) {
            Expression obj = iterator.next();
            checkArgument(obj instanceof StatementExpr);
            obj = evaluateValue(evalcontext, obj);
            if (isAbrupt(obj)) {
                return (SpecialValue) obj;
            }
        }
        return SpecialValue.UNDEFINED;
    }


    /**
     * Reads ["name", arg, ...] into a statement. Nested non-empty arrays become nested statements,
     * empty arrays are dropped, JSON null becomes NULL, and other values go through wrapValue. For
     * example ["add", 1, ["get", "x"]] gives add with the number 1.0 and the statement get("x"). A
     * JSONObject argument is not a java.util.Map, so wrapValue rejects it.
     */
    public static StatementExpr parseStatement(JSONArray jsonarray)
            throws JSONException
    {
        checkArgument(jsonarray.length() > 0);
        String name = jsonarray.getString(0);
        ArrayList args = new ArrayList();
        Object item;
        for(int i = 1; i < jsonarray.length(); i++)
        {
            item = jsonarray.get(i);
            if(item instanceof JSONArray)
            {
                JSONArray nested = (JSONArray)item;
                if(nested.length() == 0)
                    continue;
                args.add((Expression<?>)parseStatement(nested));
            } else
            {
                args.add(item != JSONObject.NULL ? wrapValue(item) : SpecialValue.NULL);
            }
        }

        return new StatementExpr(name, args);
    }

    /**
     * Accepts either an object {"name", "params", "instructions"} or an array [tag, name, [tag,
     * param, ...], instruction, ...]. In the array form, the first element of both the outer array
     * and the params array is skipped. Every instruction must itself be an array; empty ones are
     * dropped. Each parameter must be a string.
     */
    public static FunctionDef parseFunction(Object obj)
            throws JSONException
    {
        String name;
        JSONArray params;
        JSONArray instructions;
        if(obj instanceof JSONObject)
        {
            JSONObject jsonobject = (JSONObject)obj;
            name = jsonobject.getString("name");
            params = jsonobject.getJSONArray("params");
            instructions = jsonobject.getJSONArray("instructions");
        } else
        {
            if(!(obj instanceof JSONArray))
                throw new IllegalArgumentException("invalid JSON in runtime section");
            JSONArray jsonarray = (JSONArray)obj;
            checkArgument(jsonarray.length() >= 3);
            name = jsonarray.getString(1);
            JSONArray paramArray = jsonarray.getJSONArray(2);
            params = new JSONArray();
            for(int k = 1; k < paramArray.length(); k++)
            {
                checkArgument(paramArray.get(k) instanceof String);
                params.put(paramArray.get(k));
            }

            instructions = new JSONArray();
            for(int l = 3; l < jsonarray.length(); l++)
                instructions.put(jsonarray.get(l));
        }
        List<String> paramNames = new ArrayList<String>();
        for(int j = 0; j < params.length(); j++)
            paramNames.add(params.getString(j));

        List<StatementExpr> statements = new ArrayList<StatementExpr>();
        for(int i = 0; i < instructions.length(); i++)
        {
            JSONArray instruction = instructions.getJSONArray(i);
            if(instruction.length() != 0)
                statements.add(parseStatement(instruction));
        }

        return new FunctionDef(null, name, paramNames, statements);
    }

    public static File ensureDirectory(File file) {
        // Holds the DirectoryLock class lock so that concurrent callers in this process do not
        // race between the existence check and mkdirs.
        synchronized (DirectoryLock.class) {
            if (file.exists() || file.mkdirs()) {
                return file;
            }
            // If the directory appeared after mkdirs failed, for example because another process
            // created it, the file is still returned; null means it really could not be created.
            if (!file.exists()) {
                String path = String.valueOf(file.getPath());
                if (path.length() != 0) {
                    "Unable to create no-backup dir ".concat(path);
                } else {
                    new String("Unable to create no-backup dir ");
                }
                return null;
            }
        }
        return file;
    }


    /**
     * Returns t when it is non-null. Otherwise the message is built with String.valueOf, so a null
     * message object yields the text "null".
     */
    public static <T> T requireNonNullWith(T t, Object obj) {
        if (t != null) {
            return t;
        }
        throw new NullPointerException(String.valueOf(obj));
    }

    public static <T> T callWithLaxPolicy(Callable<T> callable) {
        // The caller's policy is saved first so that the finally block can restore it whether call
        // returns or throws.
        StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy();
        try {
            // LAX allows disk and network access on the calling thread while the callable runs.
            // Because every Throwable is swallowed, a null result can mean failure or a genuine
            // null value.
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
            // 在调用 Callable 的 call 方法时，如果发生了异常，会被 catch 块捕获，而不会中断整个方法的执行
            return (T) callable.call();
        } catch (Throwable e) {
            // 异常被吞掉，返回 null
            return null;
        } finally {
            // 在 finally 块中将 old 策略重新设置为原来的策略
            StrictMode.setThreadPolicy(old);
        }
    }

    public static String requireNonEmptyWith(String str, Object obj) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one throws with the given
        // message.
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        throw new IllegalArgumentException(String.valueOf(obj));
    }

    /**
     * 字节数组转大写十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // 如果当前字节 b 的高位四位是 0，那么就在字符串构建器中添加一个 "0"
            if ((b & 240) == 0) {
                stringBuilder.append("0");
            }
            // append(Integer.toHexString(b & 255)：将当前字节 b 转换为无符号整数，并将其转换为十六进制字符串，然后将其添加到字符串构建器中
            stringBuilder.append(Integer.toHexString(b & 255));
        }
        // Locale.ENGLISH keeps the upper-casing independent of the device locale. For example the
        // bytes 0x0A and 0xFF give "0AFF", and an empty array gives "".
        return stringBuilder.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Builds a new list in which Bundles become maps and nested lists are converted recursively;
     * other elements are copied into the new list as they are.
     */
    public static List<Object> convertBundleList(List<Object> list) {
        List arrayList = new ArrayList();
        for (Object next : list) {
            if (next instanceof Bundle) {
                arrayList.add(bundleToMap((Bundle) next));
            } else if (next instanceof List) {
                arrayList.add(convertBundleList((List) next));
            } else {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * Nested Bundles and Lists are converted recursively; other values, including arrays and
     * Parcelables, are stored as returned by Bundle.get.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map hashMap = new HashMap();
        for (String str : bundle.keySet()) {
            Object obj = bundle.get(str);
            if (obj instanceof Bundle) {
                obj = bundleToMap((Bundle) obj);
            } else if (obj instanceof List) {
                obj = convertBundleList((List) obj);
            }
            hashMap.put(str, obj);
        }
        return hashMap;
    }

    public static <K, V> Map<K, V> mapOf6(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        // A read-only ArrayMap of six pairs; a repeated key keeps the value given last, leaving
        // fewer than six entries.
        Map map = new ArrayMap(6);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        map.put(k6, v6);
        return Collections.unmodifiableMap(map);
    }



    public static void assertMainThread() {
        // Compares loopers by identity; a thread that has no Looper also fails this check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }




    public static void setAppContext(Context context) {
        // Only the first non-null context is kept, and it is the application context rather than
        // the one passed in, so a short-lived context such as an Activity is not held by the
        // static field.
        synchronized (AppContextLock.class) {
            if (appContext == null && context != null) {
                appContext = context.getApplicationContext();
            }
        }
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        int sdkInt = Build.VERSION.SDK_INT;
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, without returning a success flag.
        editor.apply();
    }


    public static void assertMainThreadWith(String message) {
        // Same check as assertMainThread, but with a caller-supplied message.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }


    public static void checkState(boolean condition) {
        // Throws IllegalStateException with no message when the condition is false.
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWith(boolean condition, Object errorMessage) {
        // Throws IllegalStateException with the message's String.valueOf form when the condition
        // is false.
        if (!condition) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        // True when the running device's API level is at least sdkVersion.
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOpAllowed(Context context, int uid, String packageName) {
        // Returns the result of AppOpsHelper's checkOp for this uid and package, using the helper
        // for the given context.
        return AppOpsHelper.forContext(context).checkOp(uid, packageName);
    }


    /**
     * Converts plain Java values into Expressions. Expressions pass through unchanged and null
     * becomes NULL. Boolean becomes a boolean, and Short, Integer, Long, Float and Double become
     * numbers held as doubles, while Byte and Character become strings, so (byte) 7 gives "7".
     * Lists, maps and Bundles are wrapped recursively. Any other type, such as an array or
     * JSONObject, throws UnsupportedOperationException.
     */
    public static Expression<?> wrapValue(Object obj) {
        if (obj == null) {
            return SpecialValue.NULL;
        }
        if (obj instanceof Expression) {
            return (Expression<?>) obj;
        }
        if (obj instanceof Boolean) {
            return new BooleanExpr((Boolean) obj);
        }
        if (obj instanceof Short) {
            return new NumberExpr(((Short) obj).doubleValue());
        }
        if (obj instanceof Integer) {
            return new NumberExpr(((Integer) obj).doubleValue());
        }
        if (obj instanceof Long) {
            // Longs are widened to double, so values beyond 2^53 are rounded to the nearest
            // representable double.
            return new NumberExpr(((Long) obj).doubleValue());
        }
        if (obj instanceof Float) {
            return new NumberExpr(((Float) obj).doubleValue());
        }
        if (obj instanceof Double) {
            return new NumberExpr((Double) obj);
        }
        if (obj instanceof Byte) {
            return new StringExpr(obj.toString());
        }
        if (obj instanceof Character) {
            return new StringExpr(obj.toString());
        }
        if (obj instanceof String) {
            return new StringExpr((String) obj);
        }
        if (obj instanceof List) {
            List arrayList = new ArrayList();
            for (Object element : (List) obj) {
                arrayList.add(wrapValue(element));
            }
            return new ListExpr(arrayList);
        }
        String str;
        Map map;
        if (obj instanceof Map) {
            map = new HashMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                // Map keys must be Strings, or IllegalArgumentException is thrown.
                checkArgument(entry.getKey() instanceof String);
                map.put((String) entry.getKey(), wrapValue(entry.getValue()));
            }
            return new MapExpr(map);
        } else if (obj instanceof Bundle) {
            map = new HashMap();
            Bundle bundle = (Bundle) obj;
            for (String key : bundle.keySet()) {
                map.put(key, wrapValue(bundle.get(key)));
            }
            return new MapExpr(map);
        } else {
            str = String.valueOf(obj.getClass());
            throw new UnsupportedOperationException(new StringBuilder(str.length() + 20).append("Type not supported: ").append(str).toString());
        }
    }

    public static void assertNotMainThread(String message) {
        // Throws with the caller's message when called on the main thread; the opposite of
        // assertMainThreadWith.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static boolean isHoneycombOrLater() {
        // True when the device's API level is Honeycomb or later.
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * 将一个 Expression 对象转换为整数值（double 表示）的方法。它首先调用 toNumber
     * 静态方法来将输入转换为 double 类型的值。然后，根据转换的结果，它返回相应的整数。
     */
    public static double toInteger(Expression<?> value) {
        // 调用 toNumber 方法将 value 转换为数字，并将结果存储在 numberEquivalent 变量中
        double numberEquivalent = toNumber(value);
        // Truncates toward zero: 2.7 gives 2.0, -2.7 gives -2.0, and "12.9" gives 12.0. NaN
        // becomes 0, while zeros and infinities pass through unchanged.
        if (Double.isNaN(numberEquivalent)) {
            // 如果 numberEquivalent 是 NaN（不是一个数字），则将返回值设置为 0
            return 0.0;
        }
        if (numberEquivalent == 0.0 || numberEquivalent == -0.0 || Double.isInfinite(numberEquivalent)) {
            // 如果 numberEquivalent 是 0、-0 或者无穷大，则返回 numberEquivalent 本身
            return numberEquivalent;
        }
        // 根据 numberEquivalent 的符号和绝对值，计算相应的整数值
        return Math.signum(numberEquivalent) * Math.floor(Math.abs(numberEquivalent));
    }

    // 为 null 时抛出空指针异常
    public static <T> T requireNonNullRef(T t) {
        // Returns the argument, so the check can be used inline in an expression.
        if (t == null) {
            throw new NullPointerException("null reference");
        }
        return t;
    }

    /**
     * 用于确保给定的字符串不为空或空字符串。
     */
    public static String requireNonEmptyString(String str) {
        // TextUtils.isEmpty 方法来检查给定的字符串 str 是否为空或空字符串。
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        throw new IllegalArgumentException("Given String is empty or null");
    }

    public static boolean isIceCreamSandwichOrLater() {
        // True when the device's API level is Ice Cream Sandwich or later.
        return isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isLollipopOrLater() {
        // True when the device's API level is Lollipop or later.
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * 这是一个用于将十六进制字符串转换为字节数组的方法
     */
    public static byte[] hexToBytes(String hex) {
        // Accepts upper and lower case digits: "0aFF" gives the bytes 10 and -1, and "" gives an
        // empty array.
        int len = hex.length();

        // 检查长度是否为偶数
        if (len % 2 != 0) {
            throw new IllegalArgumentException("purported base16 string has odd number of characters");
        }

        byte[] bytes = new byte[len / 2];
        // 将每两个字符转换为一个字节
        for (int i = 0; i < len; i += 2) {
            int b1 = Character.digit(hex.charAt(i), 16);
            int b2 = Character.digit(hex.charAt(i + 1), 16);

            // 检查字符是否合法
            if (b1 == -1 || b2 == -1) {
                throw new IllegalArgumentException("purported base16 string has illegal char");
            }
            // The first character is the high four bits and the second the low four, so "7f" gives
            // 7 * 16 + 15 = 127.
            bytes[i / 2] = (byte) ((b1 << 4) + b2);
        }
        return bytes;
    }

    /**
     * Sorts values into the five groups used by the equality helpers: lists, maps, functions and
     * any other expression all count as "Object".
     */
    public static String typeName(Expression<?> value) {
        if (value == SpecialValue.UNDEFINED) {
            return "Undefined";
        }
        if (value == SpecialValue.NULL) {
            return "Null";
        }
        if (value instanceof BooleanExpr) {
            return "Boolean";
        }
        if (value instanceof NumberExpr) {
            return "Number";
        }
        if (value instanceof StringExpr) {
            return "String";
        }
        return "Object";
    }

    public static void checkArgument(boolean condition) {
        // Throws IllegalArgumentException with no message when the condition is false.
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWith(boolean condition, Object errorMessage) {
        // Throws IllegalArgumentException with the message's String.valueOf form when the
        // condition is false.
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static boolean isIllegalType(Expression<?> expr) {
        // Statements and special markers other than UNDEFINED and NULL, such as RETURN and BREAK,
        // are not values; the coercion and comparison helpers reject them.
        return expr instanceof StatementExpr || (expr instanceof SpecialValue && !(expr == SpecialValue.UNDEFINED || expr == SpecialValue.NULL));
    }

    public static void failWith(String message) throws RuleParseException {
        // Always throws after logging, so callers' statements after this call are never reached.
        Logger.log(message);
        throw new RuleParseException(message);
    }


    public static String toSnakeCase(String str) {
        // The first character is lowercased without an underscore, and every later capital gets
        // one: "fooBarBaz" gives "foo_bar_baz" and "URLValue" gives "u_r_l_value".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char lowerCase;
            char ch = str.charAt(i);
            if (i != 0) {
                if (Character.isUpperCase(ch)) {
                    stringBuffer.append('_');
                    lowerCase = Character.toLowerCase(ch);
                } else {
                    lowerCase = ch;
                }
            } else {
                lowerCase = Character.toLowerCase(ch);
            }
            stringBuffer.append(lowerCase);
        }
        return stringBuffer.toString();
    }

    public static boolean isPrimitive(Expression<?> value) {
        // Primitives are booleans, numbers, strings, NULL and UNDEFINED; evaluateValue returns
        // them without running anything.
        return value instanceof BooleanExpr || value instanceof NumberExpr || value instanceof StringExpr || value == SpecialValue.NULL || value == SpecialValue.UNDEFINED;
    }
}

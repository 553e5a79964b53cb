/*
 * Checks JSONUtils helpers on fastjson2 objects and arrays. The search helpers match by value
 * across types and return the stored row itself. Copying is deep: nested containers are new
 * objects, null-valued keys survive, and copyOf turns empty strings into null. date2Str rewrites
 * date values in place. Further tests cover blank checks, duplicate detection on chosen keys,
 * loose comparison, and merging child rows under their parents by id.
 */
package cn.net.ixrenex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONUtilsTest {

    @Test
    void searchesArraysByValue() {
        JSONArray rows = JSONArray.parseArray("[{\"id\":1,\"name\":\"a\"},{\"other\":3},{\"id\":\"5\",\"name\":\"b\"}]");
        // The string "5" matches the int 5, and the row without "id" is skipped; the match is the
        // stored object, not a copy.
        assertSame(rows.getJSONObject(2), JSONUtils.arraySearch(rows, "id", 5));
        assertNull(JSONUtils.arraySearch(rows, "id", 9));
        // valueSearch returns the "name" of the matching row, or null when no row matches.
        assertEquals("b", JSONUtils.valueSearch(rows, "id", 5, "name"));
        assertNull(JSONUtils.valueSearch(rows, "id", 9, "name"));
    }

    @Test
    void copiesDeeply() {
        JSONObject source = JSONObject.of("child", JSONObject.of("n", 1));
        source.put("empty", null);
        JSONObject copy = JSONUtils.copy(source);
        assertEquals(source, copy);
        assertTrue(copy.containsKey("empty"));
        // The nested object is copied rather than shared.
        assertNotSame(source.get("child"), copy.get("child"));

        Map<String, Object> row = new HashMap<>();
        row.put("name", "");
        row.put("tags", JSONArray.of("x"));
        row.put("gone", null);
        List<Object> list = new ArrayList<>(List.of(row));
        JSONObject copied = JSONUtils.copyOf(list).getJSONObject(0);
        assertTrue(copied.containsKey("name") && copied.containsKey("gone"));
        // copyOf turns the empty string into null but keeps the key; "gone" keeps its null value.
        assertNull(copied.get("name"));
        // The nested array is an equal but separate copy.
        assertNotSame(row.get("tags"), copied.get("tags"));
        assertEquals(JSONArray.of("x"), copied.get("tags"));
    }

    @Test
    void formatsDates() {
        LocalDateTime time = LocalDateTime.of(2020, 1, 2, 3, 4, 5, 123456000);
        JSONArray rows = JSONArray.of(JSONObject.of("at", time, "ts", Timestamp.valueOf(time), "n", 1));
        // date2Str changes the rows in place. A LocalDateTime is formatted to whole seconds, a
        // Timestamp keeps its fraction ".123456", and the number is left as it is.
        JSONUtils.date2Str(rows);
        assertEquals(JSONObject.of("at", "2020-01-02 03:04:05", "ts", "2020-01-02 03:04:05.123456", "n", 1),
                rows.getJSONObject(0));
    }

    @Test
    void checksBlanksDuplicatesAndEquality() {
        JSONObject json = JSONObject.of("s", "  ", "list", new JSONArray(), "obj", new JSONObject(), "n", 0);
        // A missing key counts as blank, as do a whitespace-only string and an empty array; an
        // empty object and the number 0 do not.
        assertTrue(JSONUtils.isBlank(json, "missing"));
        assertTrue(JSONUtils.isBlank(json, "s"));
        assertTrue(JSONUtils.isBlank(json, "list"));
        assertFalse(JSONUtils.isBlank(json, "obj"));
        assertFalse(JSONUtils.isBlank(json, "n"));

        JSONArray rows = JSONArray.parseArray("[{\"a\":1,\"b\":2},{\"a\":1,\"b\":3},{\"a\":1,\"b\":2}]");
        // Rows 0 and 2 share a=1, b=2, so the later row is returned as the duplicate.
        assertSame(rows.getJSONObject(2), JSONUtils.duplicateItem(rows, List.of("a", "b")));
        assertNull(JSONUtils.duplicateItem(JSONArray.parseArray("[{\"a\":1},{\"a\":2}]"), List.of("a")));

        // Values are trimmed and compared without case, so " X " equals "x". Keys that only the
        // second object has are ignored, and the empty "b" matches the second object's missing
        // "b".
        assertTrue(JSONUtils.compare(JSONObject.of("a", " X ", "b", ""), JSONObject.of("a", "x", "extra", 1)));
        assertFalse(JSONUtils.compare(JSONObject.of("a", "x"), JSONObject.of("a", "y")));
        // An empty value does not match a non-empty one.
        assertFalse(JSONUtils.compare(JSONObject.of("a", ""), JSONObject.of("a", "y")));
    }

    @Test
    void mergesChildrenIntoParents() {
        JSONArray parents = JSONArray.parseArray("[{\"id\":\"1\"},{\"id\":\"2\"}]");
        JSONArray children = JSONArray.parseArray("[{\"id\":\"c1\",\"pid\":\"2\"},{\"id\":\"c2\",\"pid\":\"2\"},{\"id\":\"c3\",\"pid\":\"9\"}]");
        // Each child goes under the parent whose id equals its "pid", in input order. c3's parent
        // "9" does not exist, so c3 is not placed anywhere.
        JSONUtils.mergeChildren(parents, children, "pid");
        // A parent with no children gets no "children" key at all.
        assertFalse(parents.getJSONObject(0).containsKey("children"));
        assertEquals(List.of("c1", "c2"), parents.getJSONObject(1).getJSONArray("children").stream()
                .map(child -> ((JSONObject) child).getString("id")).toList());
    }
}

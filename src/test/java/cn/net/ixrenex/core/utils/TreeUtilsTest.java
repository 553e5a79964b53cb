/*
 * Checks that commonTree nests flat rows by parentId. Rows with parentId "0" or no parentId become
 * roots, and rows whose parent is absent are left out of the tree.
 */
package cn.net.ixrenex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson2.JSONArray;

import org.junit.jupiter.api.Test;

class TreeUtilsTest {

    @Test
    void buildsNestedTreeFromFlatRows() {
        // Row 4 has no parentId and becomes a root; row 5 points to the absent "9" and does not
        // appear in the result.
        JSONArray rows = JSONArray.parseArray("[{\"id\":\"1\",\"parentId\":\"0\"},{\"id\":\"2\",\"parentId\":\"1\"},"
                + "{\"id\":\"3\",\"parentId\":\"2\"},{\"id\":\"4\"},{\"id\":\"5\",\"parentId\":\"9\"}]");
        JSONArray tree = TreeUtils.commonTree(rows);
        assertEquals(JSONArray.parseArray("[{\"id\":\"1\",\"parentId\":\"0\",\"children\":[{\"id\":\"2\",\"parentId\":\"1\","
                + "\"children\":[{\"id\":\"3\",\"parentId\":\"2\"}]}]},{\"id\":\"4\"}]"), tree);
    }
}

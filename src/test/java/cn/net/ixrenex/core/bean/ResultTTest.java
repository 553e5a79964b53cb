/*
 * Checks the two ResultT factories. success keeps a JSON object or array and reports "success",
 * msg replaces the message in a chain, and each typed accessor throws when the result holds the
 * other payload kind. A null payload reads back as an empty container, and fail carries code 0
 * with the given message.
 */
package cn.net.ixrenex.core.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

class ResultTTest {

    @Test
    void successAndFailCarryTheirPayloads() {
        ResultT ok = ResultT.success(JSONObject.of("id", 1));
        assertTrue(ok.isSuccess());
        assertEquals("success", ok.getMsg());
        assertEquals(1, ok.JSONObjectData().getIntValue("id"));
        assertThrows(RuntimeException.class, ok::JSONArrayData);

        ResultT list = ResultT.success(JSONArray.of(1, 2)).msg("done");
        assertEquals("done", list.getMsg());
        assertEquals(2, list.JSONArrayData().size());
        assertThrows(RuntimeException.class, list::JSONObjectData);

        // The cast picks the overload, because a bare null would fit both the JSONObject and the
        // JSONArray versions.
        assertTrue(ResultT.success((JSONObject) null).JSONObjectData().isEmpty());
        assertTrue(ResultT.success((JSONArray) null).JSONArrayData().isEmpty());

        ResultT fail = ResultT.fail("bad");
        assertFalse(fail.isSuccess());
        assertEquals(0, fail.getCode());
        assertEquals("bad", fail.getMsg());
    }
}

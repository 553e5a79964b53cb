/*
 * Checks UserThreadLocalUtils, which keeps the current user's JSON, client IP and token per
 * thread. put stores the user object, and the getters read its fields. setDefaultInfo overwrites
 * the username and org code, or creates a new object with only those two fields when none is
 * stored. Another thread sees none of this state, and clear empties all of it. checkPassword
 * verifies a plain password against the stored user's hashed "password" and returns false when no
 * user is stored.
 */
package cn.net.ixrenex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UserThreadLocalUtilsTest {

    @AfterEach
    void clear() {
        // Clears after every test so state stored on the test thread does not carry over into the
        // next test.
        UserThreadLocalUtils.clear();
    }

    @Test
    void keepsUserPerThreadUntilCleared() throws Exception {
        // With no user stored, the department list is empty rather than null.
        assertTrue(UserThreadLocalUtils.getDeptList().isEmpty());
        UserThreadLocalUtils.put(JSONObject.of("userId", "u1", "username", "zhang", "fullname", "Zhang San",
                "orgName", "HQ", "email", "z@example.com", "phone", "123", "deptList", JSONArray.of("d1")));
        UserThreadLocalUtils.setClientIp("10.0.0.8");
        UserThreadLocalUtils.setToken("tok");
        UserThreadLocalUtils.setDefaultInfo("org1", "li");

        assertEquals("u1", UserThreadLocalUtils.getUserId());
        // setDefaultInfo ran after put, so its "li" replaces the stored "zhang".
        assertEquals("li", UserThreadLocalUtils.getUserName());
        assertEquals("org1", UserThreadLocalUtils.getOrgCode());
        // The real name is read from the "fullname" field.
        assertEquals("Zhang San", UserThreadLocalUtils.getRealName());
        assertEquals("HQ", UserThreadLocalUtils.getOrgName());
        assertEquals("z@example.com", UserThreadLocalUtils.getEmail());
        assertEquals("123", UserThreadLocalUtils.getPhone());
        assertEquals(JSONArray.of("d1"), UserThreadLocalUtils.getDeptList());
        assertEquals("10.0.0.8", UserThreadLocalUtils.getClientIp());
        assertEquals("tok", UserThreadLocalUtils.getToken());

        // The async task runs on another thread, which sees no stored user.
        assertNull(CompletableFuture.supplyAsync(UserThreadLocalUtils::getUserId).get());

        UserThreadLocalUtils.clear();
        assertNull(UserThreadLocalUtils.get());
        assertNull(UserThreadLocalUtils.getClientIp());
        // clear also resets the client IP and token.
        assertNull(UserThreadLocalUtils.getToken());

        UserThreadLocalUtils.setDefaultInfo("org2", "wang");
        // With nothing stored, setDefaultInfo creates an object holding only username and orgCode.
        assertEquals(JSONObject.of("username", "wang", "orgCode", "org2"), UserThreadLocalUtils.get());
    }

    @Test
    void checksPasswordOfLoggedInUser() {
        // With no user stored, the check fails.
        assertFalse(UserThreadLocalUtils.checkPassword("pw1"));
        UserThreadLocalUtils.put(JSONObject.of("userId", "u1", "username", "zhang", "password", PasswordUtils.hashpw("pw1")));
        assertTrue(UserThreadLocalUtils.checkPassword("pw1"));
        assertFalse(UserThreadLocalUtils.checkPassword("pw2"));
    }
}

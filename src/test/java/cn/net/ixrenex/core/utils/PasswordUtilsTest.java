/*
 * Checks PasswordUtils policy validation, strength rating and hashing. validate returns a JSON
 * object with "code" 1 on success and no "msg". On failure it returns code 0 with a message that
 * states the whole policy, whichever rule was broken. Hashing is salted, so the same password
 * gives different hashes that both verify, and a malformed hash just fails the check.
 */
package cn.net.ixrenex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;

class PasswordUtilsTest {

    @Test
    void validatesAgainstPolicy() {
        JSONObject policy = JSONObject.of("pwlen", 8, "maxLength", 12, "minnum", 2, "minUpper", 1, "minSpecials", 1);
        JSONObject pass = PasswordUtils.validate(policy, "Abc1d2e!");
        assertEquals(1, pass.getIntValue("code"));
        assertFalse(pass.containsKey("msg"));

        // Every failure below gets this same message, which lists the full policy rather than the
        // rule that was broken.
        String message = "密码长度要求：8 ~ 12位\n密码中至少包含：2位数字、1位大写字母、1位特殊字符";
        // In order: too short, 13 characters (over 12), only one digit, no uppercase letter, no
        // special character.
        for (String bad : new String[]{"Ab1!", "Abc1d2e!xxxxx", "Abcd1ef!", "abc1d2e!", "Abc1d2ef"}) {
            JSONObject fail = PasswordUtils.validate(policy, bad);
            assertEquals(0, fail.getIntValue("code"), bad);
            assertEquals(message, fail.getString("msg"));
        }
        // With only pwlen set, the message names just the minimum length.
        assertEquals("密码长度不能小于6", PasswordUtils.validate(JSONObject.of("pwlen", 6), "abc").getString("msg"));
    }

    @Test
    void ratesStrength() {
        // All four kinds of character in 4 characters still rate 1, so length counts as well as
        // variety.
        assertEquals(1, PasswordUtils.passwordLevel("aB1!"));
        assertEquals(1, PasswordUtils.passwordLevel("abcdefgh"));
        assertEquals(2, PasswordUtils.passwordLevel("abc123"));
        assertEquals(2, PasswordUtils.passwordLevel("ABCDEFGHIJabcdefghij12"));
        // Adding a special character to the otherwise level-2 22-character password raises it to
        // 3.
        assertEquals(3, PasswordUtils.passwordLevel("ABCDEFGHIJabcdefghij1!"));
    }

    @Test
    void hashesAndChecks() {
        String hash = PasswordUtils.hashpw("secret");
        // Hashing the same password twice gives different strings, yet each one verifies.
        assertNotEquals(hash, PasswordUtils.hashpw("secret"));
        assertTrue(PasswordUtils.checkpw("secret", hash));
        assertFalse(PasswordUtils.checkpw("other", hash));
        // A string that is not a valid hash makes checkpw return false instead of throwing.
        assertFalse(PasswordUtils.checkpw("secret", "not-a-hash"));
    }
}

/*
 * Checks passwords against a policy, grades their strength, and hashes or verifies them with
 * BCrypt. validate reads the policy limits, builds a message describing all of them, then tests
 * length and each character class through check, which sums the lengths of all regex matches.
 * passwordLevel grades by length and character kinds on its own, and hashpw and checkpw wrap
 * jBCrypt.
 */
package cn.net.ixrenex.core.utils;

import com.alibaba.fastjson2.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mindrot.jbcrypt.BCrypt;

/**
 * 密码的一些相关处理
 */
public class PasswordUtils {

    /**
     * Each class ends in + so a run of matching characters is one match and check adds up run
     * lengths; the symbol class covers the ASCII punctuation characters only, so spaces and
     * non-ASCII symbols are not counted.
     */
    public static final String REG_NUMBER = "\\d+";
    public static final String REG_CHAR = "[A-Za-z]+";
    public static final String REG_UPPERCASE = "[A-Z]+";
    public static final String REG_LOWERCASE = "[a-z]+";
    public static final String REG_SYMBOL = "[~`!@#$%^&*()_\\-+=|<>,.?/:;'\\[\\]{}\"\\\\]+";

    /**
     * 密码强度验证
     *
     * @param passPolicy 密码策略
     * @param password 待验证的密码
     * @return code 1:满足条件 0:不满足条件
     *     msg: 不满足条件的提示消息
     */
    public static JSONObject validate(JSONObject passPolicy, String password) {
        // Keys absent from the policy read as 0 through getIntValue, and a limit of 0 or less
        // disables that rule.
        int minlen = passPolicy.getIntValue("pwlen");              // pwlen:X 指定口令的最小长度X
        int maxlen = passPolicy.getIntValue("maxLength");          // 口令最大长度
        int minnum = passPolicy.getIntValue("minnum");             // minnum:Y 要求口令至少包含Y位数字
        int minchar = passPolicy.getIntValue("minchar");           // minchar:Z 要求口令至少包含Z位字母
        int minLower = passPolicy.getIntValue("minLower");         // 至少包含几位小写字母
        int minUpper = passPolicy.getIntValue("minUpper");         // 至少包含几位大写字母
        int minSpecials = passPolicy.getIntValue("minSpecials");   // 至少包含几位特殊符号

        StringBuilder msgBuilder = new StringBuilder();
        if (maxlen > 0 && minlen > 0) {
            msgBuilder.append("密码长度要求：" + minlen + " ~ " + maxlen + "位");
        } else {
            if (minlen > 0) {
                msgBuilder.append("密码长度不能小于" + minlen);
            }
            if (maxlen > 0) {
                msgBuilder.append("密码长度不能大于" + maxlen);
            }
        }

        StringBuilder requirementBuilder = new StringBuilder();
        if (minnum > 0) {
            requirementBuilder.append("、" + minnum + "位数字");
        }
        if (minchar > 0) {
            requirementBuilder.append("、" + minchar + "位字母");
        }
        if (minLower > 0) {
            requirementBuilder.append("、" + minLower + "位小写字母");
        }
        if (minUpper > 0) {
            requirementBuilder.append("、" + minUpper + "位大写字母");
        }
        if (minSpecials > 0) {
            requirementBuilder.append("、" + minSpecials + "位特殊字符");
        }
        if(!requirementBuilder.isEmpty()){
            if(!msgBuilder.isEmpty()){
                msgBuilder.append("\n");
            }
            // The message describes the whole policy, not the rule that failed; e.g. pwlen 8,
            // maxLength 16, minnum 2 gives "密码长度要求：8 ~ 16位", a newline, then "密码中至少包含：2位数字", with
            // substring(1) dropping the leading 、.
            msgBuilder.append("密码中至少包含：").append(requirementBuilder.substring(1));
        }
        JSONObject rs = new JSONObject();
        rs.put("msg", msgBuilder.toString());
        // Tests run as length, digits, letters, lowercase, uppercase, symbols; the first failure
        // returns code 0 with the message, and only a full pass sets code 1 and removes msg.
        int length = password.length();
        if (minlen > 0 && length < minlen) {
            rs.put("code", 0);
            return rs;
        }
        if (maxlen > 0 && length > maxlen) {
            rs.put("code", 0);
            return rs;
        }
        if (!check(REG_NUMBER, password, minnum)) { // 包含的数字
            rs.put("code", 0);
            return rs;
        }
        if (!check(REG_CHAR, password, minchar)) { // 包含的字母
            rs.put("code", 0);
            return rs;
        }
        if (!check(REG_LOWERCASE, password, minLower)) { // 包含的小写字母
            rs.put("code", 0);
            return rs;
        }
        if (!check(REG_UPPERCASE, password, minUpper)) { // 包含的大写字母
            rs.put("code", 0);
            return rs;
        }
        if (!check(REG_SYMBOL, password, minSpecials)) { // 包含的特殊字符
            rs.put("code", 0);
            return rs;
        }
        rs.put("code", 1);
        rs.remove("msg");
        return rs;
    }

    /**
     * 正则验证
     *
     * @param reg        正则
     * @param password   密码
     * @param matchCount 要匹配的数量
     * @return 匹配结果
     */
    private static boolean check(String reg, String password, int matchCount) {
        // A limit of 0 or less passes without compiling the pattern. Otherwise match lengths are
        // summed, so "ab12c3" against \d+ finds "12" and "3" for a count of 3, meeting a limit of
        // 3 but not 4.
        if (matchCount <= 0) {
            return true;
        }
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(password);
        int count = 0;
        while (m.find()) {
            count += m.end() - m.start();
        }
        return count >= matchCount;
    }

    /**
     * 评估密码强度 返回 1-低 2-中 3-高
     */
    public static int passwordLevel(String password) {
        // The else-if chain lets each character set at most one flag; letters that are neither
        // upper nor lower case, such as CJK characters, set none because they are letters.
        boolean hasUppercase = false;
        boolean hasLowercase = false;
        boolean hasDigit = false;
        boolean hasSpecialChar = false;
        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) {
                hasUppercase = true;
            } else if (Character.isLowerCase(c)) {
                hasLowercase = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (!Character.isLetterOrDigit(c)) {
                hasSpecialChar = true;
            }
        }
        // Length picks the branch first: under 6 is always 1, 6 to 20 gives at most 2, and 3 needs
        // more than 20 characters of all four kinds. "abc123" is 2, while 25 characters of only
        // lowercase and digits fall through to 1.
        if (password.length() < 6) {
            return 1;  // 密码长度小于6
        } else if (password.length() <= 20) {
            if (hasLowercase && hasDigit) {
                return 2;  // 密码长度大于等于6且小于等于20，包含小写字母和数字
            } else if (hasLowercase && hasUppercase) {
                return 2;  // 密码长度大于等于6且小于等于20，包含小写字母和大写字母
            } else if (hasLowercase && hasSpecialChar) {
                return 2;  // 密码长度大于等于6且小于等于20，包含小写字母和特殊字符
            } else if (hasUppercase && hasDigit) {
                return 2;  // 密码长度大于等于6且小于等于20，包含大写字母和数字
            } else {
                return 1;
            }
        } else {
            // 密码长度大于20
            if (hasUppercase && hasLowercase && hasDigit && hasSpecialChar) {
                return 3; // 密码长度大于20，包含大写字母、小写字母、数字和特殊字符
            } else if (hasUppercase && hasLowercase && hasDigit) {
                return 2; // 密码长度大于20，包含大写字母、小写字母、数字
            } else if (hasUppercase && hasLowercase && hasSpecialChar) {
                return 2; // 密码长度大于20，包含大写字母、小写字母、特殊字符
            } else if (hasLowercase && hasDigit && hasSpecialChar) {
                return 2; // 密码长度大于20，包含小写字母、数字、特殊字符
            }
        }
        return 1;
    }

    /**
     * 加密
     */
    public static String hashpw(String password) {
        // gensalt() draws a fresh random salt at the library's default cost each call, so the same
        // password hashes to different strings and comparison has to go through checkpw rather
        // than string equality.
        return BCrypt.hashpw(password, BCrypt.gensalt());
    }

    /**
     * 验证密码
     */
    public static boolean checkpw(String password, String hashed) {
        try {
            // The catch covers every exception type, so any failure inside the library yields
            // false instead of reaching the caller.
            return BCrypt.checkpw(password, hashed);
        } catch (Exception e) {
            // 哈希格式无效时视为不匹配
        }
        return false;
    }

}

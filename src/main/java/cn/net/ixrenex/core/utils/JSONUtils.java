/*
 * Static helpers over fastjson2 JSONArray and JSONObject values used as loosely typed rows:
 * lookups by a key's value, copies made through JSON text, in-place conversion of dates to
 * strings, blank and duplicate checks, a lenient comparison, and attaching child rows to parents
 * by id. The methods share no state and do not call each other. The lookup and merge methods hand
 * back or attach the very objects held by the input arrays, while copy and copyOf build detached
 * structures.
 */
package cn.net.ixrenex.core.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * JSONObject对象的一些扩展操作
 */
public class JSONUtils {
    /**
     * 从数组里面找到相关的对象
     *
     * @param source 待找的json数组对象
     * @param key    待对比的key
     * @param value  待对比的值
     * @return Json 对象, 未找到返回 null
     */
    public static JSONObject arraySearch(JSONArray source, String key, Object value) {
        // Scans in order and stops at the first element whose key value matches by identity,
        // equals or equal toString text, so a number 5 matches a value of "5"; a missing or null
        // key never matches, and the element itself is returned, not a copy.
        int len = source.size();
        JSONObject target = null;
        for (int i = 0; i < len; i++) {
            JSONObject json = source.getJSONObject(i);
            Object obj = json.get(key);
            if (obj != null && (value == obj || value.equals(obj) || value.toString().equals(obj.toString()))) {
                target = json;
                break;
            }
        }
        return target;
    }

    /**
     * 从一个数组根据匹配
     * 然后取出其中另外一个key 对应的值
     *
     * @param source    json数组
     * @param sourceKey 待对比的key
     * @param value     待对比的值
     * @param targetKey 待返回的对象
     * @return 对象 , 未找到返回 null
     */
    public static Object valueSearch(JSONArray source, String sourceKey, Object value, String targetKey) {
        // Same matching as arraySearch minus the identity test; the first match's targetKey value
        // is returned, so null means either no match or a matched element without targetKey.
        int len = source.size();
        Object target = null;
        for (int i = 0; i < len; i++) {
            JSONObject json = source.getJSONObject(i);
            Object obj = json.get(sourceKey);
            if (obj != null && (value.equals(obj) || value.toString().equals(obj.toString()))) {
                target = json.get(targetKey);
                break;
            }
        }
        return target;
    }

    /**
     * 返回一个 json 数组的拷贝,空字符串转为 null
     */
    public static JSONArray copyOf(Collection collection) {
        // Round-trips through text: WriteMapNullValue keeps null-valued keys and EmptyStringAsNull
        // turns every "" back into null, so {"a":""} comes out as {"a":null} in a detached array.
        JSONArray array = JSONArray.copyOf(collection);
        String jsonStr = JSON.toJSONString(array, JSONWriter.Feature.WriteMapNullValue);
        return JSONArray.parseArray(jsonStr, JSONReader.Feature.EmptyStringAsNull);
    }

    /**
     * 返回一个json对象的拷贝
     */
    public static JSONObject copy(JSONObject source) {
        // WriteMapNullValue keeps keys whose value is null in the copy; unlike copyOf, empty
        // strings stay as they are.
        return JSON.parseObject(source.toJSONString(JSONWriter.Feature.WriteMapNullValue));
    }

    /**
     * 批量处理json数组中的日期
     *
     * @param array json数组
     */
    public static void date2Str(JSONArray array) {
        // Rewrites each element in place: LocalDateTime becomes text to the second, Timestamp text
        // with six fraction digits, and other types are left alone.
        DateTimeFormatter secondFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter microsecondFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");
        int l = array.size();
        for (int i = 0; i < l; i++) {
            JSONObject json = array.getJSONObject(i);
            Set<String> keys = json.keySet();
            for (String key : keys) {
                if (json.get(key) == null) {
                    continue;
                }
                if (json.get(key) instanceof LocalDateTime) {
                    LocalDateTime value = json.getObject(key, LocalDateTime.class);
                    // put only replaces the value of a key already present, so the keySet being
                    // iterated is not structurally changed.
                    json.put(key, secondFormatter.format(value));
                } else if (json.get(key) instanceof Timestamp) {
                    LocalDateTime value = json.getObject(key, Timestamp.class).toLocalDateTime();
                    json.put(key, microsecondFormatter.format(value));
                }
            }
        }
    }

    /**
     * 判断 JSONObject 中的某个key是否为空
     * 字符串为无空白字符串
     *
     * @param source json 对象
     * @param key    待判断的key
     * @return boolean
     */
    public static boolean isBlank(JSONObject source, String key) {
        // Missing key, null, empty JSONArray and whitespace-only string count as blank; any other
        // value, such as 0 or an empty JSONObject, does not.
        if (!source.containsKey(key)) {
            return true;
        }
        Object obj = source.get(key);
        if (obj == null) {
            return true;
        }
        if (obj instanceof JSONArray array) {
            return array.isEmpty();
        }
        if (obj instanceof String str) {
            return str.isBlank();
        }
        return false;
    }

    /**
     * 找出列表中有重复的项
     *
     * @param array json 数组
     * @param keys  重复检查的 keys
     * @return 第一个重复的值
     */
    public static JSONObject duplicateItem(JSONArray array, List<String> keys) {
        if (array == null || array.isEmpty()) {
            return null;
        }

        // Each item's values for the keys are joined with "-", e.g. keys [code, name] give
        // "A1-Foo", and a key the item lacks adds the text "null". The item returned is the second
        // occurrence of a joined string, not the first.
        Set<String> valueSet = new HashSet<>();
        // 遍历数组元素
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item == null) {
                continue;
            }
            // 取值比较
            StringBuilder value = new StringBuilder();
            keys.forEach(itemKey -> {
                if (!value.isEmpty()) {
                    value.append("-");
                }
                value.append(item.getString(itemKey));
            });
            if (!valueSet.add(value.toString())) {
                // 添加到 valueSet 重复，证明出现重复的值
                return item;
            }
        }
        return null;
    }

    /**
     * 比较两个JSONObject对象是否一致
     * null 与空白字符串视为相同
     *
     * @param json1 待比较的值
     * @param json2 待比较的值
     * @return 是否相等
     */
    public static boolean compare(JSONObject json1, JSONObject json2) {
        // Only json1's keys are visited, so keys found only in json2 are ignored. Values are
        // compared as trimmed text, null and blank count as equal, and non-blank text must match
        // ignoring case, so " ABC " equals "abc".
        Set<String> keys = json1.keySet();
        for (String key : keys) {
            String value1 = json1.getString(key);
            String value2 = json2.getString(key);

            if (value1 != null) {
                value1 = value1.trim();
            }
            if (value2 != null) {
                value2 = value2.trim();
            }
            if (value1 == null || value1.isBlank()) {
                if (value2 != null && !value2.isBlank()) {
                    return false;
                }
            } else {
                if (value2 == null || value2.isBlank()) {
                    return false;
                }
                if (!value1.equalsIgnoreCase(value2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 合并两个树
     * 将后一个树合并到前一个树中
     * 后面的元素作为前面元素的 children
     */
    public static void mergeChildren(JSONArray parentArray, JSONArray childrenArray,String parentField) {
        // Each child joins the first top-level parent whose "id" string equals the child's
        // parentField value, appended to an existing "children" array or a new one; a child with
        // no such parent is not attached anywhere.
        for (int i = 0; i < childrenArray.size(); i++) {
            JSONObject childrenItem = childrenArray.getJSONObject(i);
            String parentId = childrenItem.getString(parentField);
            for (int j = 0; j < parentArray.size(); j++) {
                JSONObject parent = parentArray.getJSONObject(j);
                if (!parentId.equals(parent.getString("id"))) {
                    continue;
                }
                if (parent.containsKey("children")) {
                    parent.getJSONArray("children").add(childrenItem);
                } else {
                    JSONArray children = new JSONArray();
                    children.add(childrenItem);
                    parent.put("children", children);
                }
                break;
            }
        }
    }
}

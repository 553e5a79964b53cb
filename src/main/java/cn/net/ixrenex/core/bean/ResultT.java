/*
 * Uniform result envelope in which code 1 marks success and 0 marks failure, msg carries the text
 * and data holds a fastjson2 JSONObject or JSONArray. The static factories fill these fields,
 * msg() rewrites the text in place, and the typed accessors cast data back.
 */
package cn.net.ixrenex.core.bean;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class ResultT implements Serializable {
    @Getter
    private int code;
    @Getter
    private String msg;
    @Getter
    private Object data;

    /**
     * Overload resolution sends JSONObject arguments here rather than to the Lombok all-args
     * constructor, so a null object becomes an empty JSONObject.
     */
    private ResultT(int code, String msg, JSONObject data) {
        super();
        this.code = code;
        this.msg = msg;
        if (data == null) {
            data = new JSONObject();
        }
        this.data = data;
    }

    private ResultT(int code, String msg, JSONArray data) {
        super();
        this.code = code;
        this.msg = msg;
        if (data == null) {
            data = new JSONArray();
        }
        this.data = data;
    }

    /**
     * Throws whenever data is not a JSONObject, including when it is null after the no-args
     * constructor.
     */
    public JSONObject JSONObjectData() {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        throw new RuntimeException("返回数据为JSONArray类型");
    }

    public JSONArray JSONArrayData() {
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        throw new RuntimeException("返回数据为JSONObject类型");
    }

    /**
     * 成功
     */
    public static ResultT success(JSONObject data) {
        return new ResultT(1, "success", data);
    }

    /**
     * 成功
     */
    public static ResultT success(JSONArray data) {
        return new ResultT(1, "success", data);
    }

    /**
     * 成功
     */
    public static ResultT success() {
        return new ResultT(1, "success", new JSONObject());
    }

    /**
     * 失败
     * @param msg  自定义提示文字
     */
    public static ResultT fail(String msg) {
        return new ResultT(0, msg, new JSONObject());
    }

    /**
     * 设置自定义提示文字
     */
    public ResultT msg(String msg) {
        // Changes this instance and returns it, so calls can be chained, e.g.
        // ResultT.fail("x").msg("y").
        this.msg = msg;
        return this;
    }

    /**
     * Only code 1 counts, so results from fail() and any other code report false.
     */
    public boolean isSuccess(){
        return code == 1;
    }
}

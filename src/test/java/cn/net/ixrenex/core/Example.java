/*
 * Starts a Spring context by scanning the library's package, then calls several utilities in turn:
 * a bean lookup through the static factory, a tree built from flat rows and wrapped in a result,
 * policy checks, a strength rating and a hash round-trip for a password, and a PNG barcode
 * returned as Base64. Every call runs inside the try-with-resources block, so the bean lookup
 * happens while the context is open, and the context is closed when the block exits.
 */
package cn.net.ixrenex.core;

import cn.net.ixrenex.core.bean.ResultT;
import cn.net.ixrenex.core.factory.SpringBeanFactory;
import cn.net.ixrenex.core.utils.BarCodeUtils;
import cn.net.ixrenex.core.utils.PasswordUtils;
import cn.net.ixrenex.core.utils.TreeUtils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例：像调用方的应用一样启动 Spring，再调用几个工具
 */
public class Example {
    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("cn.net.ixrenex.core")) {
            System.out.println("bean: " + SpringBeanFactory.getBeanByName(SpringBeanFactory.class, "springBeanFactory"));

            // Row "1" has parentId "0" and becomes the root; rows "2" and "3" point to it and end
            // up in its children.
            JSONArray rows = JSONArray.parseArray("[{\"id\":\"1\",\"parentId\":\"0\",\"name\":\"总部\"},"
                    + "{\"id\":\"2\",\"parentId\":\"1\",\"name\":\"研发部\"},{\"id\":\"3\",\"parentId\":\"1\",\"name\":\"财务部\"}]");
            ResultT result = ResultT.success(TreeUtils.commonTree(rows));
            System.out.println("tree: " + result.isSuccess() + " " + result.JSONArrayData());

            JSONObject policy = JSONObject.of("pwlen", 8, "minnum", 1, "minUpper", 1);
            // "Secret12" has 8 characters, 2 digits and 1 uppercase letter, so it meets pwlen 8,
            // minnum 1 and minUpper 1.
            System.out.println("password Secret12: " + PasswordUtils.validate(policy, "Secret12")
                    + ", level " + PasswordUtils.passwordLevel("Secret12"));
            // "secret" has only 6 characters and no digit or uppercase letter, so validation
            // fails.
            System.out.println("password secret: " + PasswordUtils.validate(policy, "secret"));
            String hash = PasswordUtils.hashpw("Secret12");
            System.out.println("hash matches: " + PasswordUtils.checkpw("Secret12", hash));

            String barcode = BarCodeUtils.generate("ORDER-2024-001", 300, 80);
            // substring(0, 40) needs the Base64 text to be at least 40 characters long.
            System.out.println("barcode png (base64): " + barcode.substring(0, 40) + "... " + barcode.length() + " chars");
        }
    }
}

/*
 * Reads resources from the class path through Spring's ClassPathResource and turns each checked
 * IOException into a RuntimeException, so callers need no try blocks.
 */
package cn.net.ixrenex.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.ClassPathResource;

public class ClassFileReader {
    /**
     * 返回来源文件的 classPath 文件输入流
     * @param filePath 文件classPath地址
     * @return classPath 文件输入流
     */
    public static InputStream readInputStream(String filePath){
        try {
            ClassPathResource resource = new ClassPathResource(filePath);
            // The caller owns the returned stream and must close it.
            return resource.getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 返回来源文件的字节
     * @param filePath 文件classPath地址
     * @return 文件字节
     */
    public static byte[] readBytes(String filePath){
        try {
            ClassPathResource resource = new ClassPathResource(filePath);
            return resource.getContentAsByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 返回来源文件的 file
     */
    public static File readFile(String filePath){
        try {
            ClassPathResource resource = new ClassPathResource(filePath);
            // getFile only works when the resource sits as a plain file on disk; for a resource
            // packed inside a jar it fails, and the error is rethrown unchecked.
            return resource.getFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 获取文件的 classPath 路径
     */
    public static String fullPath(String filePath){
        ClassPathResource resource = new ClassPathResource(filePath);
        // Returns the class-path path string with any leading slash stripped, not an absolute
        // file-system location.
        return resource.getPath();
    }
}

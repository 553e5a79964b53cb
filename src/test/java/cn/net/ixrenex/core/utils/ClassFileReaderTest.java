/*
 * Reads the test resource sample.txt, which holds "hello classpath\n", through every reader entry
 * point. A leading slash is accepted and stripped, and a missing resource throws.
 */
package cn.net.ixrenex.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ClassFileReaderTest {

    @Test
    void readsClasspathFiles() throws Exception {
        byte[] expected = "hello classpath\n".getBytes(StandardCharsets.UTF_8);
        try (InputStream in = ClassFileReader.readInputStream("sample.txt")) {
            assertArrayEquals(expected, in.readAllBytes());
        }
        assertArrayEquals(expected, ClassFileReader.readBytes("/sample.txt"));
        assertArrayEquals(expected, Files.readAllBytes(ClassFileReader.readFile("sample.txt").toPath()));
        // fullPath drops the leading slash from "/sample.txt".
        assertEquals("sample.txt", ClassFileReader.fullPath("/sample.txt"));
        // A missing resource surfaces as a RuntimeException rather than a null or empty result.
        assertThrows(RuntimeException.class, () -> ClassFileReader.readBytes("missing.txt"));
    }
}

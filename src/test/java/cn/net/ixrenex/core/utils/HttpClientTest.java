/*
 * Drives HttpClient against a local MockWebServer. Each test gets a fresh server, and the client's
 * base URL points at the server's "/api/" path. Each test queues a response with reply before
 * making a call, because the server answers in queue order, and then reads the recorded requests
 * with takeRequest in arrival order to check the method, path, headers and body. The tests cover
 * the REST verbs with map bodies serialized as JSON, raw JSON posts, multipart file upload, HTML
 * fetch and byte download. They also check that error statuses throw with the status code in the
 * message and that an unsupported return type is rejected.
 */
package cn.net.ixrenex.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpClientTest {
    private MockWebServer server;
    private HttpClient client;

    @BeforeEach
    void start() throws IOException {
        server = new MockWebServer();
        server.start();
        // Trailing slash on the base path; both "/users" and "users" later resolve to
        // "/api/users".
        client = HttpClientFactory.create(server.url("/api/").toString());
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    private void reply(int code, String body) {
        // Queues one response; the server hands out queued responses first in, first out.
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    private void assertRequest(String method, String path, String body) throws InterruptedException {
        // takeRequest blocks until a request has arrived and returns requests in the order they
        // came in.
        RecordedRequest request = server.takeRequest();
        assertEquals(method, request.getMethod());
        assertEquals(path, request.getPath());
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    void sendsRestCallsAndParsesResults() throws Exception {
        reply(200, "{\"id\":1}");
        JSONObject user = client.get("/users", Map.of("q", "a b"), Map.of("X-Token", "t1"), JSONObject.class);
        assertEquals(1, user.getIntValue("id"));
        RecordedRequest get = server.takeRequest();
        // The query map is appended as a query string, with the space in "a b" encoded as %20.
        assertEquals("/api/users?q=a%20b", get.getPath());
        assertEquals("t1", get.getHeader("X-Token"));

        reply(200, "[1,2]");
        // A map body is sent as a JSON object.
        assertEquals(JSONArray.of(1, 2), client.post("users", Map.of("name", "zhang"), JSONArray.class));
        assertRequest("POST", "/api/users", "{\"name\":\"zhang\"}");

        reply(200, "ok");
        assertEquals("ok", client.put("users/1", String.class));
        // With no body given, PUT sends an empty JSON object "{}".
        assertRequest("PUT", "/api/users/1", "{}");

        reply(200, "ok");
        // DELETE also carries its map as a JSON body.
        assertEquals("ok", client.delete("users/1", Map.of("force", true), String.class));
        assertRequest("DELETE", "/api/users/1", "{\"force\":true}");

        reply(200, "{\"ok\":true}");
        assertTrue(client.postJson("json", JSONObject.of("a", 1), JSONObject.class).getBooleanValue("ok"));
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"a\":1}", json.getBody().readUtf8());
        // postJson labels its body as UTF-8 JSON.
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));

        reply(200, "[]");
        assertTrue(client.postJson("json", JSONArray.of(1), Map.of("X-Token", "t2"), JSONArray.class).isEmpty());
        RecordedRequest array = server.takeRequest();
        assertEquals("[1]", array.getBody().readUtf8());
        assertEquals("t2", array.getHeader("X-Token"));
    }

    @Test
    void failsOnErrorStatusAndUnsupportedReturnType() {
        reply(500, "boom");
        RuntimeException error = assertThrows(RuntimeException.class, () -> client.get("x", String.class));
        // A 500 response throws, and the message includes both the status and the response body.
        assertTrue(error.getMessage().contains("500") && error.getMessage().contains("boom"));

        reply(200, "1");
        // Integer is not a supported return type, so the call throws even on a 200 reply.
        assertThrows(RuntimeException.class, () -> client.get("x", Integer.class));
    }

    @Test
    void postsFileAsMultipart(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("a.txt"), "file body").toFile();
        reply(200, "{\"saved\":true}");
        assertTrue(client.postFile("upload", file, Map.of("owner", "u1"), JSONObject.class).getBooleanValue("saved"));

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // Each extra map entry becomes its own form field next to the file part.
        assertTrue(body.contains("name=\"owner\"") && body.contains("u1"));
        // The file part is named "file" and keeps the file's own name as its filename.
        assertTrue(body.contains("name=\"file\"; filename=\"a.txt\"") && body.contains("file body"));
    }

    @Test
    void fetchesHtmlAndDownloads() throws Exception {
        String page = server.url("/page").toString();
        reply(200, "<html>hi</html>");
        // A client made without a base URL is given the full page URL.
        assertEquals("<html>hi</html>", HttpClientFactory.create().getHtml(page));
        reply(404, "gone");
        // A 404 on an HTML fetch throws with the status in the message.
        assertTrue(assertThrows(RuntimeException.class, () -> client.getHtml(page)).getMessage().contains("404"));

        reply(200, "bytes");
        assertArrayEquals("bytes".getBytes(StandardCharsets.UTF_8), client.getDownLoad("file.bin"));
        reply(500, "");
        // Unlike the other calls, a failed download throws a checked IOException carrying the
        // status.
        assertTrue(assertThrows(IOException.class, () -> client.getDownLoad("file.bin")).getMessage().contains("500"));
        // Skips the two page requests so that the next takeRequest returns the first download.
        server.takeRequest();
        server.takeRequest();
        assertEquals("/api/file.bin", server.takeRequest().getPath());
    }
}

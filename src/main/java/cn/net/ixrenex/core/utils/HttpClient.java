/*
 * Synchronous HTTP helper built on one OkHttpClient per instance, with a 30 second connect timeout
 * and 300 second read and write timeouts. The get, post, put and delete overloads fill in empty
 * parameter and header maps and pass the call to request, while postJson and postFile build their
 * own bodies. Each of these resolves the address through url() and ends in dealResponse, which
 * runs the call and turns the body into a JSONObject, JSONArray or String. A non-2xx status or an
 * I/O failure surfaces as a RuntimeException.
 */
package cn.net.ixrenex.core.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.springframework.http.HttpMethod;

public class HttpClient {
    /**
     * Built once per instance and reused for every call, so its connection pool and timeouts are
     * shared by all requests of this client.
     */
    private final OkHttpClient webClient;
    /**
     * Optional prefix that url() joins to every uri; when it is null, each uri must already be a
     * full address, and getHtml ignores it entirely.
     */
    private final String baseUrl;

    /**
     * Protected, so instances come from HttpClientFactory or from subclasses; both constructors
     * configure identical timeouts.
     */
    protected HttpClient(@NotNull String baseUrl) {
        this.baseUrl = baseUrl;
        this.webClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // 连接超时
                .readTimeout(300, TimeUnit.SECONDS)    // 读取超时
                .writeTimeout(300, TimeUnit.SECONDS)   // 写入超时
                .build();
    }

    protected HttpClient() {
        this.baseUrl = null;
        this.webClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // 连接超时
                .readTimeout(300, TimeUnit.SECONDS)    // 读取超时
                .writeTimeout(300, TimeUnit.SECONDS)   // 写入超时
                .build();
    }

    /**
     * Convenience overloads like this one pass fresh empty maps because request and the other
     * builders call isEmpty on them, which would fail on null.
     */
    public <T> T get(String uri, Class<T> returnType) {
        return get(uri, new HashMap<>(), new HashMap<>(), returnType);
    }

    public <T> T get(String uri, @NotNull Map<String, Object> param, Class<T> returnType) {
        return get(uri, param, new HashMap<>(), returnType);
    }

    public <T> T get(String uri, @NotNull Map<String, Object> param, @NotNull Map<String, String> header, Class<T> returnType) {
        return request(uri, param, header, returnType, HttpMethod.GET);
    }

    public <T> T post(String uri, @NotNull Map<String, Object> param, Class<T> returnType) {
        return post(uri, param, new HashMap<>(), returnType);
    }

    public <T> T post(String uri, @NotNull Map<String, Object> param, @NotNull Map<String, String> header, Class<T> returnType) {
        return request(uri, param, header, returnType, HttpMethod.POST);
    }

    public <T> T postJson(String uri, @NotNull JSONObject param, Class<T> returnType) {
        return postJson(uri, param, new HashMap<>(), returnType);
    }
    public <T> T postJson(String uri, @NotNull JSONArray param, Class<T> returnType) {
        return postJson(uri, param, new HashMap<>(), returnType);
    }

    public <T> T postJson(String uri, @NotNull JSONObject param, @NotNull Map<String, String> header, Class<T> returnType) {
        return postJsonCommon(uri, param, header, returnType);
    }
    public <T> T postJson(String uri, @NotNull JSONArray param, @NotNull Map<String, String> header, Class<T> returnType) {
        return postJsonCommon(uri, param, header, returnType);
    }
    /**
     * Serialises the JSONObject or JSONArray with toJSONString as a UTF-8 JSON body and always
     * sends it with POST; any other param type is rejected before a request is made.
     */
    private <T> T postJsonCommon(String uri,Object param, @NotNull Map<String, String> header, Class<T> returnType) {
        Request.Builder requestBuilder = new Request.Builder();
        String url = url(uri);
        requestBuilder.url(url);
        // 创建 RequestBody
        RequestBody body;
        if (param instanceof JSONObject json) {
            body = RequestBody.create(json.toJSONString(), MediaType.get("application/json; charset=utf-8"));
        }else if (param instanceof JSONArray jsonArray) {
            body = RequestBody.create(jsonArray.toJSONString(), MediaType.get("application/json; charset=utf-8"));
        }else {
            throw new RuntimeException("请求参数必须为com.alibaba.fastjson2.JSONObject或com.alibaba.fastjson2.JSONArray格式");
        }

        requestBuilder.post(body);
        if (!header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return dealResponse(requestBuilder, returnType);
    }

    public <T> T delete(String uri, Class<T> returnType) {
        return request(uri, new HashMap<>(), new HashMap<>(), returnType, HttpMethod.DELETE);
    }

    public <T> T delete(String uri, @NotNull Map<String, Object> param, Class<T> returnType) {
        return request(uri, param, new HashMap<>(), returnType, HttpMethod.DELETE);
    }

    public <T> T delete(String uri, @NotNull Map<String, Object> param, @NotNull Map<String, String> header, Class<T> returnType) {
        return request(uri, param, header, returnType, HttpMethod.DELETE);
    }

    public <T> T put(String uri, Class<T> returnType) {
        return request(uri, new HashMap<>(), new HashMap<>(), returnType, HttpMethod.PUT);
    }

    public <T> T put(String uri, @NotNull Map<String, Object> param, Class<T> returnType) {
        return request(uri, param, new HashMap<>(), returnType, HttpMethod.PUT);
    }

    public <T> T put(String uri, @NotNull Map<String, Object> param, @NotNull Map<String, String> header, Class<T> returnType) {
        return request(uri, param, header, returnType, HttpMethod.PUT);
    }

    private String url(String uri) {
        String url;
        if (this.baseUrl == null || this.baseUrl.isBlank()) {
            url = uri;
        } else {
            if (uri == null || uri.isBlank()) {
                url = this.baseUrl;
            } else {
                if (uri.startsWith("/")) uri = uri.substring(1);
                if (this.baseUrl.endsWith("/")) {
                    url = this.baseUrl + uri;
                } else {
                    url = this.baseUrl + "/" + uri;
                }
            }
        }
        if (url == null || url.isBlank()) throw new RuntimeException("请求URL地址为空！");
        return url;
    }

    /**
     * Dispatches on the HTTP method name: GET puts the parameters into the query string, while
     * POST, PUT and DELETE send them as a JSON body. The public wrappers pass only these four
     * methods.
     */
    private <T> T request(String uri, @NotNull Map<String, Object> param, @NotNull Map<String, String> header, Class<T> returnType, HttpMethod httpMethod) {
        Request.Builder requestBuilder = new Request.Builder();
        String url = url(uri);
        if (httpMethod.name().equals("GET")) {
            if (!param.isEmpty()) {
                // HttpUrl.parse needs an absolute http or https URL; each value is turned into
                // text with toString and appended in the map's iteration order.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                for (Map.Entry<String, Object> entry : param.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().toString();
                    // addQueryParameter 自身会进行 URL 编码
                    urlBuilder.addQueryParameter(key, value);
                }
                String fullUrl = urlBuilder.build().toString();
                requestBuilder.url(fullUrl);
            } else {
                requestBuilder.url(url);
            }
        } else if (httpMethod.name().equals("POST")) {
            if (!param.isEmpty()) {
                // The whole map is serialised as one JSON object, e.g. a map with a=1 becomes
                // {"a":1}.
                String json = JSON.toJSONString(param);
                RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
                requestBuilder.url(url).post(body);
            } else {
                // An empty map still sends the body {} rather than no body, and PUT and DELETE
                // below do the same, so the server always receives a JSON payload.
                requestBuilder.url(url).post(RequestBody.create("{}", MediaType.get("application/json; charset=utf-8")));
            }
        } else if (httpMethod.name().equals("PUT")) {
            if (!param.isEmpty()) {
                String json = JSON.toJSONString(param);
                RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
                requestBuilder.url(url).put(body);
            } else {
                requestBuilder.url(url).put(RequestBody.create("{}", MediaType.get("application/json; charset=utf-8")));
            }
        } else if (httpMethod.name().equals("DELETE")) {
            if (!param.isEmpty()) {
                String json = JSON.toJSONString(param);
                RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
                requestBuilder.url(url).delete(body);
            } else {
                requestBuilder.url(url).delete(RequestBody.create("{}", MediaType.get("application/json; charset=utf-8")));
            }
        }
        if (!header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return dealResponse(requestBuilder, returnType);
    }

    public <T> T postFile(String uri, File file, @NotNull Map<String, Object> param, Class<T> returnType) {
        return postFile(uri, file, param, new HashMap<>(), returnType);
    }

    /**
     * Builds a multipart/form-data POST in which each param becomes a text part via toString. The
     * file, if given, is added after the params under the field name file, with type
     * application/octet-stream and its own file name. OkHttp refuses to build a multipart body
     * with no parts, so a null file with an empty param map throws.
     */
    public <T> T postFile(String uri, File file, @NotNull Map<String, Object> param, @NotNull Map<String, String> header, Class<T> returnType) {
        Request.Builder requestBuilder = new Request.Builder();
        String url = url(uri);
        requestBuilder.url(url);
        // 构建 multipart/form-data 请求体
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // 添加普通参数
        if (!param.isEmpty()) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().toString());
            }
        }

        // 添加文件参数
        if (file != null) {
            MediaType fileMediaType = MediaType.parse("application/octet-stream");
            RequestBody fileBody = RequestBody.create(file, fileMediaType);
            multipartBuilder.addFormDataPart("file", file.getName(), fileBody);
        }

        // 创建最终的请求体
        RequestBody requestBody = multipartBuilder.build();
        requestBuilder.post(requestBody);

        if (!header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return dealResponse(requestBuilder, returnType);
    }

    /**
     * Takes a complete address and bypasses url(), so baseUrl is not applied; a successful
     * response comes back as raw text, and failures are reported the same way as in dealResponse.
     */
    public String getHtml(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url).build();
        try (Response response = webClient.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            } else {
                int statusCode = response.code();
                String responseBody = response.body() != null ? response.body().string() : "No response body";
                throw new RuntimeException("请求状态：" + statusCode + "。<br> 错误信息:" + responseBody);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves the uri like the other calls but reads the whole body into one byte array in
     * memory; a non-2xx status is raised as a checked IOException rather than wrapped.
     */
    public byte[] getDownLoad(String uri) throws Exception {
        String url = url(uri);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try (Response response = webClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("下载失败，响应码：" + response.code() + "，原因：" + response.message());
            }
            return response.body().byteStream().readAllBytes();
        }
    }

    /**
     * Runs the prepared request synchronously and closes the response through try-with-resources.
     * The return type is matched by identity against exactly JSONObject, JSONArray and String, so
     * subclasses and other types are refused. That check runs only after the request has been sent
     * and answered. A failing status throws with the code and body text; for example, a 404 with
     * body nf gives 请求状态：404。<br> 错误信息:nf.
     */
    private <T> T dealResponse(Request.Builder requestBuilder, Class<T> returnType) {
        Request request = requestBuilder.build();
        try (Response response = webClient.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                String responseBody = response.body().string();
                if (returnType == JSONObject.class) {
                    return (T) JSON.parseObject(responseBody);
                } else if (returnType == JSONArray.class) {
                    return (T) JSONArray.parseArray(responseBody);
                } else if (returnType == String.class) {
                    return (T) responseBody;
                } else {
                    throw new RuntimeException("不支持" + returnType.getName() + "类型的返回值");
                }
            } else {
                int statusCode = response.code();
                String responseBody = response.body() != null ? response.body().string() : "No response body";
                throw new RuntimeException("请求状态：" + statusCode + "。<br> 错误信息:" + responseBody);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Public entry point for building HttpClient instances, whose constructors are protected; each
 * call yields a new client with its own OkHttpClient.
 */
package cn.net.ixrenex.core.utils;

public class HttpClientFactory {
    public static HttpClient create(String baseUrl) {
        return new HttpClient(baseUrl);
    }

    public static HttpClient create() {
        return new HttpClient();
    }
}

// Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer has: the four members the
// app calls (newInstance, getParams, execute, close), handing the request on to Apache
// HttpClient 4.5. Only the http scheme is registered, so none of the old org.apache.http
// conn.ssl / conn.scheme classes that android-all also holds are ever touched.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.util.Collection;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        // Unlike the platform class, no 60 s timeouts are set here, and redirects are followed.
        client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .setUserAgent(userAgent)
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** User agent (CoreProtocolPNames.USER_AGENT) and default headers (ClientPNames.DEFAULT_HEADERS) are applied on execute. */
    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        Object userAgent = params.getParameter(CoreProtocolPNames.USER_AGENT);
        if (userAgent != null) {
            request.setHeader("User-Agent", userAgent.toString());
        }
        Object headers = params.getParameter(ClientPNames.DEFAULT_HEADERS);
        if (headers instanceof Collection) {
            for (Object header : (Collection<?>) headers) {
                request.addHeader((Header) header);
            }
        }
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}

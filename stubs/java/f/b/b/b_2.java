package f.b.b;

import f.b.a.l;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a SOAP client library's HTTP transport (no registry serves the library): posts an
 * envelope to the URL and reads the reply into it.
 */
public class b_2 {

    public String url;
    public int timeout;

    public b_2(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Posts envelope.b with the SOAPAction header; the reply's body goes to envelope.a. */
    public void a(String soapAction, l envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status >= 400 && status != 500) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            // SOAP 1.1 sends a fault with status 500: read() throws it
            try (InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream()) {
                if (in == null) {
                    throw new IOException("HTTP " + status + " from " + url);
                }
                envelope.read(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}

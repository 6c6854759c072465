package velnetor.host;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the licence service, which can't be had here: answers the SOAP call GetClientInfo
 * and always refuses, whatever client code it is sent (StatusCode 1, ReturnId 0).
 * Run: java stubs/host/velnetor/host/LicenceServer.java 8089
 */
public class LicenceServer {

    public static final Pattern CLIENT_CODE = Pattern.compile("<(?:\\w+:)?request(?:\\s[^>]*)?>([^<]*)<");

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("licence service stand-in on port " + args[0]);
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher code = CLIENT_CODE.matcher(request);
            System.out.println("licence service stand-in: GetClientInfo for client code '"
                    + (code.find() ? code.group(1) : "") + "': refused");
            byte[] reply = refusal().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    /** A GetClientInfoResponse whose Status refuses the client. */
    public static String refusal() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<GetClientInfoResponse xmlns=\"http://tempuri.org/\"><GetClientInfoResult>"
                + "<FirmName/><MemberStatus/><ExpireDate/><WebServiceUrl/><LogoUrl/><WebSiteUrl/>"
                + "<ContactNo/><EmailID/><AdditionalContact/>"
                + "<Status><StatusCode>1</StatusCode><ReturnId>0</ReturnId></Status>"
                + "<ApplicationInfoList><ApplicationInfo><ServiceID/><IsActive>0</IsActive><LicenseType/>"
                + "</ApplicationInfo></ApplicationInfoList>"
                + "</GetClientInfoResult></GetClientInfoResponse></soap:Body></soap:Envelope>";
    }
}

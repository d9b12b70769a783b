/*
 * Stand-in, not the real server: it stands in for the UDR/HSS provisioning server and for the
 * Huawei/ZTE access-node manager. It keeps its records in memory while it runs and answers each
 * POST from the request that it got. Start: java -cp target/stubs ProvisioningServer PORT
 * (PORT 0 takes a free port); the first line that it prints names the port.
 */
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

public class ProvisioningServer {

    static final Pattern PLACEHOLDER = Pattern.compile("%(\\w+)%");

    public static void main(String[] args) throws Exception {
        Set<String> records = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String[] result = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), records);
            System.out.println(result[0] + " " + result[1] + " " + result[2]);
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soapenv:Body>\n"
                    + "<ResultCode>" + result[2] + "</ResultCode><ResultDesc>" + result[3].replace("&", "&amp;").replace("<", "&lt;")
                    + "</ResultDesc>\n</soapenv:Body>\n</soapenv:Envelope>\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("ProvisioningServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    // Returns the operation, the record, the ResultCode and the ResultDesc for one request
    static String[] answer(String request, Set<String> records) {
        String operation = "";
        String record = "";
        try {
            Element body = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(request))).getElementsByTagName("soapenv:Body").item(0);
            // the operation first, then its fields
            NodeList elements = body.getElementsByTagName("*");
            operation = elements.item(0).getNodeName();
            for (int i = 1; i < elements.getLength(); i++) {
                String field = elements.item(i).getNodeName();
                String value = elements.item(i).getTextContent();
                Matcher placeholder = PLACEHOLDER.matcher(value);
                if (placeholder.find()) {
                    return new String[] {operation, record, "1", "Missing " + placeholder.group(1)};
                }
                if (record.isEmpty() && !field.equals("SERIAL") && !field.equals("DT")) {
                    record = operation.substring(4) + " " + value;
                }
            }
            if (operation.startsWith("ADD_")) {
                return records.add(record) ? new String[] {operation, record, "0", record + " added"}
                        : new String[] {operation, record, "2", record + " already exists"};
            }
            if (operation.startsWith("DEL_")) {
                return records.remove(record) ? new String[] {operation, record, "0", record + " deleted"}
                        : new String[] {operation, record, "3", record + " does not exist"};
            }
        } catch (Exception e) {
            // not a request that it reads
        }
        return new String[] {operation, record, "4", "Unknown request"};
    }
}

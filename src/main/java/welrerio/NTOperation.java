/*
 * Builds a request with WelreRio.readfile from the value map, posts it over HTTP to the address in
 * the msan.url system property, and reads the whole reply. Responce then pulls the result code
 * from that reply. Each call overwrites the public field rtndescription, so a caller reads it
 * after AddMsan returns.
 */
package welrerio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.log4j.Logger;

// Adds or deletes the voice port on a Huawei or ZTE access node through the access-node manager
public class NTOperation {

    final static Logger logger = Logger.getLogger(NTOperation.class);

    public String rtndescription = "";

    // Fills <msanType>_<operation>.xml, posts it to msan.url and returns the reply's ResultCode
    public String AddMsan(Map valueMap, String msanType, String ONTPort, String operation) {
        try {
            // The caller's map is changed: ONT_PORT is written into it, replacing any earlier
            // value, before the template is filled.
            valueMap.put("ONT_PORT", ONTPort);
            String request = WelreRio.readfile(msanType + "_" + operation + ".xml", valueMap);
            logger.info("AddMsan : request " + "\n" + request);

            // msan.url is read on every call, so a test can repoint it between runs.
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("msan.url")).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setAllowUserInteraction(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Host", "localhost");
            conn.setRequestProperty("Content-Type", "text/html; charset=utf-8");
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(request);
            writer.flush();

            // Reading the reply is where a refused connection shows up. The lines are joined with
            // no separator, which is harmless for the XML parse.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder reply = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                reply.append(line);
            }
            logger.info("AddMsan : reply " + reply);

            Responce response = new Responce();
            String result = response.IMSresponce(reply.toString());
            rtndescription = response.rtnudrdesc;
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.info(ex.getMessage());
            // toString gives the class name and the message, e.g. "java.net.ConnectException:
            // Connection refused", which the caller then shows; the empty return marks the
            // failure.
            rtndescription = ex.toString();
            return "";
        }
    }
}

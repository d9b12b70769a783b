/*
 * Runs one provisioning command given on the command line. The arguments become placeholder
 * values, a named XML template is filled with them and POSTed to a UDR endpoint, and Responce
 * turns the reply into a result. Add commands whose UDR step did not throw, and delete commands,
 * which skip that step, then configure or remove a voice port, either through an external jar run
 * as a child process or through NTOperation.AddMsan. valueMap is the shared state: main fills it
 * and hands it to readfile and NTOperation. The result and a '#'-led description are printed to
 * standard output as one line.
 */
package welrerio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class WelreRio {

     /**
      * Shared log4j logger used by both methods; every step logs at info level.
      */
     final static Logger logger = Logger.getLogger(WelreRio.class);

    // Reads the XML template and replaces every %KEY% with the matching value from the map
    public static String readfile(String xmlname, Map valuemap) throws IOException {
        // Works line by line, so a placeholder split across two template lines is never matched.
        logger.info("readfile : XML Name " + xmlname);
        String rtnval = null;
        // The xml.dir property is joined to the name with no separator, so its value must end with
        // a path separator.
        String file = System.getProperty("xml.dir", "G:\\Software\\Java\\SLTUDRgui\\XMLs\\") + xmlname;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String linee = null;

            StringBuilder stringBuilder = new StringBuilder();
            String ls = System.getProperty("line.separator");
            while ((linee = reader.readLine()) != null) {
                // A fresh iterator per line tries every key on every line. For example, with REGID
                // mapped to 0112345678, the line <id>%REGID%</id> becomes <id>0112345678</id>.
                Iterator itr = valuemap.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) itr.next();

                    if (linee.contains("%" + mapEntry.getKey().toString() + "%")) {
                        // replace substitutes every occurrence on the line; a null map value
                        // throws NullPointerException from toString.
                        linee = linee.replace("%" + mapEntry.getKey().toString() + "%", mapEntry.getValue().toString());
                    }
                }
                stringBuilder.append(linee);
                // A separator follows every line, the last included, so an empty template yields
                // an empty string.
                stringBuilder.append(ls);

            }
            rtnval = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing so that main's UDR catch block marks the step as failed.
            throw e;
        }
        return rtnval;

    }

    public static void main(String[] args){
        // Raw map shared by every step: template placeholders, NTOperation input and the password.
        Map valueMap = new HashMap();

        String argValue = null;

        String custTP = "";
        String IMSI = null;
        String msanType = "";
        String ONTPort = "";
        String ADSL_ZTE_DNAME = "";
        String FTTH_ZTE_PID = "";
        String REGIDLONG = "";
        String REGID = "";
        String FTTH_HUW_VP = "";
        String newpass = "";
        String rtnMsans ="";
        String newResValue = "";
        // Starts with '#' so the printed line always has a separator between the result and the
        // description.
        String rtnDescription = "#";
        // Gates both steps: YES runs them, NO skips the UDR request, and FAILED skips the add
        // step.
        String UDROperation = "YES";



        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String DT = formatter.format(date);


        SimpleDateFormat formatter2 = new SimpleDateFormat("yyMMddHHmmss");
        // Formatted from the same Date as DT, so both describe one instant; SERIAL is twelve
        // digits, two each for year, month, day, hour, minute and second.
        String SERIAL = formatter2.format(date);

        valueMap.put("DT", DT);
        valueMap.put("SERIAL", SERIAL);


        // args[0] and args[1] are required: if they are missing, ArrayIndexOutOfBoundsException is
        // thrown, and a non-numeric count throws NumberFormatException.
        String Commandname = args[0];
        int parameval = Integer.parseInt(args[1]);
        // Default template; the branches below may replace it.
        String xmlname = Commandname + ".xml";

        logger.info("Command name " + xmlname);


        // Each argument is given as "key#value"
        for (int i = 2; i < parameval + 2; i++) {

            argValue = args[i];
            logger.info("First value " + argValue);

            // "tpno#112345678" gives ["tpno", "112345678"]; an argument with no '#' throws on
            // index 1, and pieces after a second '#' are dropped.
            String[] mapvalues = argValue.split("#");
            // Every pair enters the map, the specially handled keys included, so templates can use
            // %tpno% as well as the derived keys.
            valueMap.put(mapvalues[0], mapvalues[1]);

            if (mapvalues[0].equals("tpno")) {
                // For tpno 112345678, custTP and REGID become 0112345678 and IMS_USERID becomes
                // 94112345678.
                custTP = "0" + mapvalues[1];
                REGIDLONG = "94" + mapvalues[1];
                REGID = custTP;
                valueMap.put("IMS_USERID", REGIDLONG);
                valueMap.put("REGID", REGID);

                logger.info("REGIDLONG " + REGIDLONG);
                logger.info("Customer TP " + custTP);
            } else if (mapvalues[0].equals("IMSI")) {
                IMSI = mapvalues[1];
                logger.info("IMSI " + IMSI);
            } else if (mapvalues[0].equals("MSAN_TYPE")) {
                msanType = mapvalues[1];
                logger.info("MSAN_TYPE " + msanType);
            } else if (mapvalues[0].equals("ONT_PORT")) {
                ONTPort = mapvalues[1];
                logger.info("ONT_PORT " + ONTPort);
            } else if (mapvalues[0].equals("FTTH_ZTE_PID")) {
                FTTH_ZTE_PID = mapvalues[1];
                logger.info("FTTH_ZTE_PID " + FTTH_ZTE_PID);
            } else if (mapvalues[0].equals("ADSL_ZTE_DNAME")) {
                ADSL_ZTE_DNAME = mapvalues[1];
                logger.info("ADSL_ZTE_DNAME " + ADSL_ZTE_DNAME);
            } else if (mapvalues[0].equals("FTTH_HUW_VP")) {
                FTTH_HUW_VP = mapvalues[1];
                logger.info("FTTH_HUW_VP " + FTTH_HUW_VP);
            }

        }

        // All three spellings share one template and one generated password.
        if(Commandname.equals("UDR_ADDFTTH_HSS") || Commandname.equals("UDR_ADDFTH_HSS") || Commandname.equals("UDR_ADDFTHN_HSS")) {
            xmlname = "UDR_ADDFTTH_HSS.xml";
            // password generation
            Encripts newpwd = new Encripts();
            newpass = newpwd.PwdEncripts();
            logger.info("Password generated");
             // The same password reaches both the template and the add-step attribute string.
             valueMap.put("PWD", newpass);

        }
        else if (Commandname.equals("MSAN_SCR_DEL") || Commandname.equals("MSAN_NSCR_DEL") || Commandname.equals("UDR_NCR_DEL") ||Commandname.equals("UDR_SCR_DEL")) {
            // delete commands send no UDR request

            UDROperation = "NO";

        } else if (Commandname.equals("UDR_ADDIPEND_HSS")) {

            xmlname = "UDR_ADDIPEND_HSS.xml";

            logger.info("xmlname " + xmlname);
        }

        //UDR Part
        if (UDROperation.equals("YES")) {

            try {

                // The udr.url system property overrides the default endpoint.
                String urlString = System.getProperty("udr.url", "http://10.68.137.20:3001");

                URL urlForInfWebSvc = new URL(urlString);
                //URLConnection return from openConnection() is actually an HttpURLConnection; so we cast it
                HttpURLConnection httpUrlConnInfWebSvc = (HttpURLConnection) urlForInfWebSvc.openConnection();

                // Without setDoOutput, getOutputStream below cannot be used to send the body.
                httpUrlConnInfWebSvc.setDoOutput(true);
                httpUrlConnInfWebSvc.setDoInput(true);
                httpUrlConnInfWebSvc.setAllowUserInteraction(true);
                httpUrlConnInfWebSvc.setRequestMethod("POST");
                httpUrlConnInfWebSvc.setRequestProperty("Host", "localhost");
                httpUrlConnInfWebSvc.setRequestProperty("Content-Type", "text/html; charset=utf-8");
                OutputStreamWriter infWebSvcReqWriter = new OutputStreamWriter(httpUrlConnInfWebSvc.getOutputStream());
                // A missing template throws IOException here, which the catch below turns into
                // FAILED.
                String infWebSvcRequestMessage = readfile(xmlname, valueMap);
                logger.info("main :infWebSvcRequestMessage " + "\n" + infWebSvcRequestMessage);
                infWebSvcReqWriter.write(infWebSvcRequestMessage);
                infWebSvcReqWriter.flush();

                // getInputStream completes the exchange; for an error HTTP status it throws
                // IOException, handled as a failure.
                BufferedReader infWebSvcReplyReader = new BufferedReader(new InputStreamReader(httpUrlConnInfWebSvc.getInputStream()));

                String line;
                String infWebSvcReplyString = "";
                while ((line = infWebSvcReplyReader.readLine()) != null) {
                    // Reply lines are joined with no separator before parsing.
                    infWebSvcReplyString = infWebSvcReplyString.concat(line);
                }
                logger.info("XML return " + "\n" + ": " + infWebSvcReplyString);

                Responce newResponse = new Responce();
                newResValue = newResponse.IMSresponce(infWebSvcReplyString);
                logger.info("XML Main return " + "\n " + newResValue);
                // rtnudrdesc is read only after IMSresponce has run on this same object.
                rtnDescription = rtnDescription + newResponse.rtnudrdesc;


            } catch (Exception ex) {
                ex.printStackTrace();
                logger.info(ex.getMessage());
                // A failed request names its error in the description and touches no voice port.
                rtnDescription = rtnDescription + ex;
                // FAILED stops the add step, and newResValue stays empty, so the output is '#'
                // followed by the exception text.
                UDROperation = "FAILED";
            }

        }
        //MSAN PART
        if (UDROperation.equals("YES") && (Commandname.equals("UDR_ADDFTTH_HSS") || Commandname.equals("UDR_ADDFTH_HSS") || Commandname.equals("UDR_ADDFTHN_HSS"))) {
            String strAttributes = "";
            String commname = "";


            if (msanType.equals("NOKIA")) {

                try {
                    // Attributes are '#'-separated name:value pairs passed as one argument to the
                    // child process.
                    strAttributes = "ADSL_ZTE_DNAME:" + ADSL_ZTE_DNAME + "#FTTH_ZTE_PID:" + FTTH_ZTE_PID + "#PWD:" + (newpass) + "#REGIDLONG:" + REGIDLONG + "#REGID:" + REGID;
                    // The logged copy masks the password.
                    logger.info("strAttributes " + "ADSL_ZTE_DNAME:" + ADSL_ZTE_DNAME + "#FTTH_ZTE_PID:" + FTTH_ZTE_PID + "#PWD:****" + "#REGIDLONG:" + REGIDLONG + "#REGID:" + REGID);

                    commname = "ADD_NK_VOICE";

                    // Any port starting with "2", such as "2" or "21", selects the second command.
                    if (ONTPort.startsWith("2")) {

                        commname = "ADD_NK_VOICE2";
                    }

                    ProcessBuilder pb = new ProcessBuilder("java", "-jar", "NokiaGpon.jar", commname, "4", strAttributes);

                    // Standard error is merged, so error lines also reach the loop below and can
                    // become the result.
                    pb.redirectErrorStream(true);
                    pb.directory(new File(System.getProperty("nokia.dir", "F:\\Nokia\\Jars\\")));
                    Process p = pb.start();

                    InputStream is = p.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    // rtnMsans ends as the last line the child writes; a child with no output
                    // leaves it empty.
                    String line = br.readLine();
                    while (line != null) {
                        logger.info(line);
                        if (line.equals("0")) {
                            rtnMsans = "0";
                        } else {
                            rtnMsans = line;
                        }
                        line = br.readLine();
                    }
                    try {
                        // Output is read to the end before waiting, and the exit code is not read.
                        p.waitFor();
                    } catch (InterruptedException ex) {
                        logger.info("InterruptedException " + ex.getLocalizedMessage());
                    }

                } catch (Exception ex) {
                    logger.info("InterruptedException " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                    // The exception message becomes the result in place of the child's output.
                    rtnMsans = ex.getLocalizedMessage();
                }

                newResValue = rtnMsans;

            } else {
                NTOperation newMsans = new NTOperation();
                // The same shared map and port go to NTOperation with the "Create" action.
                rtnMsans = newMsans.AddMsan(valueMap, msanType, ONTPort, "Create");
                newResValue = rtnMsans;
                // rtndescription is read after AddMsan and appended after a space.
                rtnDescription = rtnDescription + " " + newMsans.rtndescription;


            }

        } else if (Commandname.equals("MSAN_SCR_DEL") || Commandname.equals("MSAN_NSCR_DEL") || Commandname.equals("UDR_SCR_DEL") || Commandname.equals("UDR_NCR_DEL")) {
            // swap ONT port 1 and 2 for these delete commands
            if(Commandname.equals("UDR_NCR_DEL") || Commandname.equals("MSAN_NSCR_DEL")){
                // Swaps only the values 1 and 2; any other port passes through unchanged.
                if(ONTPort.equals("1")){
                    ONTPort = "2";
                }else if (ONTPort.equals("2")) {
                    ONTPort = "1";
                }

            }

            if (msanType.equals("NOKIA")) {

                // Delete reuses the add-step argument values under different attribute names.
                String strAttributes = "NOKIA_OLT_DNAME:" + ADSL_ZTE_DNAME + "#FTTH_NOKIA_PID:" + FTTH_ZTE_PID;
                logger.info("strAttributes " + strAttributes);

                String commname = "DEL_NOKIA_VOICE";
                // Unlike the add step, only the exact value "2" selects the second command.
                if (ONTPort.equals("2")) {
                    commname = "DEL_NOKIA_VOICE2";
                }


                try {
                    ProcessBuilder pb = new ProcessBuilder("java", "-jar", "NokiaGpon.jar", commname, "1", strAttributes);
                    pb.redirectErrorStream(true);
                    pb.directory(new File(System.getProperty("nokia.dir", "F:\\Nokia\\Jars\\")));
                    Process p = pb.start();

                    InputStream is = p.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    for (String line = br.readLine(); line != null; line = br.readLine()) {

                        logger.info(line);
                        if (line.equals("0")) {

                            rtnMsans = "0";
                        } else {
                            rtnMsans = line;
                        }

                    }
                    try {
                        p.waitFor();
                    } catch (InterruptedException ex) {
                        logger.info("InterruptedException " + ex.getLocalizedMessage());
                    }

                    // Since rtnDescription is still "#" for deletes, a "0" reply prints as "0##".
                    newResValue = rtnMsans + "#";

                } catch (Exception ex) {
                    logger.info("InterruptedException " + ex.getLocalizedMessage());
                    // The failure message takes the result's place, keeping the trailing '#'.
                    newResValue = ex.getLocalizedMessage() + "#";
                }
            } else {
                logger.info("Main Huawei ZTE call ");
                NTOperation newMsans = new NTOperation();
                // For the other types, the same NTOperation call runs with the "Delete" action.
                rtnMsans = newMsans.AddMsan(valueMap, msanType, ONTPort, "Delete");
                newResValue = rtnMsans;
                rtnDescription = rtnDescription + " " + newMsans.rtndescription;
            }
        }


        // This same concatenation is the program's single line on standard output, which callers
        // read as its result.
        logger.info("Printed Values :" + "\n" + newResValue + rtnDescription);
        // main return value
        System.out.println(newResValue + rtnDescription);
    }
}

/*
 * Runs WelreRio.main as the command line would and compares what it prints. Two ProvisioningServer
 * processes are started once for the whole class, one for udr.url and one for msan.url. Their
 * records live in memory across all tests, and JUnit fixes no test order, so each test uses its
 * own phone numbers to avoid "already exists" replies from another test.
 */
package welrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The jobs of WelreRio.main against the stand-ins of stubs/, started here on free loopback ports
public class WelreRioTest {

    static Process udr;
    static Process msan;

    static Process start(String property) throws Exception {
        Process server = new ProcessBuilder("java", "-cp", "target/stubs", "ProvisioningServer", "0").start();
        String listening = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty(property, "http://" + listening.substring(listening.lastIndexOf(' ') + 1));
        return server;
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Set before any run, since main reads these properties.
        System.setProperty("xml.dir", "XMLs/");
        System.setProperty("nokia.dir", "target/stubs");
        udr = start("udr.url");
        msan = start("msan.url");
    }

    @AfterClass
    public static void stopStandIns() {
        udr.destroy();
        msan.destroy();
    }

    /**
     * System.out is restored in finally even when main throws. trim drops the trailing newline so
     * outputs compare exactly.
     */
    static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            WelreRio.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }

    @Test
    public void addIpendKeepsEachRecordOnce() {
        assertEquals("0#IPEND 94110000001 added", run("UDR_ADDIPEND_HSS", "1", "tpno#110000001"));
        assertEquals("0#IPEND 94110000002 added", run("UDR_ADDIPEND_HSS", "1", "tpno#110000002"));
        // Repeating the first number makes the server's set refuse it, giving code 2.
        assertEquals("2#IPEND 94110000001 already exists", run("UDR_ADDIPEND_HSS", "1", "tpno#110000001"));
    }

    @Test
    public void addIpendWithoutTpnoNamesTheMissingKey() {
        assertEquals("1#Missing IMS_USERID", run("UDR_ADDIPEND_HSS", "0"));
    }

    @Test
    public void passwordsAreEightLettersOrDigits() {
        String password = new Encripts().PwdEncripts();
        assertTrue(password, password.matches("[A-Za-z0-9]{8}"));
        // With 62^8, about 2.2e14, possible passwords, two equal results are very unlikely.
        assertNotEquals(password, new Encripts().PwdEncripts());
    }

    @Test
    public void replyWithoutResultElementsGivesEmptyValues() throws Exception {
        Responce response = new Responce();
        assertEquals("", response.IMSresponce("<Envelope><Body/></Envelope>"));
        assertEquals("", response.rtnudrdesc);
    }

    @Test
    public void addFtthOnHuawei() {
        assertEquals("0#IMSSUB 94120000001 added VOICE 0/1/3/5/1 added", run("UDR_ADDFTTH_HSS", "4",
                "tpno#120000001", "MSAN_TYPE#HUAWEI", "ONT_PORT#1", "FTTH_HUW_VP#0/1/3/5"));
    }

    @Test
    public void addFtthReportsAnUnreachableServer() {
        String[] add = {"UDR_ADDFTTH_HSS", "4", "tpno#120000002", "MSAN_TYPE#HUAWEI", "ONT_PORT#1", "FTTH_HUW_VP#0/1/3/6"};
        String udrUrl = System.getProperty("udr.url");
        String msanUrl = System.getProperty("msan.url");
        try {
            System.setProperty("udr.url", "http://127.0.0.1:1");
            // Nothing is expected to listen on loopback port 1, so the UDR step fails before
            // anything is added.
            assertEquals("#java.net.ConnectException: Connection refused", run(add));
            System.setProperty("udr.url", udrUrl);
            // Deleting the voice port answers code 3, which shows the failed run added no voice
            // record either.
            assertEquals("3# VOICE 0/1/3/6/1 does not exist", run("MSAN_SCR_DEL", "3", add[3], add[4], add[5]));
            System.setProperty("msan.url", "http://127.0.0.1:1");
            // With only the access-node manager unreachable, the subscriber is added and the
            // exception text follows it.
            assertEquals("#IMSSUB 94120000002 added java.net.ConnectException: Connection refused", run(add));
        } finally {
            // Restoring in finally keeps later tests on the live servers even if an assertion
            // fails.
            System.setProperty("udr.url", udrUrl);
            System.setProperty("msan.url", msanUrl);
        }
    }

    @Test
    public void zteDeletesSwapThePortForNscr() {
        assertEquals("0#IMSSUB 94130000001 added VOICE OLT7/1/2/3/2 added", run("UDR_ADDFTH_HSS", "5",
                "tpno#130000001", "MSAN_TYPE#ZTE", "ONT_PORT#2", "ADSL_ZTE_DNAME#OLT7", "FTTH_ZTE_PID#1/2/3"));
        String[] port1 = {"MSAN_TYPE#ZTE", "ONT_PORT#1", "ADSL_ZTE_DNAME#OLT7", "FTTH_ZTE_PID#1/2/3"};
        // The NSCR delete is given port 1 yet removes the port 2 record added above.
        assertEquals("0# VOICE OLT7/1/2/3/2 deleted", run("MSAN_NSCR_DEL", "4", port1[0], port1[1], port1[2], port1[3]));
        assertEquals("3# VOICE OLT7/1/2/3/1 does not exist", run("MSAN_SCR_DEL", "4", port1[0], port1[1], port1[2], port1[3]));
    }

    @Test
    public void addFtthOnNokia() {
        assertEquals("0#IMSSUB 94140000001 added", run("UDR_ADDFTHN_HSS", "5",
                "tpno#140000001", "MSAN_TYPE#NOKIA", "ONT_PORT#2", "ADSL_ZTE_DNAME#OLT9", "FTTH_ZTE_PID#4/5"));
        assertEquals("Missing FTTH_ZTE_PID#IMSSUB 94140000002 added", run("UDR_ADDFTTH_HSS", "4",
                "tpno#140000002", "MSAN_TYPE#NOKIA", "ONT_PORT#1", "ADSL_ZTE_DNAME#OLT9"));
    }

    @Test
    public void deleteOnNokia() {
        assertEquals("0##", run("MSAN_SCR_DEL", "3", "MSAN_TYPE#NOKIA", "ADSL_ZTE_DNAME#OLT9", "FTTH_ZTE_PID#4/5"));
    }
}

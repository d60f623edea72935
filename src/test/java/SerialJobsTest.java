/*
 * Drives one running program, connected once for the whole class on its own pty pair, and plays
 * the controller at the far end. Clicks go through ProgramDriver; the test reads the manager's
 * bytes from fromManager and writes replies to toManager. Every test shares that stream and the
 * manager's count labels, so each test must read every byte its clicks make the manager send, or
 * the next test reads leftovers.
 */
import java.io.DataInputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3 to 7 through a connected program, the test playing the controller at the far end.
 */
public class SerialJobsTest {

    /**
     * Static so that every test reuses the connection opened once in connect.
     */
    private static ProgramDriver program;
    private static DataInputStream fromManager;

    @BeforeClass
    public static void connect() throws Exception {
        // The driver links the pty's near end as /dev/ttyS92, and connect picks that same name
        // from the selector's list, so the two names must match.
        program = new ProgramDriver("ttyS92");
        program.connect("ttyS92");
        // Wrapped for readFully, which blocks until all 300 samples have arrived.
        fromManager = new DataInputStream(program.fromManager);
    }

    @AfterClass
    public static void tearDown() {
        program.close();
    }

    private static void click(String button) throws Exception {
        // Finds the button by its private field name through reflection, so renaming the field
        // makes this lookup fail.
        program.click(ProgramDriver.field(program.manager, button));
    }

    private static String text(String label) throws Exception {
        return ((JLabel) ProgramDriver.field(program.manager, label)).getText();
    }

    private static void waitForCounts(String admissions, String rejections) throws Exception {
        // Polls both labels together; waitFor fails after twenty seconds if they never match.
        ProgramDriver.waitFor(() -> text("admitCountLabel").equals(admissions)
                && text("rejectCountLabel").equals(rejections));
    }

    /**
     * Reads a 'P' message and returns its 300 buffer bytes.
     */
    private static byte[] readPassword() throws Exception {
        assertEquals('P', fromManager.read());
        // The count byte gives the number of x,y pairs: 150 pairs make up the 300 bytes read next.
        assertEquals(150, fromManager.read());
        byte[] samples = new byte[300];
        fromManager.readFully(samples);
        return samples;
    }

    @Test(timeout = 60000)
    public void recordAndSendPassword() throws Exception {
        program.selectTab(0);
        JPanel pad = ProgramDriver.field(program.manager, "pwPad");
        JToggleButton startStop = ProgramDriver.field(program.manager, "pwStartStopButton");
        JButton send = ProgramDriver.field(program.manager, "sendPwButton");
        // On the 248x165 pad, (150, 30) is grid cell x = 150 / 7 = 21, y = 24 - 30 / 6 = 19.
        click("pwStartStopButton");
        assertFalse(send.isEnabled());
        // Holding the press for 300 ms lets the recording take several samples at the same cell
        // before the release and the stop.
        program.press(pad, 150, 30);
        Thread.sleep(300);
        program.release();
        Thread.sleep(200);
        click("pwStartStopButton");
        click("sendPwButton");
        byte[] samples = readPassword();
        int touches = 0;
        for (int i = 0; i < samples.length; i += 2) {
            if (samples[i] != 0 || samples[i + 1] != 0) {
                // Bytes are signed, but 21 and 19 are below 128, so they compare directly.
                assertEquals(21, samples[i]);
                assertEquals(19, samples[i + 1]);
                touches++;
            }
        }
        // Some but not all of the 150 pairs are touches; the rest are zero pairs, which shows the
        // recording was stopped before it filled.
        assertTrue(touches > 0 && touches < 150);

        // While recording, Send is disabled and a click on it sends nothing; a recording left
        // running fills the whole buffer and stops by itself.
        click("pwStartStopButton");
        assertFalse(send.isEnabled());
        click("sendPwButton");
        program.press(pad, 150, 30);
        // The press is held until the toggle's text goes back to Start, which the manager does on
        // its own once the buffer is full.
        ProgramDriver.waitFor(() -> startStop.getText().equals("Start"));
        program.release();
        assertTrue(send.isEnabled());
        assertFalse(startStop.isSelected());
        // With no bytes waiting, the click on the disabled Send wrote nothing.
        assertEquals(0, fromManager.available());
        click("sendPwButton");
        samples = readPassword();
        // The last pair is the touched cell, so the held press filled the buffer to its end.
        assertEquals(21, samples[298]);
        assertEquals(19, samples[299]);

        // A shorter recording after it sends none of the earlier recording's samples.
        click("pwStartStopButton");
        click("pwStartStopButton");
        click("sendPwButton");
        for (byte sample : readPassword()) {
            assertEquals(0, sample);
        }
    }

    @Test(timeout = 60000)
    public void requestStatsFillsTheCounts() throws Exception {
        program.selectTab(1);
        click("requestStatsButton");
        assertEquals('S', fromManager.read());
        // As a byte, 200 is -56; the label reading 200 shows that the manager reads the count as
        // unsigned.
        program.toManager.write(new byte[] {'A', 7, (byte) 200});
        waitForCounts("7", "200");

        // A reply that is not 'A' is text for the log, and the counts stay.
        JTextArea log = ProgramDriver.field(program.manager, "logTextArea");
        click("requestStatsButton");
        assertEquals('S', fromManager.read());
        program.toManager.write("N".getBytes());
        ProgramDriver.waitFor(() -> log.getText().endsWith("N"));
        assertEquals("7", text("admitCountLabel"));
        assertEquals("200", text("rejectCountLabel"));

        // An 'A' and its two counts split over two writes still fill the counts.
        click("requestStatsButton");
        assertEquals('S', fromManager.read());
        // Writing the 'A' alone and then pausing makes the counts arrive in a later read, which
        // the wait below shows the manager joins to the 'A'.
        program.toManager.write('A');
        Thread.sleep(300);
        program.toManager.write(new byte[] {1, 2});
        waitForCounts("1", "2");
    }

    @Test(timeout = 60000)
    public void clearStatsZeroesTheCounts() throws Exception {
        program.selectTab(1);
        click("requestStatsButton");
        assertEquals('S', fromManager.read());
        program.toManager.write(new byte[] {'A', 5, 6});
        waitForCounts("5", "6");
        click("clearStatsButton");
        // The test sends no reply to 'C'; the labels reach 0 on the manager's side alone.
        assertEquals('C', fromManager.read());
        waitForCounts("0", "0");
    }

    @Test(timeout = 60000)
    public void controllerTextIsLogged() throws Exception {
        JTextArea log = ProgramDriver.field(program.manager, "logTextArea");
        program.toManager.write("Access ".getBytes());
        // The pause splits the text into two arrivals, and the log must show them joined.
        Thread.sleep(300);
        program.toManager.write("granted\n".getBytes());
        ProgramDriver.waitFor(() -> log.getText().endsWith("Access granted\n"));
    }
}

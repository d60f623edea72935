import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartAndConnectTest {

    private ProgramDriver program;

    @After
    public void tearDown() {
        program.close();
    }

    @Test(timeout = 90000)
    public void connectOpensTheChosenPortAndShowsTheManager() throws Exception {
        // The program starts even when a cursor image is missing from the working directory.
        File image = new File("finger_on.png");
        File moved = new File("target/finger_on.png");
        assertTrue(image.renameTo(moved));
        try {
            program = new ProgramDriver("ttyS91");
        } finally {
            assertTrue(moved.renameTo(image));
        }
        assertFalse(program.manager.isVisible());
        JList<String> portList = ProgramDriver.field(program.selector, "portList");
        assertTrue(ProgramDriver.onEdt(() -> ((javax.swing.DefaultListModel<String>) portList.getModel()).contains("ttyS91")));

        // With no port chosen, Connect leaves the selector up and the manager hidden.
        program.click(ProgramDriver.field(program.selector, "connectButton"));
        Thread.sleep(300);
        assertTrue(program.selector.isShowing());
        assertFalse(program.manager.isVisible());

        // A port that another owner holds cannot be opened: once the open times out, the selector
        // stays up and the manager hidden, with no error thrown, until the port is free.
        List<Throwable> errors = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> errors.add(ex));
        purejavacomm.CommPort other = purejavacomm.CommPortIdentifier.getPortIdentifier("ttyS91").open("Other", 1000);
        program.chooseAndClickConnect("ttyS91");
        assertTrue(program.selector.isShowing());
        assertFalse(program.manager.isVisible());
        assertTrue(errors.isEmpty());
        other.close();

        program.connect("ttyS91");
        assertFalse(program.selector.isVisible());
        assertEquals("Security Manager", program.manager.getTitle());

        program.selectTab(1);
        program.click(ProgramDriver.field(program.manager, "requestStatsButton"));
        assertEquals('S', program.fromManager.read());
    }
}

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

    @Test(timeout = 60000)
    public void connectOpensTheChosenPortAndShowsTheManager() throws Exception {
        program = new ProgramDriver("ttyS91");
        assertFalse(program.manager.isVisible());
        JList<String> portList = ProgramDriver.field(program.selector, "portList");
        assertTrue(ProgramDriver.onEdt(() -> ((javax.swing.DefaultListModel<String>) portList.getModel()).contains("ttyS91")));

        // With no port chosen, Connect leaves the selector up and the manager hidden.
        program.click(ProgramDriver.field(program.selector, "connectButton"));
        Thread.sleep(300);
        assertTrue(program.selector.isShowing());
        assertFalse(program.manager.isVisible());

        program.connect("ttyS91");
        assertFalse(program.selector.isVisible());
        assertEquals("Security Manager", program.manager.getTitle());

        program.selectTab(1);
        program.click(ProgramDriver.field(program.manager, "requestStatsButton"));
        assertEquals('S', program.fromManager.read());
    }
}

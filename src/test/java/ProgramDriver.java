import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertTrue;

/**
 * Starts the program as a user does, on a socat pty pair whose far end the test reads and writes
 * as the controller, and works the windows with the mouse.
 */
class ProgramDriver {

    final PortSelector selector;
    final ManagerInterface manager;
    final InputStream fromManager;  // Far end of the pair: what the manager sends.
    final OutputStream toManager;   // Far end of the pair: what the controller answers.
    private final Process socat;
    private final Robot robot;

    /**
     * Links the near end of a new pty pair as /dev/PORT, then runs ManagerInterface.main.
     */
    ProgramDriver(String port) throws Exception {
        String far = "/tmp/" + port + "-controller";
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/" + port,
                "pty,raw,echo=0,link=" + far).start();
        waitFor(() -> new File("/dev/" + port).exists() && new File(far).exists());
        fromManager = new FileInputStream(far);
        toManager = new FileOutputStream(far);
        robot = new Robot();
        ManagerInterface.main(new String[0]);
        waitFor(() -> frame(PortSelector.class) != null && frame(PortSelector.class).isShowing());
        manager = frame(ManagerInterface.class);
        selector = frame(PortSelector.class);
    }

    static <T> T frame(Class<T> type) {
        for (Frame frame : Frame.getFrames()) {
            if (type.isInstance(frame)) {
                return type.cast(frame);
            }
        }
        return null;
    }

    void close() {
        socat.destroy();
    }

    /**
     * Connects on the port and waits for the manager to show.
     */
    void connect(String port) throws Exception {
        chooseAndClickConnect(port);
        waitFor(manager::isShowing);
    }

    /**
     * Chooses the port in the selector's list and clicks Connect.
     */
    void chooseAndClickConnect(String port) throws Exception {
        JList<String> portList = field(selector, "portList");
        int index = onEdt(() -> ((javax.swing.DefaultListModel<String>) portList.getModel()).indexOf(port));
        Point cell = onEdt(() -> portList.getCellBounds(index, index).getLocation());
        clickAt(portList, cell.x + 5, cell.y + 5);
        click(field(selector, "connectButton"));
    }

    void selectTab(int index) throws Exception {
        JTabbedPane tabs = field(manager, "jTabbedPane1");
        java.awt.Rectangle tab = onEdt(() -> tabs.getBoundsAt(index));
        clickAt(tabs, tab.x + 5, tab.y + 5);
    }

    void click(Component component) throws Exception {
        clickAt(component, component.getWidth() / 2, component.getHeight() / 2);
    }

    void clickAt(Component component, int x, int y) throws Exception {
        press(component, x, y);
        release();
    }

    void press(Component component, int x, int y) throws Exception {
        Point origin = onEdt(component::getLocationOnScreen);
        robot.mouseMove(origin.x + x, origin.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        settle();
    }

    void release() throws Exception {
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        settle();
    }

    /**
     * Lets the X server's events reach the program and be handled. Robot.waitForIdle is not used:
     * it can wait for seconds while the sampling timer is running.
     */
    private void settle() throws Exception {
        robot.delay(100);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Waits up to twenty seconds for the condition, then fails.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

/*
 * Desktop front end for a serial-connected security controller: it records a touch gesture as a
 * password, sends it, and requests or clears admit and reject counts. The constructor builds the
 * window, loads two cursors, prepares a 300-byte sample buffer and a 50 ms timer, then shows a
 * PortSelector. initCommunication opens the chosen port through initSerial and only then swaps the
 * selector for this window. While the Start/Stop toggle is on, the timer samples the pad into
 * pwBuffer, and Send writes that buffer behind a one-byte command. Incoming bytes arrive in
 * serialEvent, where flags shared with the stats button decide whether a byte is a count or log
 * text.
 */
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.Timer;

/**
 * Registered as the listener of the opened port in initSerial, so serialEvent receives port events
 * once initCommunication has succeeded.
 */
public class ManagerInterface extends javax.swing.JFrame implements
        SerialPortEventListener {

    /**
     * Seconds; initSerial multiplies by 1000 because CommPortIdentifier.open takes its wait in
     * milliseconds, giving 30000.
     */
    private static int TIMEOUT = 30;
    /**
     * Holds 150 x,y sample pairs; at one pair per 50 ms tick, a full recording lasts 150 × 50 =
     * 7500 ms before the timer stops itself.
     */
    private static int BUFFER_SIZE = 300;
    /**
     * Pad width is split into this many columns; normalizeX yields 0 to 32 inclusive, because
     * positions at or past the last full column clamp to the grid size itself.
     */
    private static byte PW_GRID_SIZE_X = 32;
    /**
     * Pad height is split into this many rows; normalizeY yields 0 to 24 inclusive, with the value
     * growing toward the top of the pad.
     */
    private static byte PW_GRID_SIZE_Y = 24;
    /**
     * Command byte that precedes the count byte and the whole buffer in sendPwButtonMouseClicked.
     */
    private static byte MSG_SEND_PW = 'P';
    /**
     * Sent by requestStatsButtonMouseClicked; serialEvent then expects MSG_ACK followed by the two
     * count bytes.
     */
    private static byte MSG_REQUEST_STATS = 'S';
    /**
     * Sent by clearStatsButtonMouseClicked, which zeroes both labels locally without waiting for
     * any reply.
     */
    private static byte MSG_CLR_STATS = 'C';
    /**
     * Compared with the first byte read after a stats request; read returns an int from 0 to 255,
     * and 'A' widens to 65 for the comparison.
     */
    private static byte MSG_ACK = 'A';
    
    private InputStream is;                     // Serial input stream.
    private OutputStream os;                    // Serial output stream.
    private PortSelector selector;              // GUI for initiating communcation with security device.
    private SerialPort serialPort;              // Opened serial port.
    private Cursor touchCursorOn;               // Cursor for when a finger is touching the touchpad.
    private Cursor touchCursorOff;              // Cursor for when a finger is not touching the touchpad.
    private Timer pwTimer;                      // Timer to control the rate of sampling the touchpad.
    /**
     * Holds interleaved pairs, with x at even indexes and y at odd ones; a 0,0 pair is written for
     * each tick without a touch.
     */
    private byte[] pwBuffer;                    // Buffer for storing a new password.
    /**
     * Next free index; it moves by 2 per tick, so it stays even and equals 2 × the number of
     * samples taken. It is reset to 0 only when a recording starts.
     */
    private int pwPos;                          // Position in the password buffer.
    private boolean recordingPw;                // Flag for knowing if a new password is being recorded.
    /**
     * Written by the pad's press and release handlers and read by the timer on each tick.
     */
    private boolean pwPressing;                 // Flag for knowing if the touchpad is being touched.
    /**
     * Together with receivingStats and receivedAdmit, this forms a small parser state that
     * persists across serialEvent calls; it is set by a stats request and cleared by the very next
     * byte read, whatever that byte is.
     */
    private boolean expectingStats;             // Flag for if the interface is expecting the stats.
    private boolean receivedAdmit;              // Flag for when the interface has received the admission stats.
    /**
     * Set after MSG_ACK; the next byte is the admit count and the one after it the reject count,
     * which clears this flag.
     */
    private boolean receivingStats;             // Flag for when the interface is receiving stats.
    private javax.swing.JLabel admitCountLabel; // Label for receiving the number of authorized logins.
    private javax.swing.JButton clearStatsButton;   // Button for clearing logged stats.
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;         // Panel for the access control tab.
    private javax.swing.JPanel jPanel2;         // Panel for the stats tab.
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextArea logTextArea;  // Text area for displaying responses from the controller.
    private javax.swing.JPanel pwPad;           // Touchpad for capturing password gestures.
    private javax.swing.JToggleButton pwStartStopButton;    // Button to start and stop password gesture recording.
    private javax.swing.JLabel rejectCountLabel;    // Label for receiving the number of rejected logins.
    private javax.swing.JButton requestStatsButton; // Button for requesting stats from the controller.
    private javax.swing.JButton sendPwButton;   // Button for sending a password to the controller.

    /**
     * initComponents must run first, because the rest of the constructor sets the cursor on pwPad
     * and the timer action refers to pwPad and the buttons.
     */
    public ManagerInterface() {
        initComponents();

        recordingPw = false;
        pwPressing = false;
        expectingStats = false;
        receivedAdmit = false;
        receivingStats = false;

        // Set the custom cursor images for touching and not touching the touchpad.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Both images are read from the working directory. If either cannot be read, the catch
        // only logs and the pad keeps the default cursor.
        BufferedImage imgOn = null;
        BufferedImage imgOff = null;
        try {
            imgOn = ImageIO.read(new File("finger_on.png"));
            imgOff = ImageIO.read(new File("finger_off.png"));
        } catch (IOException ex) {
            Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (imgOn != null && imgOff != null) {
            // The hotspot sits at the image centre, so the reported pointer position lines up with
            // the middle of the finger image; a 32x32 image, for example, would give (16, 16).
            touchCursorOn = toolkit.createCustomCursor(
                    imgOn, new Point(imgOn.getWidth() / 2, imgOn.getHeight() / 2), "fingerOn");
            touchCursorOff = toolkit.createCustomCursor(
                    imgOff, new Point(imgOff.getWidth() / 2, imgOff.getHeight() / 2), "fingerOff");
        }
        // Starts in the not-touching state, matching pwPressing = false.
        pwPad.setCursor(touchCursorOff);

        // Setup the password buffer.
        pwBuffer = new byte[BUFFER_SIZE];
        pwPos = 0;

        // Define the timer action for sampling the touchpad.
        Action savePositionAction = new AbstractAction() {

            // A Swing timer fires this on the event dispatch thread every 50 ms while recording;
            // each tick writes exactly one x,y pair, either the normalized pointer position or
            // 0,0.
            public void actionPerformed(ActionEvent e) {

                // Stop recording if the end of the password buffer has been reached.
                if (pwPos + 2 > BUFFER_SIZE) {
                    pwTimer.stop();
                    sendPwButton.setEnabled(true);
                    pwStartStopButton.setText("Start");
                    pwStartStopButton.setSelected(false);
                    recordingPw = false;
                    return;
                }

                // getMousePosition returns null when the pointer is not over the pad, so a drag
                // that leaves the pad records 0,0 even while the button is held.
                Point pt = pwPad.getMousePosition();

                // Read on every tick rather than cached, so resizing the window changes the step
                // sizes used by the normalizers.
                int padSizeX = pwPad.getWidth();
                int padSizeY = pwPad.getHeight();

                // Store the normalized location if a finger is touching the touchpad.
                if (pt != null && pwPressing) {
                    pwBuffer[pwPos++] = normalizeX(pt.x, padSizeX);
                    pwBuffer[pwPos++] = normalizeY(pt.y, padSizeY);
                } else {
                    pwBuffer[pwPos++] = 0;
                    pwBuffer[pwPos++] = 0;
                }
            }

            // Maps a pixel column to a grid column by integer division by step = width / 32. With
            // the pad's preferred width of 248, step is 7, so x = 100 gives 14 and x = 247 gives
            // 35, which is clamped to 32.
            private byte normalizeX(int x, int padSizeX) {
                byte gridSize = PW_GRID_SIZE_X;
                int step = padSizeX / gridSize;

                x = x / step;

                if (x < 0) {
                    return 0;
                } else if (x < gridSize) {
                    return (byte) x;
                } else {
                    return gridSize;
                }
            }

            // Works like normalizeX but inverted, so row values rise toward the top. With the
            // preferred height of 165, step is 6: y = 30 gives 24 - 5 = 19, y = 0 gives 24 and
            // stays 24, and y = 164 gives 24 - 27 = -3, which is clamped to 0.
            private byte normalizeY(int y, int padSizeY) {
                byte gridSize = PW_GRID_SIZE_Y;
                int step = padSizeY / gridSize;

                y = gridSize - (y / step);

                if (y < 0) {
                    return 0;
                } else if (y < gridSize) {
                    return (byte) y;
                } else {
                    return gridSize;
                }
            }
        };

        // Create the timer for sampling the touchpad.
        pwTimer = new Timer(50, savePositionAction);

        // Create the PortSelector GUI.
        selector = new PortSelector(this);
        // The manager frame itself stays hidden; initCommunication shows it once a port has been
        // opened.
        selector.setVisible(true);
    }

    /**
     * Builds three tabs. Access holds the pad with the Send and Start/Stop buttons, Stats holds
     * the two count labels with the request and clear buttons, and Logger holds the text area that
     * serialEvent fills. Each button is wired through a mouseClicked listener to the matching
     * handler below.
     */
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        sendPwButton = new javax.swing.JButton();
        pwStartStopButton = new javax.swing.JToggleButton();
        jPanel4 = new javax.swing.JPanel();
        pwPad = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        admitCountLabel = new javax.swing.JLabel();
        rejectCountLabel = new javax.swing.JLabel();
        requestStatsButton = new javax.swing.JButton();
        clearStatsButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        logTextArea = new javax.swing.JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Security Manager");
        setAlwaysOnTop(true);

        sendPwButton.setText("Send");
        // These handlers hang on mouse events, not action events, so only mouse clicks reach them;
        // activating a button from the keyboard does not.
        sendPwButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                sendPwButtonMouseClicked(evt);
            }
        });

        pwStartStopButton.setText("Start");
        pwStartStopButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                pwStartStopButtonMouseClicked(evt);
            }
        });

        jPanel4.setBackground(new java.awt.Color(204, 204, 204));

        pwPad.setBackground(new java.awt.Color(255, 255, 255));
        // Press and release on the pad toggle pwPressing; Swing delivers the release to the
        // component that got the press, so releasing outside the pad still clears the flag.
        pwPad.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pwPadMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                pwPadMouseReleased(evt);
            }
        });

        GroupLayout pwPadLayout = new GroupLayout(pwPad);
        pwPad.setLayout(pwPadLayout);
        // Gaps of 248 and 165 give the pad its preferred size, which fixes the grid steps used in
        // the normalizers.
        pwPadLayout.setHorizontalGroup(
            pwPadLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 248, Short.MAX_VALUE)
        );
        pwPadLayout.setVerticalGroup(
            pwPadLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 165, Short.MAX_VALUE)
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pwPad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pwPad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 52, Short.MAX_VALUE)
                .addComponent(sendPwButton)
                .addGap(24, 24, 24))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(132, 132, 132)
                .addComponent(pwStartStopButton)
                .addContainerGap(247, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(42, 42, 42)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 41, Short.MAX_VALUE)
                .addComponent(pwStartStopButton)
                .addGap(28, 28, 28))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addComponent(sendPwButton)
                .addContainerGap(248, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Access", jPanel1);

        jLabel1.setText("Admisison Count:");

        jLabel2.setText("Rejection Count:");

        // Both counts show 0 until a stats reply or a clear changes them.
        admitCountLabel.setText("0");

        rejectCountLabel.setText("0");

        requestStatsButton.setText("Request Stats");
        requestStatsButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                requestStatsButtonMouseClicked(evt);
            }
        });

        clearStatsButton.setText("Clear Stats");
        clearStatsButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                clearStatsButtonMouseClicked(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(53, 53, 53)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(requestStatsButton)
                        .addGap(30, 30, 30)
                        .addComponent(clearStatsButton))
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(jLabel2)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(rejectCountLabel))
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addGap(100, 100, 100)
                            .addComponent(admitCountLabel))))
                .addContainerGap(167, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(56, 56, 56)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(admitCountLabel))
                .addGap(46, 46, 46)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(rejectCountLabel))
                .addGap(67, 67, 67)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(requestStatsButton)
                    .addComponent(clearStatsButton))
                .addContainerGap(101, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Stats", jPanel2);

        logTextArea.setColumns(20);
        logTextArea.setRows(5);
        jScrollPane1.setViewportView(logTextArea);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(37, 37, 37)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 364, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(35, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(30, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Logger", jPanel3);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 441, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(31, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 349, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(19, Short.MAX_VALUE))
        );

        // pack sizes the frame to the preferred sizes set above.
        pack();
    }

    private void sendPwButtonMouseClicked(MouseEvent evt) {
        // A disabled button still hands mouse clicks to its listeners, so nothing goes out while
        // a recording is filling the buffer.
        if (!sendPwButton.isEnabled()) {
            return;
        }
        try {
            // Send the recorded password to the controller: the command, the number of sample pairs and the password buffer content.
            os.write(MSG_SEND_PW);
            // The count byte comes from the buffer length: 300 / 2 = 150. OutputStream.write keeps
            // only the low 8 bits, so the receiver gets 150 as one unsigned byte.
            os.write(pwBuffer.length / 2);
            // The whole 300-byte buffer goes out, not just the first pwPos bytes; any unrecorded
            // tail is zeros, because the array starts zeroed and starting a recording clears it
            // again.
            os.write(pwBuffer);
        } catch (IOException ex) {
            Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Echoes only the samples recorded so far to standard output, one byte per line; this runs
        // even when the write above threw.
        for (int i = 0; i < pwPos; i++) {
            System.out.println(pwBuffer[i]);
        }
    }

    /**
     * Only press and release change pwPressing, so the flag can be true while the timer is
     * stopped; it takes effect only on timer ticks.
     */
    private void pwPadMousePressed(MouseEvent evt) {
        pwPad.setCursor(touchCursorOn);
        pwPressing = true;
    }

    private void pwPadMouseReleased(MouseEvent evt) {
        pwPad.setCursor(touchCursorOff);
        pwPressing = false;
    }

    /**
     * Stopping re-enables Send. Starting rewinds pwPos and clears the buffer, so a new recording
     * keeps none of an earlier one's samples, and disables Send so the buffer cannot go out while
     * it is still filling.
     */
    private void pwStartStopButtonMouseClicked(MouseEvent evt) {
        if (recordingPw) {
            pwTimer.stop();
            sendPwButton.setEnabled(true);
            pwStartStopButton.setText("Start");
            recordingPw = false;
        } else {
            pwPos = 0;
            java.util.Arrays.fill(pwBuffer, (byte) 0);
            sendPwButton.setEnabled(false);
            pwStartStopButton.setText("Stop");
            recordingPw = true;
            // The timer starts last, after the buffer is cleared and pwPos rewound, so the first
            // tick writes at index 0.
            pwTimer.start();
        }
    }

    /**
     * expectingStats is set only after the command byte is written; if the write throws, the flag
     * is not set and incoming bytes keep going to the log.
     */
    private void requestStatsButtonMouseClicked(MouseEvent evt) {
        try {
            os.write(MSG_REQUEST_STATS);
            expectingStats = true;
        } catch (IOException ex) {
            Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The labels are zeroed only when the write succeeds; any bytes the controller sends back land
     * in the log, since no stats flag is set here.
     */
    private void clearStatsButtonMouseClicked(MouseEvent evt) {
        try {
            os.write(MSG_CLR_STATS);
            admitCountLabel.setText("0");
            rejectCountLabel.setText("0");
        } catch (IOException ex) {
            Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The serial library calls this for port events; only DATA_AVAILABLE does any work, and the
     * listed status events are ignored. Bytes are drained until available() reports 0 and routed
     * by the stats flags, and any text bytes are appended to the log in a single insert at the
     * end.
     */
    public void serialEvent(SerialPortEvent spe) {
        // Collects only the bytes meant for the log during this one call.
        StringBuffer buffer = new StringBuffer();
        int rxElement;

        switch (spe.getEventType()) {
            case SerialPortEvent.BI:
            case SerialPortEvent.OE:
            case SerialPortEvent.FE:
            case SerialPortEvent.PE:
            case SerialPortEvent.CD:
            case SerialPortEvent.CTS:
            case SerialPortEvent.DSR:
            case SerialPortEvent.RI:
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                break;
            case SerialPortEvent.DATA_AVAILABLE:
                try {
                    // is stays null until initSerial fetches the streams, which happens after the
                    // listener is registered, so an event arriving that early reads nothing.
                    if (this.is != null) {
                        while (this.is.available() > 0) {
                            rxElement = this.is.read();
                            // Worked case after a stats request: bytes 65, 12, 3 set
                            // receivingStats, show 12 as admissions, then show 3 as rejections and
                            // return to log mode. If the first byte is not 65, it is logged and no
                            // counts are read.
                            if (expectingStats) {
                                expectingStats = false;
                                if (rxElement == MSG_ACK) {
                                    receivingStats = true;
                                    // The ACK byte itself is not written to the log.
                                    continue;
                                } else {
                                    buffer.append((char) rxElement);
                                }
                            } else if (receivingStats) {
                                if (receivedAdmit) {
                                    // Each count is a single byte, so each label shows a value
                                    // from 0 to 255.
                                    rejectCountLabel.setText(Integer.toString(rxElement));
                                    receivingStats = false;
                                    receivedAdmit = false;
                                } else {
                                    admitCountLabel.setText(Integer.toString(rxElement));
                                    receivedAdmit = true;
                                }
                            } else {
                                buffer.append((char) rxElement);
                            }
                        }
                        // Inserting at the current text length appends to the log; with no log
                        // bytes, an empty string is inserted.
                        logTextArea.insert(buffer.toString(),
                                logTextArea.getText().length());
                    }
                } catch (IOException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
        }
    }

    public void initCommunication() {
        // With no port chosen, or when the chosen port cannot be opened, the selector stays open
        // and the manager stays hidden, so the user can pick again.
        if (selector.getPortName() == null) {
            System.out.println("No port selected. Try again.\n");
            return;
        }

        //show password gesture interface and initialize serial communication
        initSerial();
        // initSerial returns before assigning serialPort when the open throws PortInUseException,
        // and the field is null until a port is opened, so this check keeps the selector up after
        // a failed open.
        if (serialPort == null) {
            return;
        }
        setVisible(true);
        selector.setVisible(false);
    }

    /**
     * Opens the port under the owner name shown, waiting up to 30 s if another application holds
     * it. It then registers this object as listener, enables data-available events, sets 8 data
     * bits, 1 stop bit, no parity and no flow control at the selector's baud rate, and finally
     * fetches the streams. Only PortInUseException ends it early; later failures are logged and
     * the method carries on.
     */
    private void initSerial() {
        System.out.println("Trying to open " + selector.getPortID().getName() + "...");
        // Only PORT_SERIAL is handled; any other port type falls through the switch and opens
        // nothing.
        switch (selector.getPortID().getPortType()) {
            case CommPortIdentifier.PORT_SERIAL:
                try {
                    serialPort = (SerialPort) selector.getPortID().open("Manager Port", TIMEOUT * 1000);
                } catch (PortInUseException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }

                try {
                    serialPort.addEventListener(this);
                } catch (TooManyListenersException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                }

                // Without this call, the port raises no DATA_AVAILABLE events and serialEvent
                // never reads.
                serialPort.notifyOnDataAvailable(true);

                try {
                    serialPort.setSerialPortParams(
                            selector.getBaudRate(),
                            SerialPort.DATABITS_8,
                            SerialPort.STOPBITS_1,
                            SerialPort.PARITY_NONE);
                    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
                } catch (UnsupportedCommOperationException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                }

                try {
                    is = serialPort.getInputStream();
                    os = serialPort.getOutputStream();
                } catch (IOException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
        }
    }

    /**
     * Builds the manager on the event dispatch thread after trying the system look and feel; each
     * failure to set it is logged, and the default look stays.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                try {
                    javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InstantiationException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                } catch (javax.swing.UnsupportedLookAndFeelException ex) {
                    Logger.getLogger(ManagerInterface.class.getName()).log(Level.SEVERE, null, ex);
                }

                // The constructor shows the PortSelector; the manager's own window appears only
                // through initCommunication.
                ManagerInterface manager = new ManagerInterface();

                // Set the managers interface to be off by default.
                manager.setVisible(false);
            }
        });
    }
}

/*
 * Lets the user pick a serial port and a baud rate before anything is opened. The constructor
 * builds the widgets, then fills the list from the port identifiers it enumerates. It keeps each
 * identifier in ports at the same index as its name in the list model. A mouse click on Connect
 * only calls the manager's initCommunication; the choice stays in this frame and is read back
 * through getPortName, getPortID and getBaudRate.
 */
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class PortSelector extends javax.swing.JFrame {

    /**
     * Baud rates offered, the first one chosen by default.
     */
    private static Integer[] BAUD_RATES = {9600, 19200, 38400, 57600, 115200};

    private ManagerInterface manager;           // Manager that opens the chosen port on Connect.
    /**
     * Ports found at start-up, in the order of the names in portList.
     */
    private ArrayList<CommPortIdentifier> ports;
    private javax.swing.JComboBox<Integer> baudRateComboBox;    // Choice of the baud rate.
    private javax.swing.JButton connectButton;  // Button for opening the chosen port.
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<String> portList; // List of the names of the ports found.

    public PortSelector(ManagerInterface manager) {
        this.manager = manager;
        // Must come before the ports are listed, because portList is created here and setModel
        // would otherwise meet a null field.
        initComponents();

        // List the ports that are found.
        ports = new ArrayList<CommPortIdentifier>();
        // Filled in the same loop as ports, so list index i and ports.get(i) name the same port;
        // when no ports are found, both stay empty and the list shows nothing.
        DefaultListModel<String> names = new DefaultListModel<String>();
        Enumeration<CommPortIdentifier> found = CommPortIdentifier.getPortIdentifiers();
        while (found.hasMoreElements()) {
            CommPortIdentifier portID = found.nextElement();
            ports.add(portID);
            names.addElement(portID.getName());
        }
        portList.setModel(names);
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        portList = new javax.swing.JList<String>();
        jLabel2 = new javax.swing.JLabel();
        // Built from BAUD_RATES, so the first entry, 9600, stays selected until the user picks
        // another.
        baudRateComboBox = new javax.swing.JComboBox<Integer>(BAUD_RATES);
        connectButton = new javax.swing.JButton();

        // Closing this window exits the program, since the manager is still hidden.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Select Port");

        jLabel1.setText("Port:");

        // With single selection, getSelectedValue and getSelectedIndex refer to one port.
        portList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(portList);

        jLabel2.setText("Baud Rate:");

        connectButton.setText("Connect");
        // Only mouse clicks on the button are listened for: a press and release over it raise
        // mouseClicked.
        connectButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectButtonMouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baudRateComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(connectButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(baudRateComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(connectButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the window from the layout's preferred sizes, so it has to follow the layout
        // setup.
        pack();
    }

    private void connectButtonMouseClicked(MouseEvent evt) {
        // No selection or baud rate is passed here; they stay readable through this frame's
        // getters.
        manager.initCommunication();
    }

    /**
     * Name of the chosen port, or null when none is chosen.
     */
    public String getPortName() {
        return portList.getSelectedValue();
    }

    public CommPortIdentifier getPortID() {
        // Needs a selected port: with none, getSelectedIndex gives -1 and ArrayList.get throws
        // IndexOutOfBoundsException. The index is valid for ports because the list and ports were
        // filled together.
        return ports.get(portList.getSelectedIndex());
    }

    public int getBaudRate() {
        // The cast unboxes the selected Integer; the combo box is not made editable, so the item
        // is one of BAUD_RATES.
        return (Integer) baudRateComboBox.getSelectedItem();
    }
}

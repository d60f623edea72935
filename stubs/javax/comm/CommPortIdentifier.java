/*
 * Stand-in for javax.comm.CommPortIdentifier from the Java Communications API, which no package
 * registry serves. Only the members that the program calls; the port work is PureJavaComm's.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

    public static final int PORT_SERIAL = purejavacomm.CommPortIdentifier.PORT_SERIAL;

    private final purejavacomm.CommPortIdentifier id;   // The PureJavaComm identifier behind this one.

    private CommPortIdentifier(purejavacomm.CommPortIdentifier id) {
        this.id = id;
    }

    public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
        Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
        Enumeration<purejavacomm.CommPortIdentifier> found = purejavacomm.CommPortIdentifier.getPortIdentifiers();
        while (found.hasMoreElements()) {
            ports.add(new CommPortIdentifier(found.nextElement()));
        }
        return ports.elements();
    }

    public String getName() {
        return id.getName();
    }

    public int getPortType() {
        return id.getPortType();
    }

    /**
     * Opens the port, waiting up to timeout milliseconds for its owner to release it. Only serial
     * ports are opened by the program.
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        try {
            return new SerialPort((purejavacomm.SerialPort) id.open(appName, timeout));
        } catch (purejavacomm.PortInUseException ex) {
            throw new PortInUseException(ex);
        }
    }
}

/*
 * Stand-in for javax.comm.SerialPortEvent from the Java Communications API, which no package
 * registry serves. It wraps PureJavaComm's event; the constants are PureJavaComm's.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

    public static final int DATA_AVAILABLE = purejavacomm.SerialPortEvent.DATA_AVAILABLE;
    public static final int OUTPUT_BUFFER_EMPTY = purejavacomm.SerialPortEvent.OUTPUT_BUFFER_EMPTY;
    public static final int CTS = purejavacomm.SerialPortEvent.CTS;
    public static final int DSR = purejavacomm.SerialPortEvent.DSR;
    public static final int RI = purejavacomm.SerialPortEvent.RI;
    public static final int CD = purejavacomm.SerialPortEvent.CD;
    public static final int OE = purejavacomm.SerialPortEvent.OE;
    public static final int PE = purejavacomm.SerialPortEvent.PE;
    public static final int FE = purejavacomm.SerialPortEvent.FE;
    public static final int BI = purejavacomm.SerialPortEvent.BI;

    private final int eventType;    // One of the constants above.

    SerialPortEvent(SerialPort source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}

/*
 * Stand-in for javax.comm.SerialPort from the Java Communications API, which no package registry
 * serves. Only the members that the program calls, each handed on to an open PureJavaComm port.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPort {

    public static final int DATABITS_8 = purejavacomm.SerialPort.DATABITS_8;
    public static final int STOPBITS_1 = purejavacomm.SerialPort.STOPBITS_1;
    public static final int PARITY_NONE = purejavacomm.SerialPort.PARITY_NONE;
    public static final int FLOWCONTROL_NONE = purejavacomm.SerialPort.FLOWCONTROL_NONE;

    private final purejavacomm.SerialPort port;     // The open PureJavaComm port.

    SerialPort(purejavacomm.SerialPort port) {
        this.port = port;
    }

    /**
     * Registers the one listener; PureJavaComm's events reach it as this API's events.
     */
    public void addEventListener(final SerialPortEventListener listener) throws TooManyListenersException {
        port.addEventListener(new purejavacomm.SerialPortEventListener() {

            public void serialEvent(purejavacomm.SerialPortEvent ev) {
                listener.serialEvent(new SerialPortEvent(SerialPort.this, ev.getEventType()));
            }
        });
    }

    public void notifyOnDataAvailable(boolean enable) {
        port.notifyOnDataAvailable(enable);
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        try {
            port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        } catch (purejavacomm.UnsupportedCommOperationException ex) {
            throw new UnsupportedCommOperationException(ex);
        }
    }

    public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
        try {
            port.setFlowControlMode(flowControl);
        } catch (purejavacomm.UnsupportedCommOperationException ex) {
            throw new UnsupportedCommOperationException(ex);
        }
    }

    public InputStream getInputStream() throws IOException {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }
}

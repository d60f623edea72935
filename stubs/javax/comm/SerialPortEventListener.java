/*
 * Stand-in for javax.comm.SerialPortEventListener from the Java Communications API, which no
 * package registry serves.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent ev);
}

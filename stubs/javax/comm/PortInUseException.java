/*
 * Stand-in for javax.comm.PortInUseException from the Java Communications API, which no package
 * registry serves. It carries PureJavaComm's exception as its cause.
 */
package javax.comm;

public class PortInUseException extends Exception {

    public PortInUseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

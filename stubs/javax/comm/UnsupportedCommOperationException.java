/*
 * Stand-in for javax.comm.UnsupportedCommOperationException from the Java Communications API,
 * which no package registry serves. It carries PureJavaComm's exception as its cause.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

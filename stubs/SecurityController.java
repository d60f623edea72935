/*
 * A plain stand-in for the security controller device, which is not rebuilt here. It speaks the
 * controller's side of the manager's serial protocol at the far end of a socat pty pair, so the
 * program can be run without the device:
 *
 *   java -cp target/classes SecurityController PATH [ADMISSIONS REJECTIONS]
 *
 * 'S' is answered with 'A', the admission count and the rejection count, one byte each; 'C' sets
 * both counts to 0; 'P', a count byte and that many x,y pairs are kept as the stored password and
 * answered with a line of text for the manager's log.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SecurityController {

    public static void main(String[] args) throws IOException {
        int admissions = args.length > 2 ? Integer.parseInt(args[1]) : 0;   // Admission count.
        int rejections = args.length > 2 ? Integer.parseInt(args[2]) : 0;   // Rejection count.
        byte[] password = new byte[0];  // Stored password samples, as x,y pairs.
        DataInputStream in = new DataInputStream(new FileInputStream(args[0]));
        OutputStream out = new FileOutputStream(args[0]);
        System.out.println("Controller on " + args[0] + ", counts " + admissions + " and " + rejections);

        int command;
        while ((command = in.read()) != -1) {
            switch (command) {
                case 'S':
                    out.write(new byte[] {'A', (byte) admissions, (byte) rejections});
                    System.out.println("Received S, answered A " + admissions + " " + rejections);
                    break;
                case 'C':
                    admissions = 0;
                    rejections = 0;
                    System.out.println("Received C, counts cleared");
                    break;
                case 'P':
                    password = new byte[in.readUnsignedByte() * 2];
                    in.readFully(password);
                    int touches = 0;
                    for (int i = 0; i < password.length; i += 2) {
                        if (password[i] != 0 || password[i + 1] != 0) {
                            touches++;
                        }
                    }
                    String reply = "Password stored: " + password.length / 2 + " samples, "
                            + touches + " touches.\n";
                    out.write(reply.getBytes("US-ASCII"));
                    System.out.print("Received P, answered " + reply);
                    break;
                default:
                    System.out.println("Received unknown byte " + command + ", no answer");
            }
        }
    }
}

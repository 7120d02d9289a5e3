/*
 * Static logging helpers. init sends standard output to log.txt in append mode and writes a
 * timestamped header, log and logln print and flush, and exception also posts the message to the
 * registered Model when there is one.
 */
package vm;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class Debug {
    public static void init(Model m, String what) {
        try {
            model = m;
            FileOutputStream fdOut =
                    new FileOutputStream("log.txt", true);
            // An autoflushing PrintStream over a 128-byte buffer, so all later System.out output
            // goes to the file.
            System.setOut(new PrintStream(new BufferedOutputStream(fdOut, 128), true));
            logln(new Date().toString() + " - " + what);
        } catch (IOException io) {
            logln("Can not create log.txt");
        }
    }

    public static void log(String str) {
        System.out.print(str);
        System.out.flush();
    }

    public static void logln(String str) {
        System.out.println(str);
        System.out.flush();
    }

    public static void exception(String str) {
        System.out.println(str);
        if (model != null) model.postErrorSer(str);
    }

    static Model model = null;
}

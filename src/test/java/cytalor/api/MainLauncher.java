package cytalor.api;

import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the console program cytalor.api.Main inside Robolectric's sandbox, which gives it the
 * Android classes that the library reads. Not a test: run it as the README says. Surefire owns
 * the JVM's standard input, so Main reads the terminal instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncher {

    @Test
    public void run() throws Exception {
        try {
            System.setIn(new FileInputStream("/dev/tty"));
        } catch (IOException e) {
            // no terminal: Main reads the JVM's own input
        }
        System.out.println("Signing in as act_test; press Enter to sign out.");
        Main.main(new String[0]);
        System.out.println("Signed out.");
    }
}

package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 9: the MIDlet started by MicroEmulator shows the JAD warning, then on "No" the logo and the terms. */
public class StartTest {
    @BeforeClass
    public static void startApp() throws Exception {
        AppRun.start();
    }

    @Test
    public void jadWarningThenLogoThenTerms() throws Exception {
        Screen warning = AppRun.waitScreen(JadWarningScreen.class);
        assertTrue("the unsigned build shows its warning", warning.hasDialog());
        AppRun.softRight();
        AppRun.waitScreen(SplashScreen3.class);
        Screen terms = AppRun.waitScreen(TermsScreen.class);
        System.out.println("terms screen: " + terms + " dialog " + terms.hasDialog());
    }
}

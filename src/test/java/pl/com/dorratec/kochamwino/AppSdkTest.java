package pl.com.dorratec.kochamwino;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;

import com.ixlera.sdk.client.Client;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.injector.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The app's Application builds the SDK once, with its components set up. */
@RunWith(RobolectricTestRunner.class)
public class AppSdkTest {

    @Test
    public void applicationBuildsTheSdkWhichCannotBeBuiltAgain() throws Exception {
        // The client session starts at the build: the SDK backend stand-in knows this client.
        waitFor(() -> Client.getUuid() != null && TestApp.sdk.clients().containsKey(Client.getUuid()));
        assertFalse(Injector.isPushEncrypted(new HashMap<>()));
        try {
            Ixlera.Builder.with(RuntimeEnvironment.getApplication(), "another-key", "kochamwino").build();
            fail("a second build");
        } catch (ExceptionInInitializerError expected) {
            // built once per process
        }
    }
}

package start;

import com.sdk.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the SDK's demo app (com.sdk.main.MainActivity) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {

    @Test
    public void start() throws Exception {
        Screen.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.run(3000);
        Screen.show(activity, "demo");
    }
}

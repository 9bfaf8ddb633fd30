package start;

import cn.welmefen.common.example.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the aggregator's host example, which loads the DeepseaSdkAdapter plug-in, against the server
 * stand-in; then taps its login button, which opens the SDK's login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    @Test
    public void start() throws Exception {
        Screen.startServer();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Screen.run(3000);
        Screen.show(activity, "host");
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        Screen.run(500);
        Screen.show(activity, "host-login");
    }
}

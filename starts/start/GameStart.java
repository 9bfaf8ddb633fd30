package start;

import com.norderen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the Egret game shell (com.norderen.MainActivity): splash, update from the CDN of the server
 * stand-in, launch of the (stand-in) Egret runtime with its loading image, and a tap on that image,
 * which opens the SDK's login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        Screen.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.run(1000);
        Screen.show(activity, "game-splash");
        Screen.run(1000);
        Screen.show(activity, "game-update");
        Screen.run(3000);
        Screen.show(activity, "game");
        // the player taps the loading image: the SDK's login opens
        android.widget.FrameLayout root = (android.widget.FrameLayout) activity.findViewById(android.R.id.content);
        android.view.ViewGroup game = (android.view.ViewGroup) root.getChildAt(0);
        game.getChildAt(1).performClick();
        Screen.run(500);
        Screen.show(activity, "game-login");
    }
}

package com.dornebex.floatingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.SdkTestBase;
import com.sdk.main.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class FloatingBallTest extends SdkTestBase {

    private static Object field(Object owner, String name) throws Exception {
        Field field = FloatingViewController.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static FloatingViewController loggedInBall(MainActivity activity) throws Exception {
        createAccount("ball01", "ballpwd1");
        loginThroughDialog(activity, "ball01", "ballpwd1");
        waitFor(() -> toast() != null && toast().startsWith("LoginSuccessed"));
        return FloatingViewController.getSdkInstance(activity);
    }

    @Test
    public void loginShowsBallAndTapOpensMenuWithEntries() throws Exception {
        FloatingViewController controller = loggedInBall(startDemo());
        ImageView ball = (ImageView) field(controller, "circleButton");
        assertNotNull(ball.getParent());
        ball.performClick();
        MenuListView menu = (MenuListView) field(controller, "childView");
        assertNotNull(menu.getParent());
        assertEquals(2, menu.getChildCount());
        // the ball starts at the right edge, so the menu opens to its left with the first entry nearest
        assertEquals("切换账号", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("客服", ((TextView) menu.getChildAt(1)).getText().toString());
        // docked at the right edge, the ball's left is screenWidth - its width: the menu ends there
        ShadowLooper.idleMainLooper();
        int menuX = ((WindowManager.LayoutParams) field(controller, "wmcParams")).x;
        int screenWidth = (Integer) field(controller, "screenWidth");
        assertEquals(screenWidth - ball.getWidth(), menuX + menu.getWidth(), 2);
        TextView entry = (TextView) menu.getChildAt(0);
        // each Chinese character is one em wide
        assertTrue(entry.getTextSize() * entry.length() <= entry.getWidth());
        ball.performClick();
        assertNull(field(controller, "childView"));

        ball.performClick();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertNull(field(controller, "childView"));
    }

    @Test
    public void pauseRemovesBallAndResumeShowsItAgain() throws Exception {
        ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> logged("onInitSuccess"));
        FloatingViewController controller = loggedInBall(demo.get());
        ImageView ball = (ImageView) field(controller, "circleButton");
        demo.pause();
        assertNull(ball.getParent());
        demo.resume();
        assertNotNull(((ImageView) field(controller, "circleButton")).getParent());

        // the game's next activity shows the ball in its own window
        demo.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ball = (ImageView) field(FloatingViewController.getSdkInstance(next), "circleButton");
        assertSame(next, ball.getContext());
        assertNotNull(ball.getParent());
    }

    @Test
    public void logoutFromMenuRemovesBall() throws Exception {
        FloatingViewController controller = loggedInBall(startDemo());
        ImageView ball = (ImageView) field(controller, "circleButton");
        ball.performClick();
        MenuListView menu = (MenuListView) field(controller, "childView");
        ViewGroup container = (ViewGroup) menu.getParent();
        menu.getChildAt(0).performClick();
        waitFor(() -> ball.getParent() == null);
        assertNull(container.getParent());
        assertEquals("", com.dornebex.util.SDKSettings.token);
        // the demo's logout listener logs in again: the saved account's quick login shows
        assertNotNull(view(latestDialog(), "tv_swtich_user"));
    }
}

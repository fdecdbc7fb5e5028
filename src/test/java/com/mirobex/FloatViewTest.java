/*
 * Covers the floating ball that ShowFloatView adds as a window. show finds the FloatView among the
 * window manager's views, touch feeds it motion events and reads back its window layout params,
 * and part finds its child views by id name. The tests check the start place kept under "w" and
 * "y", clamping while dragging, snapping to a side on release, the panel that opens on click and
 * collapses, and the menu buttons.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mirobex.View.FloatView;
import com.mirobex.activity.CustomerServiceActivity;
import com.mirobex.tools.PUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating ball: its place, drag, snap, panel and menu buttons. */
public class FloatViewTest extends SdkTest {

    private FloatView ball;

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private FloatView show() {
        // Idling the main looper lets the window be added before the views are searched.
        initSdk(401).ShowFloatView(game);
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : windows()) {
            if (view instanceof FloatView) {
                ball = (FloatView) view;
            }
        }
        return ball;
    }

    private WindowManager.LayoutParams touch(int action, int x, int y) {
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private View part(String id) {
        return ball.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    @Test
    public void ballStartsAtItsKeptPlaceStaysOnScreenSnapsAndOpensItsPanel() throws Exception {
        // The ball starts at the x and y kept under "w" and "y".
        PUtils.setInt(game, "w", 30);
        PUtils.setInt(game, "y", 40);
        show();
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(30, place.x);
        assertEquals(40, place.y);
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // A drag far off screen clamps x to 0, and y to the screen height less 25 and half the
        // ball's height: an 800 px screen with a 50 px ball gives 800 - 25 - 25 = 750.
        place = touch(MotionEvent.ACTION_MOVE, -1000, 5000);
        assertEquals(0, place.x);
        assertEquals(height - 25 - ball.getHeight() / 2, place.y);
        place = touch(MotionEvent.ACTION_MOVE, width - 1, 100);
        // While dragging, x stops at the width less the whole ball, so the ball stays fully on
        // screen.
        assertEquals(width - ball.getWidth(), place.x);
        place = touch(MotionEvent.ACTION_UP, width - 1, 100);
        // Released at the right edge, the ball snaps to the width less half its size, so half of
        // it lies past the edge; the new place is kept in preferences.
        assertEquals(width - ball.getWidth() / 2, place.x);
        assertEquals(place.x, PUtils.getInt(game, "w", -1));
        assertEquals(place.y, PUtils.getInt(game, "y", -1));
        assertEquals(View.VISIBLE, part("fr_left").getVisibility());

        ball.performClick();
        assertEquals(View.VISIBLE, part("ll_left").getVisibility());
        // The open panel collapses by itself after a delay; the later sleep checks that no timer
        // is still posted once it has.
        waitFor(() -> part("ll_left").getVisibility() == View.GONE);
        Thread.sleep(1500);
        assertTrue("the collapse timer still runs", shadowOf(Looper.getMainLooper()).isIdle());

        touch(MotionEvent.ACTION_DOWN, width - 1, 100);
        touch(MotionEvent.ACTION_MOVE, 10, 100);
        place = touch(MotionEvent.ACTION_UP, 10, 100);
        // Released near the left edge, the ball snaps to x 0 and shows re_right, and a click opens
        // the ll_right panel.
        assertEquals(0, place.x);
        assertEquals(View.VISIBLE, part("re_right").getVisibility());
        ball.performClick();
        assertEquals(View.VISIBLE, part("ll_right").getVisibility());
    }

    @Test
    public void customerButtonOpensCustomerServiceAndForumOpensTheBrowser() {
        show();
        part("rb_customer_right").performClick();
        CustomerServiceActivity customer = open(game, CustomerServiceActivity.class);
        view(customer, "btn_game_page").performClick();
        // The customer service screen's game-page button opens the game's page link.
        assertEquals("https://www.facebook.com/SampleGamePage/", shadowOf(customer).getNextStartedActivity().getDataString());

        part("rb_forum").performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://community.example/", browser.getDataString());
    }

    @Test
    public void hideAsksFirstAndRemovesTheBallOnlyWhenConfirmed() {
        show();
        // Each hide button asks in a dialog first: the negative button keeps the window, and the
        // positive one removes it.
        part("rb_hide_right").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().contains(ball));

        part("rb_hide").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows().contains(ball));
    }
}

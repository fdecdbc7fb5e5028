/*
 * Shows a draggable floating ball as an extra window on top of the host activity, and tapping it
 * opens a side panel with customer-service, forum and hide buttons. The constructors inflate the
 * layout and add the window through initView and setTouch. The touch listener moves the window
 * while dragging. On release it snaps the ball to the nearer screen edge and stores the position,
 * so the next instance starts there. The click listener toggles the panel and starts a countdown
 * timer whose handler collapses the panel again. The hide dialog calls onDestroy, which cancels
 * that timer and removes the window.
 */
package com.mirobex.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.mirobex.activity.CustomerServiceActivity;
import com.mirobex.tools.PUtils;
import com.mirobex.tools.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A FrameLayout that is also the content of its own WindowManager window, positioned through the
 * shared params field.
 */
public class FloatView extends FrameLayout {

    /**
     * Each constructor casts the context to Activity, so passing any other Context throws
     * ClassCastException before initView runs.
     */
    Activity mActivity = null;

    public FloatView(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView(context);
    }


    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        initView(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (Activity) context;
        initView(context);
    }

    /**
     * Toggled by each panel open or close, and read by the click listener to decide which way to
     * toggle.
     */
    boolean isVisible = false;
    /**
     * leftShow and rightShow record which edge the ball last snapped to, and so which panel a tap
     * opens; both start false until the first ACTION_UP.
     */
    private boolean leftShow = false;
    private boolean rightShow = false;
    /**
     * True while a panel is open; ACTION_MOVE ignores drags in that state, so the ball stays put
     * under an open menu.
     */
    private boolean isUp_longShow = false;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so a click, which is delivered after the up
     * event, normally sees false here.
     */
    private boolean isSlip = false;

    /**
     * Layout of the floating window; x and y are pixel offsets from the top-left because of the
     * gravity set in initView.
     */
    private WindowManager.LayoutParams params;
    public WindowManager mWM;
    public View mView;
    private LinearLayout ll_left;
    private LinearLayout ll_right;
    private RelativeLayout re_right;
    private FrameLayout fr_left;
    private RadioButton rb_hide;
    private RadioButton rb_hide_right;
    private RadioButton rb_customer;
    private RadioButton rb_customer_right;
    private RadioButton rb_forum;
    private RadioButton rb_forum_right;
    private ImageView ball;
    private ImageView ball_2;

    private int screenWidth;
    private int screenHeight;
    private int startX;
    private int startY;
    private int dx;
    private int dy;
    /**
     * Holds only the most recent countdown, which ACTION_DOWN and onDestroy cancel.
     */
    private Timer timer = null;

    public void StartTimer() {
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            // Per-task countdown value, decremented once per run, so each StartTimer call begins
            // again from 5.
            int i = 5;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = i--;
                handler.sendMessage(msg);
                if (i < 0) {
                    cancel();
                }
            }
        };
        // The first run comes after 5 ms and then one per second, sending what = 5, 4, 3, 2, 1, 0.
        // The handler acts only on 0, about 5 s after start. The task stops after sending it, and
        // ACTION_DOWN or onDestroy cancels the timer earlier.
        timer.schedule(tt, 5, 1000);
    }

    /**
     * Handler() binds to the looper of the constructing thread, so the timer thread's messages are
     * handled there and the view changes run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the final countdown message collapses the panels and swaps both ball images;
            // earlier values are ignored.
            if (msg.what == 0) {
                ball.setImageResource(ResourceUtil.getDrawableId(mActivity, "suspensionlogo_an"));
                ball_2.setImageResource(ResourceUtil.getDrawableId(mActivity, "suspensionlogo_an"));
                if (ll_left != null) {
                    ll_left.setVisibility(View.GONE);
                    isUp_longShow=false;
                }
                if (ll_right != null) {
                    ll_right.setVisibility(View.GONE);
                    isVisible = !isVisible;
                    isUp_longShow=false;
                }
            }
        }
    };

    /**
     * Resolves screen size, builds the window params, inflates the layout into this view, looks up
     * every child by resource name, then hands off to setTouch, which adds the window.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        mWM=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Screen size is read once here, so the drag bounds do not follow later rotation or size
        // changes.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE keeps key input with the activity window beneath; TYPE_APPLICATION
        // ties the window to the activity's token.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // With this as root the layout is attached to this FrameLayout and the root is returned,
        // so mView is this view itself.
        mView = inflate(mActivity, ResourceUtil.getLayoutId(getContext(), "xunfu"), this);
        mActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        re_right = (RelativeLayout) mView.findViewById(ResourceUtil.getId(mActivity, "re_right"));
        fr_left = (FrameLayout) mView.findViewById(ResourceUtil.getId(mActivity, "fr_left"));
        ll_left = (LinearLayout) mView.findViewById(ResourceUtil.getId(mActivity, "ll_left"));
        ll_right = (LinearLayout) mView.findViewById(ResourceUtil.getId(mActivity, "ll_right"));
        rb_hide = (RadioButton) mView.findViewById(ResourceUtil.getId(mActivity, "rb_hide"));
        rb_hide_right = (RadioButton) mView.findViewById(ResourceUtil.getId(mActivity, "rb_hide_right"));
        rb_customer = (RadioButton) mView.findViewById(ResourceUtil.getId(mActivity, "rb_customer"));
        rb_customer_right = (RadioButton) mView.findViewById(ResourceUtil.getId(mActivity, "rb_customer_right"));
        rb_forum = (RadioButton) mView.findViewById(ResourceUtil.getId(mActivity, "rb_forum"));
        rb_forum_right = (RadioButton) mView.findViewById(ResourceUtil.getId(mActivity, "rb_forum_right"));
        // Both ball images are changed together by the click listener and the handler, so they
        // always show the same drawable.
        ball = (ImageView) mView.findViewById(ResourceUtil.getId(mActivity, "im_kuang"));
        ball_2 = (ImageView) mView.findViewById(ResourceUtil.getId(mActivity, "im_kuang1"));
        setTouch();
    }

    /**
     * Wires the panel buttons; the left and right sets behave identically, one for each edge the
     * ball can snap to.
     */
    private void ClickListener() {
        rb_customer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // Starts the customer-service screen from the activity context with
                // FLAG_ACTIVITY_NEW_TASK added.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(mActivity, CustomerServiceActivity.class);
                mActivity.startActivity(intent);
            }
        });

        rb_customer_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(mActivity, CustomerServiceActivity.class);
                mActivity.startActivity(intent);
            }
        });

        rb_forum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the forum page through ACTION_VIEW in whatever app handles the URI.
                Uri uri = Uri.parse("https://community.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);

            }
        });

        rb_forum_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("https://community.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);

            }
        });

        rb_hide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hiding goes through a confirmation dialog; only its positive button removes the
                // window.
                dialogHide(mActivity, "", "Hide the floating buttons, confirm? The buttons will appear if you restart the game", "Confirm", "Cancel");
            }
        });
        rb_hide_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogHide(mActivity, "", "Hide the floating buttons, confirm? The buttons will appear if you restart the game", "Confirm", "Cancel");
            }
        });
    }

    /**
     * Restores the saved position, installs the drag logic, adds the window, then installs the tap
     * handling and the panel buttons.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouch() {
        // Position saved by an earlier ACTION_UP, read with 0 passed as the fallback for each
        // axis.
        params.x = PUtils.getInt(mActivity, "w", 0);
        params.y = PUtils.getInt(mActivity, "y", 0);
        mView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (timer != null) {
                            timer.cancel();
                        }
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        isSlip = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each move applies only the delta since the previous event, because
                        // startX and startY are reset after every update.
                        if (!isUp_longShow) {
                            int endX = (int) event.getRawX();
                            int endY = (int) event.getRawY();
                            dx = endX - startX;
                            dy = endY - startY;

                            params.x += dx;
                            params.y += dy;

                            // Clamps x to the range 0 to screenWidth minus the view width, so the
                            // whole ball stays on screen while dragging.
                            if (params.x < 0){
                                params.x = 0;
                            }
                            if (params.x > screenWidth - mView.getWidth()){
                                params.x = screenWidth - mView.getWidth();
                            }
                            if (params.y < 0){
                                params.y = 0;
                            }
                            // The bottom limit lets the ball hang half its height minus 25 px
                            // below the edge; for example, with a screen height of 1920 and a view
                            // height of 100, y stops at 1920 - 25 - 50 = 1845.
                            if (params.y > screenHeight - 25 - mView.getHeight() / 2){
                                params.y = screenHeight - 25 - mView.getHeight() / 2;
                            }
                            mWM.updateViewLayout(mView, params); //刷新显示
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                        }
                        break;
                    // Snaps horizontally using the last recorded raw X, which is the down position
                    // for a tap and the final move position for a drag.
                    case MotionEvent.ACTION_UP:
                        // Releasing on the right half shows the left-hand layout and parks the
                        // ball half off the right edge; for example, with a screen width of 1080
                        // and a view width of 120, x becomes 1080 - 60 = 1020.
                        if (startX >= screenWidth / 2) {
                            re_right.setVisibility(View.GONE);
                            fr_left.setVisibility(View.VISIBLE);
                            leftShow = true;
                            rightShow = false;
                            params.x = screenWidth - mView.getWidth() / 2;
                        } else {
                            re_right.setVisibility(View.VISIBLE);
                            fr_left.setVisibility(View.GONE);
                            rightShow = true;
                            leftShow = false;
                            params.x = 0;
                        }
                        // Stores the snapped x and the current y so that the next FloatView's
                        // setTouch starts from this spot.
                        PUtils.setInt(mActivity, "w", params.x);
                        PUtils.setInt(mActivity, "y", params.y);
                        mWM.updateViewLayout(mView, params);
                        isSlip = false;
                        break;
                }
                // Returning false lets the view's own click handling see the same events, which is
                // how the click listener below fires after ACTION_UP.
                return false;
            }
        });
        mWM.addView(mView, params);
        // At this point no touch has happened yet, so isSlip is false and dx and dy are 0, and the
        // click listener is installed.
        if (!isSlip) {
            if (dx < 10 && dy < 10) {
                mView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ball.setImageResource(ResourceUtil.getDrawableId(mActivity, "suspensionlogo_bj"));
                        ball_2.setImageResource(ResourceUtil.getDrawableId(mActivity, "suspensionlogo_bj"));
                        // Opening a panel sets isUp_longShow, which freezes dragging. Closing it
                        // sets isSlip, which stops the timer check below from running for that
                        // click.
                        if (leftShow) {
                            if (!isVisible) {
                                ll_left.setVisibility(View.VISIBLE);
                                isVisible = !isVisible;
                                isUp_longShow = true;
                            } else {
                                ll_left.setVisibility(View.GONE);
                                isVisible = !isVisible;
                                isUp_longShow = false;
                                isSlip = true;
                            }
                        }
                        if (rightShow) {
                            if (!isVisible) {
                                ll_right.setVisibility(View.VISIBLE);
                                isVisible = !isVisible;
                                isUp_longShow = true;
                            } else {
                                ll_right.setVisibility(View.GONE);
                                isVisible = !isVisible;
                                isUp_longShow = false;
                                isSlip = true;
                            }
                        }

                        // Only an opening tap reaches StartTimer, so an opened panel collapses by
                        // itself about 5 s later unless the ball is touched.
                        if (!isSlip) {
                            if (isVisible) {
                                StartTimer();
                            }
                        }
                    }
                });
            }
        }
        // Applies the restored params to the window that was just added.
        mWM.updateViewLayout(mView, params);
        ClickListener();
    }


    /**
     * Stops any pending collapse and takes the floating window off screen; the view is not
     * re-added afterwards.
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // mView is this view, added in setTouch.
        if (mWM != null && mView != null) {
            mWM.removeView(mView);
        }
    }


    /**
     * Collapses both panels and clears the flags, so dragging works again right away.
     */
    public void Hide_ll() {
        ll_left.setVisibility(View.GONE);
        ll_right.setVisibility(View.GONE);
        isVisible = false;
        isUp_longShow = false;
    }

    /**
     * Toggles click and focus handling on the ball; with clicks off, taps no longer open the
     * panel, while the touch listener still drags.
     */
    public void NotClickable() {
        mView.setClickable(false);
        mView.setFocusable(false);
    }

    public void Clickable() {
        mView.setClickable(true);
        mView.setFocusable(true);
    }


    /**
     * The builder is kept and reused, and its title, message and buttons are set again on every
     * call; a new Dialog is created each time.
     */
    private Dialog dia;
    private AlertDialog.Builder builder;

    public void dialogHide(Context context, String title, String msg, String ok,
                           String no) {
        if (builder == null) {
            builder = new AlertDialog.Builder(mActivity);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming removes the floating window through onDestroy; the dialog itself
                // belongs to the activity, not to the window.
                FloatView.this.onDestroy();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dia = builder.create();
        if (dia != null && !dia.isShowing()) {
            dia.show();
        }
    }
}

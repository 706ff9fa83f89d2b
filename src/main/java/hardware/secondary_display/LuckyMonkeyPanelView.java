/*
 * Drives a spinning highlight over eight item views held in a fixed ring order. A worker thread
 * sleeps, then posts a step to the UI thread that moves focus to the next slot. start() begins
 * with a 150 ms step that shortens to 50 ms after the first lap. stopAt() makes the step grow back
 * to 150 ms, and the spin ends on the first later step that lands on the target index, which calls
 * the listener's onStop. While the view is attached, a second thread swaps two background images
 * every 250 ms, and detaching ends both loops.
 */
package hardware.secondary_display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class LuckyMonkeyPanelView extends FrameLayout {
    private ImageView background1;
    private ImageView background2;

    private PanelItemView item1View;
    private PanelItemView item2View;
    private PanelItemView item3View;
    private PanelItemView item4View;
    private PanelItemView item6View;
    private PanelItemView item7View;
    private PanelItemView item8View;
    private PanelItemView item9View;

    /**
     * Ring order for focus: an index here is what stopAt takes and what currentIndex counts. It
     * does not follow the number in the view's name.
     */
    private hardware.secondary_display.Focusable[] items = new hardware.secondary_display.Focusable[8];
    private int currentIndex = 0;
    private int tickCount = 0;
    private int targetIndex = 0;
    private boolean spinning = false;
    /**
     * running and accelerating are written on the caller's thread and read on the worker and UI
     * threads, hence volatile.
     */
    private volatile boolean running = false;
    private volatile boolean accelerating = false;
    /**
     * Sleep between steps in ms: start resets it to 150, and getInterruptTime keeps it within
     * 50..150.
     */
    private int delayMillis = 150;
    private RunningListener runningListener;

    public void setRunningListener(RunningListener runningListener) {
        this.runningListener = runningListener;
    }

    public LuckyMonkeyPanelView(Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_lucky_mokey_panel, this);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a new blink thread, which runs until resetState clears spinning.
        startBlink();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flags lets both worker loops exit after their current sleep; onStop is not
        // called on this path.
        resetState();
        super.onDetachedFromWindow();
    }

    public interface RunningListener {
        void onStart();

        void onStop();
    }

    private void initViews() {
        background1 = (ImageView) findViewById(R.id.bg_1);
        background2 = (ImageView) findViewById(R.id.bg_2);

        item1View = (PanelItemView) findViewById(R.id.item1);
        item2View = (PanelItemView) findViewById(R.id.item2);
        item3View = (PanelItemView) findViewById(R.id.item3);
        item4View = (PanelItemView) findViewById(R.id.item4);

        item6View = (PanelItemView) findViewById(R.id.item6);
        item7View = (PanelItemView) findViewById(R.id.item7);
        item8View = (PanelItemView) findViewById(R.id.item8);
        item9View = (PanelItemView) findViewById(R.id.item9);

        // The array order, not the order of the view suffixes, sets the path that focus takes;
        // there is no item5 in the ring.
        items[0] = item4View;
        items[1] = item1View;
        items[2] = item2View;
        items[3] = item3View;

        items[4] = item6View;
        items[5] = item9View;
        items[6] = item8View;
        items[7] = item7View;
    }

    private void resetState() {
        spinning = false;
        running = false;
        accelerating = false;
    }

    private void startBlink() {
        spinning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (spinning) {
                    try {
                        // An interrupt is only logged, and the loop carries on while spinning is
                        // true.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Visibility may only change on the UI thread, so the toggle is posted.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (background1 != null && background2 != null) {
                                // Whichever image is visible decides the next state, so the two
                                // alternate on each 250 ms tick.
                                if (background1.getVisibility() == VISIBLE) {
                                    background1.setVisibility(GONE);
                                    background2.setVisibility(VISIBLE);
                                } else {
                                    background1.setVisibility(VISIBLE);
                                    background2.setVisibility(GONE);
                                }
                            }
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Runs on the worker thread before each sleep. Before stopAt, ticks 1 to 7 keep 150 ms; from
     * tick 8 each tick subtracts 10, reaching the 50 ms floor at tick 17. After stopAt, each tick
     * adds 10, so going from 50 ms back to the 150 ms cap takes 10 ticks. tickCount only grows and
     * start does not reset it, so in a later spin the delay shortens from the first tick.
     */
    private long getInterruptTime() {
        tickCount++;
        if (accelerating) {
            delayMillis += 10;
            if (delayMillis > 150) {
                delayMillis = 150;
            }
        } else {
            if (tickCount / items.length > 0) {
                delayMillis -= 10;
            }

            if(delayMillis < 50){
                delayMillis = 50;
            }
        }


        return delayMillis;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        accelerating = false;
        // start clears accelerating, so a stopAt made before start has no effect.
        delayMillis = 150;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(getInterruptTime());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Steps can still be queued after running turns false, and this check
                            // drops them.
                            if (!running) {
                                return;
                            }
                            int lastIndex = currentIndex;
                            currentIndex++;
                            if (currentIndex >= items.length) {
                                currentIndex = 0;
                            }
                            // The old slot is unfocused before the new one is focused, so exactly
                            // one item shows as focused.
                            items[lastIndex].setFocus(false);
                            items[currentIndex].setFocus(true);
                            // Stopping needs the slow-down to have reached the 150 ms cap and
                            // focus to be on the target. A target outside 0..7 never matches, so
                            // the spin goes on at 150 ms.
                            if (accelerating && delayMillis == 150 && targetIndex == currentIndex) {
                                running = false;
                                if (runningListener != null) {
                                    runningListener.onStop();
                                }
                            }
                        }
                    });
                }
            }
        }).start();

        // onStart runs on the caller's thread right after the worker starts; onStop comes later,
        // on the UI thread.
        if (runningListener != null) {
            runningListener.onStart();
        }
    }


    /**
     * Only records the target and starts the slow-down; the step posted in start decides when the
     * spin ends.
     */
    public void stopAt(int targetIndex) {
        this.targetIndex = targetIndex;
        accelerating = true;
    }

}

/*
 * Drives the game on its own maximum-priority thread with a tick of about 30 ms until the thread
 * is interrupted. Each tick runs one logic step on the activity, chosen by the level state, and
 * posts a step of each movable object to the UI thread. It then asks the game view to render and
 * sleeps for what is left of the tick. Creating an instance interrupts the thread returned by
 * ActivityAbstract.getMyTimer().
 */
package asd.kids_games.abstract_game;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class GameControlThread extends Thread {

    /**
     * Target tick length in milliseconds; the sleep at the end of each loop pads the tick out to
     * this value.
     */
    private final int stepMillis = 30;
    long lastStepTime;


    public GameControlThread() {
        setName("gameControl");
        setPriority(Thread.MAX_PRIORITY);
        // Interrupts the thread that getMyTimer() currently returns, so that its loop ends before
        // this one starts.
        if (ActivityAbstract.getMyTimer() != null) {
            ActivityAbstract.getMyTimer().interrupt();
        }
    }

    @Override
    public void run() {
        Log.d("MyTimer", "started");
        while (!isInterrupted()) {
            lastStepTime = System.currentTimeMillis();
            // A level that exists but has not started gets stepNotStartedLevel. When the level is
            // absent, or started with no active views, step runs instead, and at most one of the
            // two calls normally runs per tick. Errors are reported rather than thrown, so the
            // loop keeps ticking.
            if (ActivityAbstract.getLevel()!=null&&!ActivityAbstract.getLevel().isStarted) {
                try {
                    ((ActivityAbstract) ActivityAbstract.getActivity()).stepNotStartedLevel();
                } catch (Exception | Error e) {
                    ActivityAbstract.getMyAnalitics().sendError(e, "gameControl/MyTimerThread");
                }
            }
            if (ActivityAbstract.getLevel()==null||(ActivityAbstract.getLevel().isStarted && ActivityAbstract.getActiveViewStack().isEmpty())) {
                try {
                    ((ActivityAbstract) ActivityAbstract.getActivity()).step();
                } catch (Exception | Error e) {
                    ActivityAbstract.getMyAnalitics().sendError(e, "gameControl/MyTimerThread");
                }
            }

            if (!ActivityAbstract.getAllMovable().isEmpty()) {
                ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The size is read again on every pass, because the list of movable
                            // objects may change while the game runs.
                            for (int i = 0; i < ActivityAbstract.getAllMovable().size(); i++) {
                                ActivityAbstract.getAllMovable().get(i).step();
                            }
                        } catch (Exception | Error e) {
                            ActivityAbstract.getMyAnalitics().sendError(e, "gameControl/MainThread");
                        }
                    }
                });
            }
            ActivityAbstract.getGameViewASD().requestRender();

            // Clamped to 0..stepMillis. For example, a 12 ms tick sleeps 18 ms, a 45 ms tick
            // sleeps 0, and a clock that steps backwards sleeps the full 30.
            int elapsedMillis = (int) (System.currentTimeMillis() - lastStepTime);
            if (elapsedMillis < 0) elapsedMillis = 0;
            if (elapsedMillis > stepMillis) elapsedMillis = stepMillis;
            try {
                TimeUnit.MILLISECONDS.sleep(stepMillis - elapsedMillis);
            } catch (InterruptedException e) {
                // Catching the exception clears the interrupt flag, so it is set again here for
                // the while condition to end the loop.
                interrupt();
                e.printStackTrace();
            }
        }
        super.run();
        Log.d("MyTimer", "end");

    }


}

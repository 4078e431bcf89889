/*
 * Runs as a started service that launches an alert activity at an interval in hours while a
 * preference switch is on. onCreate starts a background looper thread; each start command posts a
 * message to it, and the first message creates a scheduler that checks every five seconds. A check
 * reads the switch and interval from default preferences and, once the interval has passed since
 * lastTime, posts showMessage to the main thread. A static flag blocks further launches until
 * alertActivityFinished is called. onDestroy stops both the looper and the scheduler.
 */
package com.bridenix.social.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bridenix.social.AlertActivity;
import com.bridenix.social.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CheckRealityService extends Service {

    private static final String LOG_TAG = "service_check_realitys";

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    // One for the service's lifetime, however many start commands it gets.
    private ScheduledExecutorService scheduler;
    /**
     * Static so that alertActivityFinished can re-arm launches without a service reference; the
     * constructor starts it as true.
     */
    private static boolean isAlertActivityFinished;
    /**
     * Set at construction, so the first alert comes no sooner than one interval after the service
     * is created.
     */
    private long lastTime = System.currentTimeMillis();

    public CheckRealityService(){
        isAlertActivityFinished = true;
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // With ScheduledThreadPoolExecutor
            if (scheduler != null) return;
            // The handler thread processes messages one at a time, so the null check above cannot
            // race and later start commands keep the existing schedule.
            scheduler = Executors.newScheduledThreadPool(5);
            Runnable task = new Runnable() {
                public void run() {
                    synchronized (this) {
                        try {
                            // The interval is read only when the switch is on. For "1", it needs
                            // 3,600,000 ms since lastTime, after which the alert follows within
                            // one five-second tick. A non-numeric value throws, is logged below,
                            // and no alert is shown.
                            if (checkOnOffStatus() && System.currentTimeMillis() - lastTime >= getTimeInterval()) {
                                // Activity launches and the static flag are handled on the main
                                // thread, not on the scheduler's.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessage();
                                    }
                                });
                                // Updated right after posting, even if showMessage then skips
                                // because the flag is false, so the next try is a full interval
                                // later.
                                lastTime = System.currentTimeMillis();
                            }
                        } catch (Exception e) {
                            Log.d(LOG_TAG, e.toString());
                        }
                    }
                }
            };
            // The first check runs 5 s after the first start command, then every 5 s.
            scheduler.scheduleAtFixedRate(task, 5, 5, TimeUnit.SECONDS);
        }
    }

    public boolean checkOnOffStatus() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPref.getBoolean(getString(R.string.settings_key_switcher_status), false);
    }

    private int getTimeInterval() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timeIntervalSt = sharedPref.getString(getString(R.string.settings_key_rc_interval), "1");
        // This is int arithmetic: 596 hours is the largest value that fits, and larger values wrap
        // around.
        return Integer.parseInt(timeIntervalSt) * 60 * 60 * 1000; // часы в миллисекунды
    }

    public void showMessage() {
        Log.d(LOG_TAG, "service");
        if (isAlertActivityFinished) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(this, AlertActivity.class);
            // NEW_TASK is needed because a service is not an activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Stays false until alertActivityFinished is called, so due checks keep updating
            // lastTime without relaunching.
            isAlertActivityFinished = false;
        }
    }

    @Override
    public void onCreate() {
        // Background priority keeps message handling off the UI's scheduling class.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Message msg = mServiceHandler.obtainMessage();
        // handleMessage never reads arg1; any message starts the scheduler the first time.
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // With START_STICKY the system may recreate the service after killing it, which gives a
        // fresh lastTime and scheduler.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
        // shutdownNow cancels the repeating check and interrupts a running one.
        if (scheduler != null) scheduler.shutdownNow();
    }

    /**
     * Re-arms showMessage so that the next due check can launch the alert again.
     */
    public static void alertActivityFinished() {
        isAlertActivityFinished = true;
    }
}

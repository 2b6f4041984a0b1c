/*
 * Runs a one-second countdown for a verify-code widget on a java.util.Timer and posts tick or
 * finish callbacks to the main thread. The start time is kept in the static sInfos map under the
 * controller ID. A new controller built with the same ID therefore resumes that countdown instead
 * of restarting it. reset also drops the shared entry, so the next start runs a full duration.
 */
package com.cymezo.idpicture.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 验证码倒计时控件的控制器
 */
public class VerifyCodeTimerWidgetController {

    public interface OnTimerUpdateCallback {
        /**
         * 触发时间更新回调
         *
         * @param remainSec 剩余多少秒
         */
        void onTick(long remainSec);

        /**
         * 倒计时结束
         */
        void onFinish();
    }

    // 按控制器 ID 保存各控制器的状态信息
    public static final Map<String, Info> sInfos = new ConcurrentHashMap<>();

    private Timer mTimer;
    private long mDuration = 60 * 1000; // 默认60秒
    private OnTimerUpdateCallback mCallback;

    private Info mInfo = null;

    private String mControllerId = null;

    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * widget 的 ID 不能随界面变化而变化，最好在整个生命周期都一致
     *
     * @param controllerId widget 的 ID
     */
    public VerifyCodeTimerWidgetController(String controllerId) {
        this.mControllerId = controllerId;
        // Picks up a countdown left by an earlier controller with this ID; null means the next
        // start begins from now.
        this.mInfo = sInfos.get(controllerId);
    }

    public static class Info {
        long mStartTime;
        long mEndTime;
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mIsRunning.set(false);
    }

    public void reset() {
        stopTimer();
        // Removes the shared entry only when it belongs to this controller, so a newer
        // controller's countdown under the same ID survives.
        if (sInfos.get(mControllerId) == mInfo) sInfos.remove(mControllerId);
        mInfo = null;
    }

    public void stop() {
        if (mIsRunning.compareAndSet(true, false)) {
            stopTimer();
        }
    }

    public void start() {
        if (mIsRunning.compareAndSet(false, true)) {
            if (mInfo == null) {
                mInfo = new Info();
                mInfo.mStartTime = System.currentTimeMillis();
                mInfo.mEndTime = mInfo.mStartTime + mDuration;
                sInfos.put(mControllerId, mInfo);
            }

            final Info info = mInfo;
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // Read once, so both branches use the same callback even if setCallback
                    // changes it meanwhile.
                    final OnTimerUpdateCallback callback = mCallback;
                    // Despite its name this holds whole seconds remaining, truncated: with a 60000
                    // ms duration, 1500 ms after start gives 58500 / 1000 = 58.
                    final int elapsedSec = (int) ((mDuration - (now - info.mStartTime)) / 1000L);
                    if (elapsedSec <= 0) {
                        // Runs on the timer thread, so the timer cancels itself from inside its
                        // own task, and the shared entry is cleared before the finish callback is
                        // posted.
                        reset();

                        if (callback != null) {
                            mHandler.post(() -> notifyFinished(callback));
                        }
                    } else {
                        if (callback != null) {
                            mHandler.post(() -> notifyTick(callback, elapsedSec));
                        }
                    }
                }

                private static void notifyFinished(OnTimerUpdateCallback callback) {
                    callback.onFinish();
                }

                private static void notifyTick(OnTimerUpdateCallback callback, int elapsedSec) {
                    callback.onTick(elapsedSec);
                }
            };

            mTimer = new Timer();
            // The first tick arrives one second after start, so the label does not change the
            // moment start is called.
            mTimer.schedule(task, 1000, 1000);
        }
    }

    public void setCallback(OnTimerUpdateCallback cb) {
        this.mCallback = cb;
    }

    public boolean isActive() {
        // A resumed controller counts as active only after start, even while its shared countdown
        // still has time left.
        return mIsRunning.get() && mInfo != null && mInfo.mEndTime > System.currentTimeMillis();
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}

package com.app.cet.osama.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the CPU awake, with a partial wake lock, while its reminder work
 * runs.
 */
public abstract class WakeReminderIntentService extends IntentService {

    abstract void doReminderWork(Intent intent);

    public WakeReminderIntentService(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cet:reminder");
        lock.acquire();
        try {
            doReminderWork(intent);
        } finally {
            lock.release();
        }
    }
}

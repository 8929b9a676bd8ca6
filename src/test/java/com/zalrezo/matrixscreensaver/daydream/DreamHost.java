/*
 * Plays the system's side around DayDream for tests. start must run before stop, and callers read
 * the service and window fields it sets. stop tears down in reverse: it detaches first, then runs
 * the activity's lifecycle to the end, then destroys the service.
 */
package com.zalrezo.matrixscreensaver.daydream;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.os.RemoteException;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Does the system's part: sends the sticky battery intent, and dreams on SDK 35: binds DayDream, attaches it, and hosts its window
 * in the framework's DreamActivity; stop detaches and destroys them.
 */
public class DreamHost {
    public ServiceController<DayDream> service;
    public ActivityController<DreamActivity> window;
    private IDreamService binder;

    public static void sendBattery(int level) {
        // Sticky, so a receiver registered later still gets this level when it registers; a scale
        // of 100 makes the level a percentage.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public DreamHost start() throws RemoteException {
        // A one-element array lets the anonymous dream manager hand back the intent, because a
        // captured local must be effectively final.
        final Intent[] dreamActivity = new Intent[1];
        // Registered under "dreams" so that the framework finds this dream manager, which only
        // records the activity intent it is asked to start.
        ShadowServiceManager.addBinderService("dreams", IDreamManager.class,
                new IDreamManager.Default() {
                    @Override
                    public void startDreamActivity(Intent intent) {
                        dreamActivity[0] = intent;
                    }
                });
        service = Robolectric.buildService(DayDream.class).create();
        binder = IDreamService.Stub.asInterface(
                service.get().onBind(new Intent(DreamService.SERVICE_INTERFACE)));
        // The empty callback ignores the attach result.
        binder.attach(new Binder(), false, false, new IRemoteCallback.Stub() {
            @Override
            public void sendResult(Bundle data) {
            }
        });
        // Attaching runs through the main looper, and idling it lets the dream request its
        // activity, which fills dreamActivity[0] before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        window = Robolectric.buildActivity(DreamActivity.class, dreamActivity[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public void stop() throws RemoteException {
        binder.detach();
        // Idled so the detach completes before the window and service are torn down.
        shadowOf(Looper.getMainLooper()).idle();
        window.pause().stop().destroy();
        service.destroy();
    }
}

package com.cyvivik.zbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.cyvivik.zbox.uptservice.UPTDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android host's part under Robolectric: the system creates UPTDataService when the app binds
 * to it and hands the app the service's binder.
 */
public final class Host {

    private Host() {
    }

    public static UPTDataService startDataService() {
        Application app = RuntimeEnvironment.getApplication();
        UPTDataService service = Robolectric.buildService(UPTDataService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UPTDataService.class),
                service.onBind(new Intent(app, UPTDataService.class)));
        return service;
    }
}

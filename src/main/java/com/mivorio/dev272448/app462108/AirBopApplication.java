package com.mivorio.dev272448.app462108;

import android.app.Application;

/**
 * Plain stand-in for the AirBop push-notification service's application base class, which is
 * not rebuilt here; it adds nothing to {@link Application}.
 */
public class AirBopApplication extends Application {
}

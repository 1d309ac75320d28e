package common;

import android.os.Build;

public final class Platform {
    private Platform() {}

    public static final String buildInfo = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;
}

/*
 * Loads trackers by class name at run time through reflection and collects them in one shared
 * list.
 */
package com.velrotor.reader.base.tracking;

import android.content.Context;

import com.velrotor.reader.base.utils.L;

import java.util.ArrayList;
import java.util.List;

public final class TrackingUtilities {

    private static final String TAG = TrackingUtilities.class.getSimpleName();

    /**
     * The trackers that the app has set up.
     */
    public static final List<AbstractTracker> trackers = new ArrayList<>();

    /**
     * Loads the tracker named by className (its static getInstance()), keeps it and sets it up with its static
     * initTrackingSDK().
     */
    public static void setupCustomTrackerByName(Context context, String className) {
        try {
            // Passing true initializes the class, which runs its static initializers, and the
            // app's class loader is used to find it.
            Class<?> trackerClass = Class.forName(className, true, context.getClassLoader());
            // Both methods are called as static methods with no arguments; a getInstance result
            // that is not an AbstractTracker throws ClassCastException out of this method.
            trackers.add((AbstractTracker) trackerClass.getMethod("getInstance").invoke(null));
            // This runs after the tracker is added, so if it fails the tracker stays in the list.
            trackerClass.getMethod("initTrackingSDK").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or method, or an exception thrown inside either call, is logged and
            // the app goes on.
            L.e(TAG, "Could not set up tracker " + className, e);
        }
    }
}

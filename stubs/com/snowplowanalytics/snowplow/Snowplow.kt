// Stand-in for the Snowplow tracker's v2+ API (only 1.x, with another API, is served): the tracker keeps each event
// it tracks, with its contexts, for a run to read; no collector is reached.
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    var defaultTracker: TrackerController? = null
        private set

    /**
     * Context is ignored and no events leave the device, unlike Snowplow, which sends them to the
     * endpoint.
     */
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        tracker: TrackerConfiguration,
        emitter: EmitterConfiguration
    ) = TrackerController(namespace, network, tracker, emitter).also { defaultTracker = it }
}

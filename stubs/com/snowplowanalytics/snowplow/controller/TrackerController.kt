// Stand-in for the Snowplow tracker (see Snowplow.kt).
package com.snowplowanalytics.snowplow.controller

import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.AbstractEvent

class TrackerController(
    val namespace: String,
    val network: NetworkConfiguration,
    val tracker: TrackerConfiguration,
    val emitter: EmitterConfiguration
) {
    val events = mutableListOf<AbstractEvent>()

    /**
     * Events are only stored here; Snowplow sends them to the collector.
     */
    fun track(event: AbstractEvent) {
        events.add(event)
    }
}

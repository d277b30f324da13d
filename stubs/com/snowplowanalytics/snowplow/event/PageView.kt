// Stand-in for the Snowplow tracker (see Snowplow.kt).
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

abstract class AbstractEvent {
    val contexts = mutableListOf<SelfDescribingJson>()

    fun contexts(contexts: List<SelfDescribingJson>) = apply { this.contexts.addAll(contexts) }
}

class PageView(val pageUrl: String) : AbstractEvent() {
    var pageTitle: String? = null
    var trueTimestamp: Long? = null

    fun pageTitle(pageTitle: String) = apply { this.pageTitle = pageTitle }

    fun trueTimestamp(trueTimestamp: Long) = apply { this.trueTimestamp = trueTimestamp }
}

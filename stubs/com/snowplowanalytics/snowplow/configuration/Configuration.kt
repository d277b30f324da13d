// Stand-in for the Snowplow tracker (see Snowplow.kt).
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.emitter.BufferOption
import com.snowplowanalytics.snowplow.network.HttpMethod

class NetworkConfiguration(val endpoint: String, val method: HttpMethod)

class TrackerConfiguration(val appId: String) {
    var base64encoding = true
    /**
     * Defaults to false here, while Snowplow's TrackerConfiguration turns sessionContext on by
     * default.
     */
    var sessionContext = false

    fun base64encoding(base64encoding: Boolean) = apply { this.base64encoding = base64encoding }

    fun sessionContext(sessionContext: Boolean) = apply { this.sessionContext = sessionContext }
}

class EmitterConfiguration {
    var bufferOption: BufferOption? = null

    fun bufferOption(bufferOption: BufferOption) = apply { this.bufferOption = bufferOption }
}

// Stand-in for the Snowplow tracker (see Snowplow.kt).
package com.snowplowanalytics.snowplow.emitter

/**
 * Only Single exists here; Snowplow's BufferOption also has grouped options.
 */
enum class BufferOption { Single }

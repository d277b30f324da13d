// Stand-in for the Snowplow tracker (see Snowplow.kt).
package com.snowplowanalytics.snowplow.network

/**
 * Only POST exists here; Snowplow's HttpMethod also has GET.
 */
enum class HttpMethod { POST }

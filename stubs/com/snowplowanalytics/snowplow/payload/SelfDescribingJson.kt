// Stand-in for the Snowplow tracker (see Snowplow.kt).
package com.snowplowanalytics.snowplow.payload

class SelfDescribingJson(val schema: String, val data: Any)

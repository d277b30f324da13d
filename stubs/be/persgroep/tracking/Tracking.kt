// Stand-in for the DPG tracking SDK, which is not served (see config/InitConfigHandler.kt).
package be.persgroep.tracking

import be.persgroep.tracking.base.model.TrackingResponse

interface TrackingResponseListener {
    fun onEvent(event: TrackingResponse)
}

class TrackingEventsTransmitter

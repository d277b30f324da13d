// Stand-in for the PIP OIDC sign-in SDK (see PipOidc.kt).
package net.persgroep.pipoidcsdk.api

import net.persgroep.pipoidcsdk.ui.Appearance

sealed class RequestInfo {
    class Interactive(val appearance: Appearance, val loginHint: String?) : RequestInfo()
}

// Stand-in for the PIP OIDC sign-in SDK (see PipOidc.kt).
package net.persgroep.pipoidcsdk.model

sealed class LoginResult {
    data class Success(val accessToken: String, val userinfo: Userinfo) : LoginResult()
    data class Failure(val exception: Exception?) : LoginResult()
}

data class Userinfo(val email: String)

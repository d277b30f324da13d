// Stand-in for the PIP OIDC sign-in SDK (see PipOidc.kt).
package net.persgroep.pipoidcsdk.service

interface AnalyticsDelegate

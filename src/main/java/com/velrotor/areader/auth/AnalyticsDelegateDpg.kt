package com.velrotor.areader.auth

import net.persgroep.pipoidcsdk.service.AnalyticsDelegate

/** The PIP SDK's analytics delegate for DPG. */
class AnalyticsDelegateDpg : AnalyticsDelegate

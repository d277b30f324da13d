package com.velrotor.reader.base.model

import java.io.Serializable

/** The item a user is buying or reading on trial while signing in. */
class ProvisionalItem : Serializable

package com.velrotor.reader.base.modules.factory

import javax.inject.Inject

/** Makes the reader's modules. */
class VLModuleFactory @Inject constructor()

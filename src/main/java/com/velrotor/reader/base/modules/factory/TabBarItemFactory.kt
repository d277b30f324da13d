package com.velrotor.reader.base.modules.factory

import javax.inject.Inject

/** Makes the items of the reader's tab bar. */
class TabBarItemFactory @Inject constructor()

/*
 * A named section that covers pages firstPage through lastPage, as stored in the sections table.
 */
package com.velrotor.reader.base.model

class Section(val name: String?, val firstPage: Int, val lastPage: Int)

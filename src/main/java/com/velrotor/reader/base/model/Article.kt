/*
 * An article reference: its id, the page number, and an optional title and external id.
 */
package com.velrotor.reader.base.model

class Article(val articleID: Int, val page: Int, val title: String?, val externalId: String?)

package com.velrotor.reader.base.model

/** An edition: [published] is its date as yyyy-MM-dd. */
class Catalog(
    val customer: String?,
    val catalog: String?,
    val nameOfCatalog: String?,
    val folderId: String?,
    val publicationTitle: String?,
    val title: String?,
    val published: String?
)

/*
 * Serializable value holding an id, title and content, with equals and hashCode both based on all
 * three fields.
 */
package com.cyleto.russiantool.model

import java.io.Serializable

class ArticleBean(
    val id: Int,
    val title: String?,
    val content: String?
) : Serializable {
    constructor() : this(0, null, null)

    /**
     * Content becomes "" rather than null, so this bean is not equal to one built with null
     * content.
     */
    constructor(id: Int, title: String?) : this(id, title, "")

    /**
     * id defaults to 0, as in the no-arg form.
     */
    constructor(title: String?, content: String?) : this(0, title, content)

    override fun equals(other: Any?): Boolean =
        this === other || (other is ArticleBean && (id == other.id && title == other.title && content == other.content))

    override fun hashCode(): Int {
        var result = id
        // A null title or content hashes as 0, consistent with equals treating two nulls as equal.
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "BianXiBean(id=$id, title=$title, content=$content)"
}

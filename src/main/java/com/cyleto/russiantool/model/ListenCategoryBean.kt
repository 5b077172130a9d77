/*
 * Immutable entry with an icon, title, subtitle and type. icon and subTitle are private and are
 * read only by equals, hashCode and toString.
 */
package com.cyleto.russiantool.model

class ListenCategoryBean(
    private val icon: String,
    val title: String,
    private val subTitle: String,
    val type: Int
) {

    /**
     * The no-arg form gives empty strings and type 0.
     */
    constructor() : this("", "", "", 0)

    override fun equals(other: Any?): Boolean =
        this === other || (other is ListenCategoryBean && (icon == other.icon && title == other.title && subTitle == other.subTitle && type == other.type))

    override fun hashCode(): Int {
        // Hashes all four fields in the order equals compares them, so equal entries hash alike.
        var result = icon.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "ListenMainBean(icon=$icon, title=$title, subTitle=$subTitle, type=$type)"
    }

}

package com.cyleto.russiantool.model

class WordVariant(
    var id: Int,
    var bianhua: String?,
    var indexword: String?
) {
    constructor() : this(0, "", "")

    /**
     * Equal only when id, bianhua and indexword all match; hashCode uses the same three, null as 0.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is WordVariant && (id == other.id && bianhua == other.bianhua && indexword == other.indexword))

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (bianhua?.hashCode() ?: 0)
        result = 31 * result + (indexword?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "BH(id=$id, bh=$bianhua, yx=$indexword)"
}

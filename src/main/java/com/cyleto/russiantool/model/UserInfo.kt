/*
 * Serializable mutable account record holding an id, names, money as a string, a token, a vip
 * value with start and end longs, and sysTime. Every field is a public var, so callers can fill it
 * field by field after the no-arg constructor, or all at once through the full one. equals is not
 * overridden, so comparison is by identity.
 */
package com.cyleto.russiantool.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class UserInfo : Serializable {
    var id = 0
    var userName: String? = null
    var nickName: String? = null
    var money: String? = null
    var token: String? = null
    var vip = 0
    var vipStart: Long = 0
    var vipEnd: Long = 0
    var sysTime: Long = 0

    constructor() {}

    override fun toString(): String {
        // Prints all nine fields and wraps the string values in single quotes. A null string
        // prints as null.
        return "UserInfo{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", money='" + money + '\'' +
                ", token='" + token + '\'' +
                ", vip=" + vip +
                ", vipStart=" + vipStart +
                ", vipEnd=" + vipEnd +
                ", sysTime=" + sysTime +
                '}'
    }

    /**
     * Takes non-null Strings even though the fields are nullable, so null reaches them only
     * through assignment or the no-arg constructor.
     */
    constructor(
        id: Int,
        userName: String,
        nickName: String,
        money: String,
        token: String,
        vip: Int,
        vipStart: Long,
        vipEnd: Long,
        sysTime: Long
    ) {
        this.id = id
        this.userName = userName
        this.nickName = nickName
        this.money = money
        this.token = token
        this.vip = vip
        this.vipStart = vipStart
        this.vipEnd = vipEnd
        this.sysTime = sysTime
    }
}

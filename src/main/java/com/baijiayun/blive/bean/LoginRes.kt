/*
 * Login result carrying only an integer code, with data-class equality on it.
 */
package com.baijiayun.blive.bean

data class LoginRes(val code: Int)

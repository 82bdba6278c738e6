/*
 * User record pairing a result code with a user id and role type.
 */
package com.baijiayun.blive.bean

import com.baijiayun.blive.context.BLiveDef

data class User(val code: Int, val userId: String, val roleType: BLiveDef.BLiveRoleType)

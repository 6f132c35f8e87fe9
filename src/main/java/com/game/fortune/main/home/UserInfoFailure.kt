/*
 * Wraps a user-info throwable as a UserInfo error Resource for collectors.
 */
package com.game.fortune.main.home

import unnamed.Resource
import unnamed.UserInfo

internal fun userInfoFailure(e: Throwable): Resource<UserInfo> =
    Resource.error(e)

/*
 * Wraps a recharge-options throwable as a CashbackInfo error Resource for collectors.
 */
package com.game.fortune.main.home

import unnamed.CashbackInfo
import unnamed.Resource

internal fun rechargeOptionsFailure(e: Throwable): Resource<CashbackInfo> =
    Resource.error(e)

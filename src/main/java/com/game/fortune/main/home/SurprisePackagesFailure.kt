/*
 * Wraps a surprise-packages throwable as an error Resource of SurpriseItem lists.
 */
package com.game.fortune.main.home

import unnamed.Resource
import unnamed.SurpriseItem

internal fun surprisePackagesFailure(e: Throwable): Resource<List<SurpriseItem>> =
    Resource.error(e)

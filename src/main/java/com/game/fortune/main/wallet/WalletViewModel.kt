/*
 * Wallet page view model with no state, typed on EmptyModel.
 */
package com.game.fortune.main.wallet

import com.game.common.mvi.BaseViewModel
import unnamed.EmptyModel

class WalletViewModel : BaseViewModel<EmptyModel>()

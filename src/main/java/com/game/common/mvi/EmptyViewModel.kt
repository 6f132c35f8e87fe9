/*
 * Concrete view model whose model is created by reflection as an EmptyModel.
 */
package com.game.common.mvi

import unnamed.EmptyModel

class EmptyViewModel : BaseViewModel<EmptyModel>() {

}

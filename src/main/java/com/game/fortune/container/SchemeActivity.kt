/*
 * Routes an incoming intent by its action, either the package name plus ".deposit" or plus
 * ".wheel", to a container page. It then always finishes without showing a screen of its own.
 */
package com.game.fortune.container

import android.app.Activity
import android.os.Bundle

class SchemeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val action = intent.action
        if (action == "$packageName.deposit") {
            ContainerActivity.startRecharge(this)
        } else if (action == "$packageName.wheel") {
            ContainerTranslucentActivity.startWheel(this)
        }
        finish()
    }
}

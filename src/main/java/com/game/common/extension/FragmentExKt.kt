/*
 * Wraps fragment transactions and fragment-started navigation in one-call extension helpers. Each
 * transaction helper begins a transaction, applies one operation and commits it, so several
 * operations cannot be batched into one transaction through these helpers. The add and replace
 * helpers also cap the fragment's lifecycle at RESUMED.
 */
package com.game.common.extension

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

/**
 * With no tag given, the fragment's canonical class name becomes its tag, so findFragmentByTag
 * with that name finds it; anonymous or local fragment classes have no canonical name, so they end
 * up untagged.
 */
fun FragmentManager.addFragment(@IdRes containerId: Int, fragment: Fragment, tag : String? = null){
    beginTransaction()
            .add(containerId, fragment, tag ?: fragment.javaClass.canonicalName)
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commit()
}

fun FragmentManager.removeFragment(fragment: Fragment){
    beginTransaction()
            .remove(fragment)
            .commit()
}

fun FragmentManager.hideFragment(fragment: Fragment){
    beginTransaction()
            .hide(fragment)
            .commit()
}

fun FragmentManager.showFragment(fragment: Fragment){
    beginTransaction()
            .show(fragment)
            .commit()
}

fun FragmentManager.replaceFragment(@IdRes containerId: Int, fragment: Fragment, tag : String? = null){
    beginTransaction()
            .replace(containerId, fragment, tag ?: fragment.javaClass.canonicalName)
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commit()
}

/**
 * Any existing arguments are replaced by a fresh Bundle filled by params, and the same fragment is
 * returned for chaining, e.g. DetailFragment().setArguments { it.putInt("id", 3) }.
 */
fun Fragment.setArguments(params : (Bundle) -> Unit = {}) : Fragment {
    val arguments = Bundle().apply(params)
    this.arguments = arguments
    return this
}

/**
 * requireContext throws if the fragment is not attached, and bundle is passed through as the
 * activity options.
 */
inline fun <reified T : Activity> Fragment.startActivity(bundle : Bundle? = null, params : (Intent) -> Unit = {}) {
    val intent = Intent(requireContext(), T::class.java).apply(params)
    startActivity(intent, bundle)
}

inline fun<reified T : Activity> Fragment.startActivityForResult(requestCode : Int, bundle : Bundle? = null, params : (Intent) -> Unit = {}) {
    val intent = Intent(requireContext(), T::class.java).apply(params)
    startActivityForResult(intent, requestCode, bundle)
}

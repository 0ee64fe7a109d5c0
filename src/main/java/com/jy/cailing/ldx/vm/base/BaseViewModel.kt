/*
 * Gives view models a coroutine launcher bound to their lifetime.
 */
package com.jy.cailing.ldx.vm.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * The block runs on the main dispatcher and is cancelled when the ViewModel is cleared.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        block()
    }

}

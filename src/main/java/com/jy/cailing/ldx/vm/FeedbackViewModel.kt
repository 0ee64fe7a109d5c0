/*
 * Holds a UserRepository and one message stream. getMessage returns the mutable LiveData itself,
 * so the screen can both observe it and post to it.
 */
package com.jy.cailing.ldx.vm

import androidx.lifecycle.MutableLiveData

import app.repository.UserRepository

import com.jy.cailing.ldx.vm.base.BaseViewModel

class FeedbackViewModel(private val repository: UserRepository) : BaseViewModel() {

    private val messageLiveData = MutableLiveData<String>()

    /**
     * The messages for the feedback screen to show (it shows each one and closes).
     */
    fun getMessage(): MutableLiveData<String> {
        return messageLiveData
    }
}

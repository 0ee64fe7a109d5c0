/*
 * Splash view model that holds a RemoteRepository on top of BaseViewModel.
 */
package com.jy.cailing.ldx.vm

import app.repository.RemoteRepository

import com.jy.cailing.ldx.vm.base.BaseViewModel

class SplashViewModel(private val repository: RemoteRepository) : BaseViewModel()

package app.repository

import app.repository.local.LocalDataSource

/**
 * SplashViewModel's repository; the splash makes no calls through it.
 */
class RemoteRepository(private val localDataSource: LocalDataSource)

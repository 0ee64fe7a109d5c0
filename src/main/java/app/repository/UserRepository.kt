package app.repository

import app.repository.local.LocalDataSource

/**
 * FeedbackViewModel's repository; the feedback screen makes no calls through it.
 */
class UserRepository(private val localDataSource: LocalDataSource)

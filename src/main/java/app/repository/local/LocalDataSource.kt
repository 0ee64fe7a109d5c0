package app.repository.local

/**
 * The repositories' local data source; it holds nothing yet.
 */
class LocalDataSource

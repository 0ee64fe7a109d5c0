/*
 * Inherits all of its binding; its Linstener extends the parent's, so setSetListener accepts it.
 */
package com.jy.cailing.ldx.adapter

/**
 * Ring rows of a search, shown as the sub-column's rows are.
 */
class SearchListAdapter : ColumnListAdapter() {

    interface Linstener : ColumnListAdapter.Linstener
}

/*
 * Gson fills id through audiourl; isPlaying defaults to false and drives ColumnListAdapter's
 * playing mark.
 */
package com.jy.cailing.ldx.bean

/**
 * A page of rings: {"data":[{"id","title","singer","audiourl"}]}.
 */
class ColumnListBean(var data: List<Data>? = null) {

    class Data(
        var id: String? = null,
        var title: String? = null,
        var singer: String? = null,
        var audiourl: String? = null,
        var isPlaying: Boolean = false
    )
}

/*
 * Gson fills everything except selected, which defaults to false. song stays null when the JSON
 * has no song object.
 */
package com.jy.cailing.ldx.bean

/**
 * A page of videos: {"data":[{"id","nm","url","pvurl","song":{"name","singer"}}]}.
 */
class VideoListBean(var data: List<DataDTO>? = null) {

    class DataDTO(
        var id: String? = null,
        var nm: String? = null,
        var url: String? = null,
        var pvurl: String? = null,
        var selected: Boolean = false,
        var song: Song? = null
    ) {

        class Song(var name: String? = null, var singer: String? = null)
    }
}

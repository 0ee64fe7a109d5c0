/*
 * Same shape as ColumnSutBean, but for videos; isSelected defaults to false and drives
 * VideoSubAdapter's highlight.
 */
package com.jy.cailing.ldx.bean

/**
 * The video categories: {"data":{"cols":[{"id":..,"name":..}]}}.
 */
class VideoSubBean(var data: DataDTO? = null) {

    class DataDTO(var cols: List<ColsDTO>? = null) {

        class ColsDTO(
            var id: String? = null,
            var name: String? = null,
            var isSelected: Boolean = false
        )
    }
}

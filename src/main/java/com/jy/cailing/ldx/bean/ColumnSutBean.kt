/*
 * The nesting mirrors the JSON. isSelected defaults to false and drives ColumnSubAdapter's
 * highlight.
 */
package com.jy.cailing.ldx.bean

/**
 * The ring sub-columns: {"data":{"cols":[{"id":..,"name":..}]}}.
 */
class ColumnSutBean(var data: Data? = null) {

    class Data(var cols: List<Col>? = null) {

        class Col(
            var id: String? = null,
            var name: String? = null,
            var isSelected: Boolean = false
        )
    }
}

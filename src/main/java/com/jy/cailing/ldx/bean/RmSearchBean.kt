package com.jy.cailing.ldx.bean

/**
 * The hot search words: {"data":["word", ...]}.
 */
class RmSearchBean(var data: List<String>? = null)

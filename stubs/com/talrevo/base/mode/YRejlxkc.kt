// Stands in for the ad/attribution SDK (com.talrevo.base): a custom event's data (name and value).
package com.talrevo.base.mode

class YRejlxkc(var name: String = "", var value: String = "")

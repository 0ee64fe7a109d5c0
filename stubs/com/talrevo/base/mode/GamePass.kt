// Stands in for the ad/attribution SDK (com.talrevo.base): a level-passed event's data.
package com.talrevo.base.mode

class GamePass(var level: Int = 0, var duration: Long = 0L)

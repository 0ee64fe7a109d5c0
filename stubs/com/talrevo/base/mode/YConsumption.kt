// Stands in for the ad/attribution SDK (com.talrevo.base): a consumption (purchase) event's data.
package com.talrevo.base.mode

class YConsumption(var amount: String = "", var orderId: String = "")

// Stands in for the ad/attribution SDK (com.talrevo.base): a cash-out event's data.
package com.talrevo.base.mode

class UserCashOut(var amount: String = "", var account: String = "")

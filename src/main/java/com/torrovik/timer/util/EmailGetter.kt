/*
 * Scans the device's accounts and returns the first whose name is an email address and whose type
 * is "com.google", or null if none qualifies.
 */
package com.torrovik.timer.util

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.util.Patterns

class EmailGetter (private val context: Context) {

    fun getOne() : Account? {
        var pattern = Patterns.EMAIL_ADDRESS

        var accounts = AccountManager.get(context).accounts

        for(account in accounts) {
            if(pattern.matcher(account.name).matches() && account.type == "com.google") {
                return account
            }
        }
        return null
    }

}

package com.torrovik.timer.lockdown

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import androidx.preference.PreferenceManager
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.MainActivity
import com.torrovik.timer.TimerApplication
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.util.DateHelper
import com.torrovik.timer.util.PseudoRandomNumberGenerator
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.pow

class KeyGenerator(private val mContext: Context) {

    companion object {
        private const val TAG = "KeyGenerator"

        // Unlock code bits, going from left to right.

            const val UNLOCK_CODE_BIT_0 = 1
            const val UNLOCK_CODE_BIT_2 = 2
            const val UNLOCK_CODE_BIT_4 = 3

        private const val PREF_UNIQUE_ID = "unique_device_id"


        // Unlock code bits, going from left to right.
            const val UNLOCK_CODE_BIT_6 = 10
            const val UNLOCK_CODE_BIT_8 = 17
            const val UNLOCK_CODE_BIT_10 = 21
            const val UNLOCK_CODE_BIT_12 = 23
            const val UNLOCK_CODE_BIT_14 = 25
            const val UNLOCK_CODE_BIT_16 = 27
            const val UNLOCK_CODE_BIT_18 = 29
            const val UNLOCK_CODE_BIT_20 = 31
            const val UNLOCK_CODE_BIT_22 = 32

        const val FEATURE_CODE_BIT_1 = 33
        const val FEATURE_CODE_BIT_2 = 34
        const val FEATURE_CODE_BIT_3 = 35
        const val FEATURE_CODE_BIT_4 = 36
        const val FEATURE_CODE_BIT_5 = 37

        const val EXPIRES_FLAG = 0x01L // 1L

        // Date bits
        private const val YEAR_BIT_0 = 4
        private const val YEAR_BIT_1 = 7
        private const val YEAR_BIT_2 = 11
        private const val YEAR_BIT_3 = 14
        private const val YEAR_BIT_4 = 18
        private const val YEAR_BIT_5 = 20
        private const val YEAR_BIT_6 = 22
        private const val YEAR_BIT_7 = 24
        private const val YEAR_BIT_8 = 26
        private const val YEAR_BIT_9 = 28
        private  const val YEAR_BIT_10 = 30


        const  val MONTH_BIT_0 = 6
        const val MONTH_BIT_1 = 8
        const val MONTH_BIT_2 = 12
        const val MONTH_BIT_3 = 15

        const val DAY_BIT_0 = 5
        const val DAY_BIT_1 = 9
        const val DAY_BIT_2 = 13
        const val DAY_BIT_3 = 16
        const val DAY_BIT_4 = 19


        var lastDebugInfo: DebugInfo? = null

        const val OBFUSCATION_CODE = 0xBACBACBAL

        private const val NUMBER_LOOKUP = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    }

    private fun generateStaticUnlock(unlockDate: Long): String {
        return String.format(Locale.getDefault(), "%06d", PseudoRandomNumberGenerator.gen(5, 37, 131, unlockDate) % 1000000)
    }

    private fun generateStaticUnlock(uniqueDeviceId: String?): String? {
        var newUniqueDeviceId = uniqueDeviceId ?: return null

        // Bring the id to a length of 16 characters
        if (newUniqueDeviceId.length < 16) {
            // Pad the string with zeros at the beginning to make it 16 characters long
            newUniqueDeviceId = "0".repeat(16 - newUniqueDeviceId.length) + newUniqueDeviceId
        } else if (newUniqueDeviceId.length > 16) {
            // Truncate the string to the first 16 characters (if it's too long)
            newUniqueDeviceId = newUniqueDeviceId.substring(0, 16)
        }

        val somePrimes = longArrayOf(0x42, 0x21, 0xA6, 0xE9)

        // list to hold the values, at most two digits each.
        val byteArray = mutableListOf<String>()
        // split the id into groups of four characters.
        for (i in 0 until newUniqueDeviceId.length / 4) {
            var idAsHex: Long

            val text = newUniqueDeviceId.substring(i * 4, i * 4 + 4)
            // convert all id groups to numbers.
            idAsHex = try {
                java.lang.Long.parseLong(text, 16) // Convert string to Long
            } catch (nfee: Exception) {
                // Not hex, so parse it as base 36
                parseAlphanumericSerialNumber(text) // Convert to Long using custom function
            }

            // multiply each value with a factor, to create a key.
            // also mod each value by 100, to get at most a 2 digit number.
            byteArray.add(((idAsHex * somePrimes[i]) % 100).toString())
        }

        // convert list of values, to string
        var result = ""
        for (s in byteArray) {
            result += s
        }
        return result
    }

    fun getUniqueDeviceId(): String {
        val uniqueDeviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        if (!uniqueDeviceId.isNullOrEmpty()) {
            return uniqueDeviceId.take(16)
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        val deviceId = preferences.getString(PREF_UNIQUE_ID, null)
        if (!deviceId.isNullOrEmpty()) {
            return deviceId
        }

        // Android function returned null or empty, AND we have no id in cache so we generate a fallback one.
        val fallbackDeviceId = UUID.randomUUID().toString().replace("-", "")
        val fallbackDeviceId16Chars = fallbackDeviceId.take(16)

        val editor = preferences.edit()
        editor.putString(PREF_UNIQUE_ID, fallbackDeviceId16Chars)
        editor.apply()

        return fallbackDeviceId16Chars
    }

    inner class DebugInfo {
        var codeEntered: String? = null
        var calculatedExpireDate: Calendar? = null
        var deviceIds: ArrayList<String>? = null
        var calculatedCodes: ArrayList<String?>? = null
        var codeUsed: Long = 0
        var codeUsedWithExpireDate: Long = 0
        var androidRelease: String? = null
        var androidSdkInt: Int = 0
        var appVersion: String? = null
        var status: UnlockCodeCheckStatus? = null
        var isPermanentCode: Boolean = false

        init {
            try {
                deviceIds = ArrayList()
                calculatedCodes = ArrayList()

                // Populate Android version and SDK version
                androidRelease = Build.VERSION.RELEASE
                androidSdkInt = Build.VERSION.SDK_INT

                // Get the app version using the context
                val pInfo: PackageInfo? = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
                if (pInfo != null) {
                    appVersion = pInfo.versionName
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error occurred in DebugInfo. $e")
            }
        }
    }

    enum class UnlockCodeCheckStatus {
        Expired, Invalid, Succcess
    }

    private fun checkUnlockCodeInternal(
        context: Context?,
        unlockCodeStr: String?,
        unlocksWhichWork: Array<String?>,
        currentDate: Calendar,
        debugInfo: DebugInfo
    ): UnlockCodeCheckStatus {
        unlockCodeStr ?: return UnlockCodeCheckStatus.Invalid

        val unlocksWhichStillWork = ArrayList<Long>()
        for (i in unlocksWhichWork.indices) {
            try {
                val unlock = unlocksWhichWork[i]!!.toLong()
                unlocksWhichStillWork.add(unlock)
            } catch (nfe: NumberFormatException) {
                Log.w(TAG, "Invalid unlock code string: " + unlocksWhichWork[i], nfe)
            }
        }

        var unlockCode: Long
        debugInfo.codeEntered = unlockCodeStr

        try {
            unlockCode = unlockCodeStr.toLong()
        } catch (e: NumberFormatException) {
            return UnlockCodeCheckStatus.Invalid
        }

        // Unobfuscate the entered code.
        unlockCode = unlockCode xor OBFUSCATION_CODE

        // Go through the different feature flags and enable or disable features
        // Feature 1: Stop clock when unplugged
        if (unlockCode and (1L shl FEATURE_CODE_BIT_1) != 0L) {
            Log.e(TAG, "Feature 1 enabled!")
            MainActivity.feature1 = true
        } else {
            Log.e(TAG, "Feature 1 disabled!")
            MainActivity.feature1 = false

            // Disabling the feature by unchecking its setting.
            val settings = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }
            settings?.edit()?.putBoolean("pref_feature_stop_clock_when_power_pulled", false)?.apply()
        }

        // Feature 2: Stop clocks when midnight
        if (unlockCode and (1L shl FEATURE_CODE_BIT_2) != 0L) {
            Log.e(TAG, "Feature 2 enabled!")
            MainActivity.feature2 = true
        } else {
            Log.e(TAG, "Feature 2 disabled!")
            MainActivity.feature2 = false

            // Disabling the feature by unchecking its setting.
            val settings = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }
            settings?.edit()?.putBoolean("pref_feature_stop_clock_when_midnight", false)?.apply()
        }

        // Feature 3: Add Operator Name
        if (unlockCode and (1L shl FEATURE_CODE_BIT_3) != 0L) {
            Log.e(TAG, "Feature 3 enabled!")
            MainActivity.feature3 = true
        } else {
            Log.e(TAG, "Feature 3 disabled!")
            MainActivity.feature3 = false

            // Disabling the feature by unchecking its setting.
            val settings = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }
            settings?.edit()?.putBoolean("pref_feature_add_operator_name", false)?.apply()
        }

        // Feature 4: Add Notes to email
        if (unlockCode and (1L shl FEATURE_CODE_BIT_4) != 0L) {
            Log.e(TAG, "Feature 4 enabled!")
            MainActivity.feature4 = true
        } else {
            Log.e(TAG, "Feature 4 disabled!")
            MainActivity.feature4 = false

            // Disabling the feature by unchecking its setting.
            val settings = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }
            settings?.edit()?.putBoolean("pref_feature_notes", false)?.apply()
        }

        // Feature 5: save time yearly
        if (unlockCode and (1L shl FEATURE_CODE_BIT_5) != 0L) {
            Log.e(TAG, "Feature 5 enabled!")
            MainActivity.feature5 = true
        } else {
            Log.e(TAG, "Feature 5 disabled!")
            MainActivity.feature5 = false

            // Disabling the feature by unchecking its setting.
            val settings = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }
            settings?.edit()?.putBoolean("pref_feature_save_yearly_time_to_calendar", false)?.apply()
        }


        val featureBitMask = (1L shl FEATURE_CODE_BIT_1) or
                (1L shl FEATURE_CODE_BIT_2) or
                (1L shl FEATURE_CODE_BIT_3) or
                (1L shl FEATURE_CODE_BIT_4) or
                (1L shl FEATURE_CODE_BIT_5)

        var codeToCheckLong: Long = unlockCode and featureBitMask.inv()

        if (unlockCode and EXPIRES_FLAG == 0L) {
            debugInfo.isPermanentCode = true
            codeToCheckLong = codeToCheckLong shr EXPIRES_FLAG.toInt() // shr 1 to remove the EXPIRES_FLAG
            debugInfo.codeUsed = codeToCheckLong

            for (unlockNumber in unlocksWhichStillWork) {
                val msg = String.format("Expected=%d,Got=%d", unlockNumber, codeToCheckLong)
                Log.i(TAG, msg)

                // With the EXPIRES_FLAG shifted out and the feature codes masked out, check that we got it correct
                if (codeToCheckLong == unlockNumber) {
                    // The permanent unlock code is correct.
                    return UnlockCodeCheckStatus.Succcess
                }
            }
            return UnlockCodeCheckStatus.Invalid
        }

        // Indices for bits in compressed form
        val bitIndices = intArrayOf(
            UNLOCK_CODE_BIT_0, UNLOCK_CODE_BIT_2, UNLOCK_CODE_BIT_4, UNLOCK_CODE_BIT_6,
            UNLOCK_CODE_BIT_8, UNLOCK_CODE_BIT_10, UNLOCK_CODE_BIT_12, UNLOCK_CODE_BIT_14,
            UNLOCK_CODE_BIT_16, UNLOCK_CODE_BIT_18, UNLOCK_CODE_BIT_20, UNLOCK_CODE_BIT_22
        )

        // Mapping to their expanded form positions
        val expandedIndices = intArrayOf(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22)

        var unlockedCode = 0L
        var mask = 0L

        // Expanding bits
        for (i in expandedIndices.indices) {
            val expandedIndex = expandedIndices[i]
            val compressedIndex = bitIndices[i]

            // Extracting bit from the compressed form
            val bitValue = (codeToCheckLong and (1L shl compressedIndex)) ushr compressedIndex

            // Setting the bit in the expanded form
            unlockedCode = unlockedCode or (bitValue shl expandedIndex)

            // Adding expanded bits to mask
            mask = mask or (1L shl expandedIndex)
        }

        debugInfo.codeUsed = unlockedCode
        debugInfo.codeUsedWithExpireDate = codeToCheckLong
        debugInfo.calculatedExpireDate = getExpireDateFromUnlockCode(codeToCheckLong)

        // The unlock codes are 12 bit codes, placed on every second bit of the expected code.

        for (unlockNumber in unlocksWhichStillWork) {
            val codeWithMask: Long = unlockNumber and mask
            val msg = String.format(
                "expected_codeWithoutMask = '%d', expected_code = '%d', got_unlockCode = '%d', codeMask = '%x'",
                unlockNumber,
                codeWithMask,
                unlockedCode,
                mask
            )
            Log.i(TAG, msg)

            if (codeWithMask == unlockedCode) {
                // The unlock code is valid, but is it expired?

                // Expired if the current date is after the expire date.
                val expireDate = getExpireDateFromUnlockCode(codeToCheckLong) // Check expire date of unmasked unlockCode
                val msg2 = String.format("Expire date = %s", DateFormat.getDateFormat(context).format(expireDate.time))
                Log.i(TAG, msg2)

                return if (currentDate.after(expireDate)) {
                    UnlockCodeCheckStatus.Expired
                } else {
                    UnlockCodeCheckStatus.Succcess
                }
            }
        }

        return UnlockCodeCheckStatus.Invalid
    }

    // Validate the unlock code provided by the user.
    fun checkUnlockCodeEx(context: Context?, unlockCodeStr: String?, currentDate: Calendar): UnlockCodeCheckStatus {
        if (unlockCodeStr != null) {
            try {
                if (unlockCodeStr == "99155466299") { // Special code which shows the debug info
                    displayDebugInfo()
                    return UnlockCodeCheckStatus.Invalid
                }
            } catch (e: Exception) {
                Log.e(TAG, "Not sure what happened, but couldn't process displayDebugInfo() if. $e")
            }
        }

        val debugInfo = DebugInfo()
        val unlocksWhichWork = ArrayList<String?>()

        val deviceUniqueId = getUniqueDeviceId()

        val msg = "debug info codes:" + unlocksWhichWork + "uniqueDeviceId:" + deviceUniqueId
        Log.d(TAG, msg)
        unlocksWhichWork.add(generateStaticUnlock(deviceUniqueId))

        val deviceDate = getUnlockDate()
        var validDate = deviceDate

        if (deviceDate == -1L) {
            val cal = DateHelper.getCurrentDayMidnight()
            cal.timeZone = TimeZone.getTimeZone("America/Chicago")
            validDate = cal.timeInMillis / 1000
        }

        unlocksWhichWork.add(generateStaticUnlock(validDate))

        val unlocksArray = unlocksWhichWork.toTypedArray()
        debugInfo.calculatedCodes = unlocksWhichWork
        debugInfo.deviceIds = arrayListOf(deviceUniqueId)
        val status = checkUnlockCodeInternal(context, unlockCodeStr, unlocksArray, currentDate, debugInfo)
        debugInfo.status = status
        lastDebugInfo = debugInfo
        return status
    }

    // Validate the unlock code provided by the user.
    fun checkUnlockCode(context: Context?, unlockCodeStr: String?, currentDate: Calendar): Boolean {
        return checkUnlockCodeEx(context, unlockCodeStr, currentDate) == UnlockCodeCheckStatus.Succcess
    }

    private fun displayDebugInfo() {
        try {
            val debugInfo = lastDebugInfo ?: run {
                Log.i(TAG, "No debug info yet entered. Try entering some.")
                return
            }

            var deviceIds = ""
            for (id in debugInfo.deviceIds ?: emptyList()) {
                deviceIds += "$id, "
            }
            deviceIds = deviceIds.substring(0, deviceIds.length - 2)

            var calculatedCodes = ""
            for (code in lastDebugInfo?.calculatedCodes ?: emptyList()) {
                calculatedCodes += "$code, "
            }
            calculatedCodes = calculatedCodes.substring(0, calculatedCodes.length - 2)

            val codeEntered = lastDebugInfo?.codeEntered ?: "null"

            val codeUsed = lastDebugInfo?.codeUsed?.toString() ?: ""
            val codeWithExpiry = lastDebugInfo?.codeUsedWithExpireDate?.toString() ?: ""

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val expireDate = lastDebugInfo?.calculatedExpireDate?.time?.let { sdf.format(it) } ?: "null"

            val appVer = lastDebugInfo?.appVersion ?: "null"
            val androOsVer = lastDebugInfo?.androidRelease ?: "null"
            val androSdkVer = lastDebugInfo?.androidSdkInt?.toString() ?: "null"

            var aboutStr = """
            deviceIds: $deviceIds
            calcCodes: $calculatedCodes
            expireDate: $expireDate
            codeUsed: $codeUsed
            codeEntered: $codeEntered
            codeWithExpiry: $codeWithExpiry
            appVersion: $appVer
            OS Version: $androOsVer
            SDK Ver.: $androSdkVer
            """.trimIndent()

            Log.i(TAG, aboutStr)
            ErrorAlert.display(mContext, "Debug Info", aboutStr)

        } catch (e: Exception) {
            Log.e(TAG, "Exception occurred in displayDebugInfo: $e")
        }
    }

    private fun getUnlockDate(): Long {
        var unlockDate: Long = -1
        val application = mContext as? TimerApplication ?: return unlockDate

        try {
            val helper = application.helper ?: return unlockDate

            val settingsDao: Dao<com.torrovik.timer.models.Settings, *> =
                helper.getDao(com.torrovik.timer.models.Settings::class.java)
            val settingsList = settingsDao.queryForAll()

            if (settingsList.isNotEmpty()) {
                val settings = settingsList[0]
                unlockDate = settings.storedUnlockDate ?: -1
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Problem occurred with database.", e)
        }

        return unlockDate
    }

    private fun getExpireDateFromUnlockCode(unlockCodeWithExpireDate: Long): Calendar {
        // Extract the 'day' bits
        var day = 0
        val dayIndices = intArrayOf(0, 1, 2, 3, 4)
        val dayBits = intArrayOf(DAY_BIT_0, DAY_BIT_1, DAY_BIT_2, DAY_BIT_3, DAY_BIT_4)

        for (i in dayIndices.indices) {
            val expandedIndex = dayIndices[i]
            val compressedIndex = dayBits[i]

            // Combine bits to form the 'day'
            val bitValue = (unlockCodeWithExpireDate and (1L shl compressedIndex)) ushr compressedIndex
            day = day or ((bitValue shl expandedIndex).toInt())
        }

        // Extract the 'month' bits
        var month = 0
        val monthIndices = intArrayOf(0, 1, 2, 3)
        val monthBits = intArrayOf(MONTH_BIT_0, MONTH_BIT_1, MONTH_BIT_2, MONTH_BIT_3)

        for (i in monthIndices.indices) {
            val expandedIndex = monthIndices[i]
            val compressedIndex = monthBits[i]

            // Combine bits to form the 'month'
            val bitValue = (unlockCodeWithExpireDate and (1L shl compressedIndex)) ushr compressedIndex
            month = month or ((bitValue shl expandedIndex).toInt())
        }

        // Extract the 'year' bits
        var year = 0
        val yearIndices = intArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
        val yearBits = intArrayOf(
            YEAR_BIT_0, YEAR_BIT_1, YEAR_BIT_2, YEAR_BIT_3, YEAR_BIT_4, YEAR_BIT_5,
            YEAR_BIT_6, YEAR_BIT_7, YEAR_BIT_8, YEAR_BIT_9, YEAR_BIT_10)

        for (i in yearIndices.indices) {
            val expandedIndex = yearIndices[i]
            val compressedIndex = yearBits[i]

            // Combine bits to form the 'year'
            val bitValue = (unlockCodeWithExpireDate and (1L shl compressedIndex)) ushr compressedIndex
            year = year or ((bitValue shl expandedIndex).toInt())
        }

        val year1 = year + 2000 // The year is stored as an offset from 2000

        // Create a Calendar instance and set it to the extracted date
        val calendar: Calendar = GregorianCalendar(year1, month, day + 1)

        // Move to the last second of the day
        calendar.add(Calendar.HOUR, 23)
        calendar.add(Calendar.MINUTE, 59)
        calendar.add(Calendar.SECOND, 59)
        return calendar
    }

    private fun parseAlphanumericSerialNumber(texT: String): Long {
        var number = 0L
        val text = texT.uppercase(Locale.getDefault())
        var i = text.length - 1

        while (i > -1) {
            val t = text.length - 1 - i
            number += NUMBER_LOOKUP.indexOf(text[i]) * (36.0.pow(t.toDouble())).toLong()
            i--
        }
        val msg = String.format("number = %d, text = %s", number, text)
        Log.i("NUMBERS", msg)
        return number
    }
}

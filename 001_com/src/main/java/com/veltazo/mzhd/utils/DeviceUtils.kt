/*
 * Gathers identifiers and addresses of the device: IMEI, Android ID, serial, model, and system
 * version. It also finds the public IP through HTTP lookups and the local IP from Wi-Fi or network
 * interfaces. Most readers turn exceptions into an empty string rather than throwing. getOutNetIP
 * tries each entry of platforms in order by recursing with the next index. getInNetIP prefers the
 * Wi-Fi address and falls back to interface enumeration.
 */
package com.veltazo.mzhd.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import org.json.JSONObject

object DeviceUtils {

    fun getIMEI(con: Context): String? {

        try {
            val mTm =
                con.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Lacking phone permission usually raises SecurityException, which is turned into "".
            return mTm.deviceId
        } catch (e: Exception) {
            return ""
        }
    }

    fun getIMEI(context: Context, slotId: Int): String = try {
        var imei: String = ""
        val tm =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager;//用于获取手机设备等信息

        // Looks up getImei(int) by reflection. If the method is missing, or it returns null (the
        // cast to String then fails), the catch returns "".
        val method = tm.javaClass.getMethod("getImei", *arrayOf(Integer.TYPE))


        imei = method.invoke(tm, *arrayOf<Any?>(slotId)) as String


        imei
    } catch (e: Exception) {
        ""
    }


    fun getAndroidID(con: Context): String? {

        try {
            return Settings.Secure.getString(con.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            return ""
        }
    }

    fun getSystemVersion(): String? = Build.VERSION.RELEASE

    fun getSerialNumber(): String? {
        // From API 26, Build.getSerial() needs phone-state permission, and any exception it throws
        // is not caught here. Older releases read the Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Build.getSerial()
        }
        return Build.SERIAL
    }

    fun getPhoneModel(): String? = Build.MODEL

    fun getPhoneManufacturer(): String? = Build.MANUFACTURER

    /**
     * 获取外网ip地址
     */
    fun getOutNetIP(context: Context?, index: Int = 0): String {
        // Each failure, non-200 reply or unparsed index falls through to index + 1. Past the last
        // platform the result is "". Because this blocks on the network, a call on the main thread
        // fails at each index and ends in "".
        if (index < platforms.size) {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(platforms.get(index)).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.readTimeout = 5000
                connection.connectTimeout = 5000
                connection.doInput = true
                connection.useCaches = false
                if (connection.responseCode == 200) {
                    val inputStream = connection.inputStream

                    val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                    val str = StringBuilder()
                    while (true) {
                        val line = reader.readLine() ?: break
                        str.append(line)
                    }
                    reader.close()

                    // 前两个接口的返回内容中截取JSON部分
                    if (index == 0 || index == 1) {
                        // Keeps the text from the first "{" to the first "}", so x{"cip":"a"}y
                        // becomes {"cip":"a"}. A nested object or a missing brace makes parsing
                        // fail and moves on to the next index.
                        val jsonStr = str.substring(str.indexOf("{"), str.indexOf("}") + 1)
                        return JSONObject(jsonStr).getString("cip")
                    } else if (index == 2) {
                        return JSONObject(str.toString()).getString("ip")
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                connection?.disconnect()
            }
            return getOutNetIP(context, index + 1)
        } else {
            return ""
        }
    }

    /**
     * 获取内网ip地址
     */
    fun getInNetIP(context: Context?): String {
        val ip = getWIFIIP(context!!)
        var gprs = getGPRSIP()
        if (ip != 0)
            gprs = intToIP(ip)
        else if (TextUtils.isEmpty(gprs))
            gprs = "0.0.0.0"
        return gprs
    }

    /**
     * 拼接ipv4地址
     */
    private fun intToIP(i: Int): String = "${i and 0xFF}.${i shr 8 and 0xFF}.${i shr 16 and 0xFF}.${i shr 24 and 0xFF}"

    /**
     * Order matters: getOutNetIP parses indexes 0 and 1 as embedded JSON with "cip", and index 2
     * as plain JSON with "ip".
     */
    private val platforms = arrayOf("http://pv.sohu.com/cityjson", "http://pv.sohu.com/cityjson?ie=utf-8", "http://ip.chinaz.com/getip.aspx")


    private fun getWIFIIP(context: Context): Int {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled)
            // Turns Wi-Fi on if it is off before reading connectionInfo. An unconnected adapter
            // reports address 0.
            wifiManager.isWifiEnabled = true
        val wifiInfo = wifiManager.connectionInfo
        return wifiInfo.ipAddress
    }

    private fun getGPRSIP(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val inetAddress = networkInterface.inetAddresses
                while (inetAddress.hasMoreElements()) {
                    val ip = inetAddress.nextElement()
                    // Returns the first non-loopback address in enumeration order, which may be an
                    // IPv6 address.
                    if (!ip.isLoopbackAddress) return ip.hostAddress.toString()
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }
}

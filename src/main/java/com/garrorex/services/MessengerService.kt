/*
 * Answers login requests from sibling apps over a bound Messenger. Binding returns one shared
 * Messenger whose IncomingHandler accepts a request only when the caller is signed with this app's
 * certificate and has one of four fixed package names. For MSG_GET_LOGIN it reads the stored login
 * and check-in values from the default and private preferences and sends them back in a Bundle to
 * the caller's replyTo. Requests from any other caller get no reply, and other message codes from
 * an accepted caller go to the base Handler.
 */
package com.garrorex.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.preference.PreferenceManager
import android.util.Log
import com.App

class MessengerService : Service() {
    /**
     * Created on the first bind and then returned to every later client, so all clients share one
     * IncomingHandler.
     */
    var mMessenger: Messenger? = null

    override fun onBind(intent: Intent): IBinder? {
        Log.d("keng", "esp onBind")
        if (mMessenger == null) {
            // The null test is repeated under the class lock so two binds at the same moment
            // cannot build two Messengers.
            synchronized(MessengerService::class.java) {
                if (mMessenger == null) {
                    // The no-argument Handler takes the Looper of the thread running onBind, which
                    // for a service is the main thread, so requests are handled there one at a
                    // time.
                    mMessenger = Messenger(IncomingHandler(App.AppContext()))
                }
            }
        }
        return mMessenger!!.binder
    }

    class IncomingHandler(private val applicationContext: Context) : Handler() {
        override fun handleMessage(msg: Message) {
            val packageManager = App.AppContext().packageManager
            // sendingUid is the uid of the process that sent the message, and both the name check
            // and the signature check below key off it.
            val senderPackageName =
                packageManager.getNameForUid(msg.sendingUid)
            // SIGNATURE_MATCH requires the caller's uid to be signed with the same certificate as
            // this app, so an app that only reuses one of the listed package names is refused.
            val senderSignatureMatches = packageManager.checkSignatures(
                android.os.Process.myUid(),
                msg.sendingUid
            ) == PackageManager.SIGNATURE_MATCH
            if (senderPackageName != null && senderSignatureMatches) {
                // The name must equal one of the four strings exactly; a caller that passes the
                // signature test but has another name gets no reply at all.
                if (senderPackageName == "com.garrorex.clubstudio" || senderPackageName == "com.garrorex.garrorex" || senderPackageName == "com.citysportsfitness.android" || senderPackageName == "com.garrorex.esporta") {
                    when (msg.what) {
                        //Send out the login crudentials
                        MSG_GET_LOGIN -> {

                            // Read the preferences.
                            val settings =
                                App.AppContext()
                                    .getSharedPreferences(
                                        "private_preferences",
                                        Context.MODE_PRIVATE
                                    )
                            // The login (Lib.SaveUser) and its flag live in the default preferences.
                            val defaults = PreferenceManager.getDefaultSharedPreferences(App.AppContext())
                            // The empty-string defaults make a missing key read as empty, which
                            // the check below treats as no stored login.
                            val prefUsername: String? =
                                defaults.getString("username", "")
                            val prefPassword: String? =
                                defaults.getString("password", "")
                            //Also need to send checkin info
                            val prefIsCustomerQRActive: Int =
                                settings.getInt("IsCustomerQRActive", 0)
                            val prefIsCustomerDeviceActiveForQRCode: Boolean = settings.getBoolean(
                                "IsCustomerDeviceActiveForQRCode",
                                false
                            )
                            val prefLoggedIn: Boolean =
                                defaults.getBoolean("loggedIn", false)
                            val prefDigitalPin: String? =
                                settings.getString("DigitalPin", "")
                            val prefDigitalPinCustomerId: Int =
                                settings.getInt("DigitalPinCustomerId", 0)
                            val prefCalendarId: Int =
                                settings.getInt("calendarid", 0)


                            // Pack up the response data.
                            val response = Bundle()
                            // If either value is empty, only status error is sent and none of the
                            // other values. For example, a saved username with no saved password
                            // yields just status error.
                            if (prefUsername!!.isEmpty() || prefPassword!!.isEmpty()) {
                                // Invalid credentials.
                                response.putString("status", "error")
                            } else {
                                // Valid credentials.
                                response.putString("status", "ok")
                                response.putString("username", prefUsername)
                                response.putString("password", prefPassword)
                                response.putInt(
                                    "IsCustomerQRActive",
                                    prefIsCustomerQRActive
                                )
                                response.putBoolean(
                                    "IsCustomerDeviceActiveForQRCode",
                                    prefIsCustomerDeviceActiveForQRCode
                                )
                                response.putBoolean(
                                    "loggedIn",
                                    prefLoggedIn
                                )
                                response.putString(
                                    "DigitalPin",
                                    prefDigitalPin
                                )
                                response.putInt(
                                    "DigitalPinCustomerId",
                                    prefDigitalPinCustomerId
                                )
                                response.putInt(
                                    "calendarid",
                                    prefCalendarId
                                )
                            }

                            // Send the response back.
                            val reply = Message.obtain(null, 2)
                            // The reply carries code 2, unlike the request code 1, and the
                            // MigrateActivity handler that receives it reads only this Bundle and
                            // ignores the code.
                            reply.data = response
                            // A RemoteException, for example when the client process has died, is
                            // caught and the reply is dropped.
                            try {
                                msg.replyTo.send(reply)
                            } catch (e: RemoteException) {
                            }
                        }
                        else -> super.handleMessage(msg)
                    }
                }
            }
        }
    }

    /**
     * MSG_GET_LOGIN is also the request code that MigrateActivity sends.
     */
    companion object {

        //Message code requesting the stored login
        const val MSG_GET_LOGIN: Int = 1
    }

}

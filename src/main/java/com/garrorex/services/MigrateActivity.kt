/*
 * Pulls a stored login from a sibling app and signs in with it here. onCreate picks the target
 * package from the FromBrand extra and binds to that package's MessengerService. Once connected,
 * requestLoginInformation sends MSG_GET_LOGIN with replyTo set to this activity's own Messenger.
 * The reply reaches IncomingHandler, which on status ok copies the values into the same default
 * and private preference keys the service reads, marks the account Migrated and starts the Login
 * task. That task logs in, may register the device for QR check-in, starts background jobs and
 * then replaces the task with MainActivity, while the two bind flags ensure the binding is
 * released by whichever of onStop or onDestroy runs first while it is held.
 */
package com.garrorex.services

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.preference.PreferenceManager
import android.util.Log
import com.App
import com.g2.lib.G2AsyncTask
import com.garrorex.api.ApiCallResults
import com.garrorex.api.BarcodeRequest
import com.garrorex.api.BarcodeResponse
import com.garrorex.api.Lib
import com.garrorex.app.AppUtil
import com.garrorex.garrorex.R
import com.garrorex.garrorex.navigation.MainActivity
import com.garrorex.lib.NetLib

class MigrateActivity : Activity() {

    private var prefLoggedIn: Boolean = false
    private var connection: ServiceConnection? = null
    private var replyTo: Messenger? = null
    var mService: Messenger? = null
    /**
     * Filled in by doLoginStuff with the device id, the IP address and the overwrite flag just
     * before device registration.
     */
    private var barcodeRequest = BarcodeRequest()
    /**
     * Set only in onServiceConnected, so it stays false until the remote service is actually
     * connected.
     */
    private var isBound: Boolean = false
    /**
     * True once bindService has accepted the request, even before onServiceConnected runs, so
     * onDestroy can release a binding that never connected.
     */
    private var isBindRequested: Boolean = false
    private lateinit var barcodeResponse: BarcodeResponse
    /**
     * This field and the next are set from the reply on the main thread before Login starts, and
     * doLoginStuff reads them on its background thread to decide on QR registration.
     */
    private var prefIsCustomerQRActive: Int = 0
    private var prefIsCustomerDeviceActiveForQRCode: Boolean = false
    /**
     * Stays 0 when the extra is absent, and 0 matches none of the target values below.
     */
    private var brandToMigrate: Int = 0
    /**
     * Kept so the Login task can build the MainActivity intent after this activity's methods have
     * returned.
     */
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("FromBrand")) {
                brandToMigrate = extras.getInt("FromBrand")
            }
        }

        setContentView(R.layout.migrate_activity)

        context = this

        connection = RemoteServiceConnection()

        // The handler is created here on the main thread, so replies from the remote service are
        // delivered on that thread.
        replyTo = Messenger(IncomingHandler())

        //Bind to whatever service is on the app
        val intent = Intent()

        // Only FromBrand values 4, 1, 2 and 5 set a component, each naming the same service class
        // inside a different package. Any other value leaves the intent without a target.
        if (brandToMigrate == 4) {
            intent.setClassName(
                "com.garrorex.esporta",
                "com.garrorex.services.MessengerService"
            )
        }
        if (brandToMigrate == 1) {
            intent.setClassName(
                "com.garrorex.garrorex",
                "com.garrorex.services.MessengerService"
            )
        }
        if (brandToMigrate == 2) {
            intent.setClassName(
                "com.citysportsfitness.android",
                "com.garrorex.services.MessengerService"
            )
        }
        if (brandToMigrate == 5) {
            intent.setClassName(
                "com.garrorex.clubstudio",
                "com.garrorex.services.MessengerService"
            )
        }


        // BIND_AUTO_CREATE starts the remote service if needed. A false result leaves
        // isBindRequested false, so onDestroy will not unbind.
        isBindRequested = bindService(intent, connection!!, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()

        //Release a binding whose connection arrived after onStop or never arrived
        if (isBindRequested) {
            unbindService(connection!!)
            isBindRequested = false
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()

        //Unbind from the service if the service is bound
        if (isBound) {
            // Clearing isBindRequested as well keeps onDestroy from unbinding a second time.
            unbindService(connection!!)
            isBound = false
            isBindRequested = false
        }

    }

    /**
     * Only a reply whose status is ok changes anything. An error reply or a missing status leaves
     * the preferences untouched, starts no login and leaves this activity open.
     */
    private inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            val data = msg.data
            val status = data.getString("status")

            if (status == "ok") {

                val prefUsername: String? = data.getString("username")
                val prefPassword: String? = data.getString("password")
                prefIsCustomerQRActive = data.getInt("IsCustomerQRActive")
                prefIsCustomerDeviceActiveForQRCode =
                    data.getBoolean("IsCustomerDeviceActiveForQRCode")
                prefLoggedIn = data.getBoolean("loggedIn")

                val prefDigitalPin: String? = data.getString("DigitalPin")
                val prefDigitalPinCustomerId: Int = data.getInt("DigitalPinCustomerId")
                val prefCalendarId: Int =
                    data.getInt("calendarid")

                // Commit the preferences.
                val settings = App.AppContext().getSharedPreferences(
                    "private_preferences", Context.MODE_PRIVATE
                )

                // The keys mirror the service's split, with username, password and loggedIn in the
                // default preferences and everything else in private_preferences.
                val editor = settings.edit()
                // The login and its flag go where Lib.GetUser and IsUserLoggedIn read them.
                val defaults = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit()
                // Status ok is also saved to private_preferences, a key the service itself never
                // writes.
                editor.putString("status", "ok")
                defaults.putString("username", prefUsername)
                defaults.putString("password", prefPassword)
                editor.putInt(
                    "IsCustomerQRActive",
                    prefIsCustomerQRActive
                )
                editor.putBoolean(
                    "IsCustomerDeviceActiveForQRCode",
                    prefIsCustomerDeviceActiveForQRCode
                )
                defaults.putBoolean(
                    "loggedIn",
                    prefLoggedIn
                )
                editor.putString(
                    "DigitalPin",
                    prefDigitalPin
                )
                editor.putInt(
                    "DigitalPinCustomerId",
                    prefDigitalPinCustomerId
                )
                editor.putInt(
                    "calendarid",
                    prefCalendarId
                )

                //Mark this as a migrated account
                editor.putBoolean(
                    "Migrated",
                    true
                )


                // commit writes synchronously, so both stores are saved before Login runs and
                // lib.GetUser in doLoginStuff reads the migrated credentials.
                editor.commit()
                defaults.commit()

                //Now do the login stuff etc.
                Login().execute()


            }
        }

        /**
         * Runs on the Login task's background thread and waits on each server call in turn. The
         * task opens MainActivity afterwards whatever happens here.
         */
        private fun doLoginStuff() {

            //Now login
            val lib = Lib()
            val service = ServiceLib()

            //Result info
            val apiCallResults = ApiCallResults()


            // Reads back the username and password that were just committed from the reply.
            val user = lib.GetUser(App.AppContext())

            //Login
            val loginResults =
                lib.Login(App.AppContext(), user.Username, user.Password)

            //Successful login
            if (loginResults) {


                // Runs only after a successful login. A failed login skips the profile, QR
                // registration and the background jobs.
                service.getCustomerProfile(App.AppContext())

                //Only register for QR code if the customer's QR check-in is active on this device
                if (prefIsCustomerQRActive == 1) {

                    // Both values copied from the sibling app must be set, for example
                    // IsCustomerQRActive 1 and device active true. IsCustomerQRActive 0 skips
                    // registration entirely.
                    if (prefIsCustomerDeviceActiveForQRCode) {

                        val libCheckIn = Lib()
                        val androidLib = AppUtil()
                        val netLib = NetLib()

                        barcodeRequest.DeviceID = androidLib.GetDeviceId(App.AppContext())
                        barcodeRequest.IPAddress = netLib.getIPAddress(true)
                        barcodeRequest.IsOverwriteExisting = true

                        // Stored in the lateinit field, which is read only inside this branch,
                        // right after it is set.
                        barcodeResponse =
                            libCheckIn.RegisterDeviceForCheckin(
                                App.AppContext(),
                                barcodeRequest
                            )

                        // A MobileBarcodeID above 0 counts as a successful registration. An id of
                        // 0 or below writes nothing.
                        if (barcodeResponse.MobileBarcodeID > 0) {

                            val prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext())
                            val imageEditor = prefs.edit()

                            val editor =
                                App.AppContext().getSharedPreferences(
                                    "private_preferences",
                                    Context.MODE_PRIVATE
                                ).edit()

                            editor.putBoolean(
                                "clubIsQRAvailableFromLastCheckin",
                                true
                            )
                            editor.putBoolean(
                                "IsCustomerDeviceActiveForQRCode",
                                true
                            )
                            editor.putInt("IsCustomerQRActive", 1)
                            editor.commit()

                            // GeofencingAvailable goes to the default preferences, while the
                            // check-in flags above go to private_preferences.
                            imageEditor.putInt(
                                "GeofencingAvailable",
                                1
                            )
                            imageEditor.commit()

                        }


                    }
                }

                //Start the background download services
                ServiceUtil.GetCustomerProfile(true)
                // Including the profile job above, seven ServiceUtil jobs start here; the first
                // five are passed true and the last two false.
                ServiceUtil.DownloadBannerService(true)
                ServiceUtil.DownloadClassReservations(true)
                ServiceUtil.ReserveCourtService(true)
                ServiceUtil.GetReservationsService(true)
                ServiceUtil.UpdateFavoritesService(false)
                ServiceUtil.DownloadAchievements(false)


            }

        }

        //Login to server async task
        private inner class Login : G2AsyncTask<Void, Boolean>() {

            override fun onPreExecute() {
                setTimeout(60000) // 1 minute timeout
            }

            /**
             * Always returns true, so onPostExecute behaves the same whether or not the login
             * worked.
             */
            override fun doInBackground(vararg params: Void): Boolean {

                doLoginStuff()
                return true
            }


            override fun onPostExecute(status: Boolean) {
                // CLEAR_TASK together with NEW_TASK empties the current task so MainActivity
                // becomes its only activity, and finish() also closes this screen.
                val mainIntent = Intent(context, MainActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                startActivity(mainIntent)
                finish()
            }

            /**
             * Only logs the timeout; nothing is navigated here.
             */
            override fun onTimeout() {
                Log.d("kg", "MigrateActivity: Timed out in Login")
            }
        }

    }

    //Connection to the remote service
    private inner class RemoteServiceConnection : ServiceConnection {
        /**
         * Runs on the main thread when the remote service connects and sends the request right
         * away, so one request goes out per connection.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mService = Messenger(service)
            isBound = true
            requestLoginInformation()
        }

        /**
         * Called when the remote process dies. Clearing isBound stops onStop from unbinding and
         * blocks further requests, and onDestroy still releases the binding through
         * isBindRequested.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            isBound = false
        }
    }

    //Ask the bound service for the stored login
    fun requestLoginInformation() {
        // Does nothing unless the service is connected.
        if (isBound) {
            val message = Message.obtain(null, MessengerService.MSG_GET_LOGIN, 0, 0)
            // A RemoteException from a dead service is caught and dropped, and the request is not
            // retried.
            try {
                // replyTo must be set before sending, because the service sends its answer to it.
                message.replyTo = replyTo
                mService!!.send(message)
            } catch (e: RemoteException) {
            }

        }
    }
}

/*
 * Wraps the fused location provider, keeps the latest fix in a shared companion field and reports
 * results as in-process local broadcasts. getInstance builds one instance whose init block wires a
 * callback that stores each update through onNewLocation; the init-flag constructor then, when
 * coarse permission is granted, fills the request settings and asks once for the last known fix.
 * start registers for continuous updates and, given a limit, stops and broadcasts after enough
 * fixes. The read methods all look at the shared field, while the distance helpers are plain
 * haversine math.
 */
package com.g2.lib

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import java.util.Calendar

class GPSLocationLib constructor(context: Context) {

	companion object {
		const val ACTION_UPDATED = "com.rensavia.GPSLocation.updated"
		const val EXTRA_LOCATION = "location"
		const val EXTRA_STATUS = "status"
		const val STATUS_OK = "ok"
		const val STATUS_FAIL = "fail"

		/**
		 * Companion fields are shared, so a fix stored by any instance is what every instance
		 * reads.
		 */
		var mInstance: GPSLocationLib? = null
		/**
		 * The empty Location has latitude and longitude 0, so haveLocation is false until a real
		 * fix arrives.
		 */
		var mLocation: Location? = Location("") // prevents NULL pointer errors

		/**
		 * Synchronized on the companion, so concurrent first callers still share one instance.
		 */
		@Synchronized
		@JvmStatic
		fun getInstance(context: Context): GPSLocationLib? {
			if (mInstance == null) {
				mInstance = GPSLocationLib(context, true)
			}
			return mInstance
		}
	}
	// region Variables

	lateinit var fusedLocationClient: FusedLocationProviderClient
	lateinit var mLocationRequest:LocationRequest
	var mLocationSettingsRequest: LocationSettingsRequest? = null
	lateinit var mContext:Context

	/**
	 * Number of fixes received since the last start call.
	 */
	var loopCount:Int = 0
	/**
	 * Zero means updates run until stop is called.
	 */
	var loopLimit:Int = 0

	val ACTION_DONE = "com.garrorex.UpdateFavoritesService.intent.RECEIVER_DONE"
	/**
	 * 250 ms between updates; the fastest interval is half of that, 125 ms.
	 */
	private val UPDATE_INTERVAL_IN_MILLISECONDS:Long = 1000 / 4
	private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2

	lateinit var mLocationCallback: LocationCallback

	val TAG = "GRPLocationLib"
	// endregion

	// region Initialize Lib


	init {
		// The init block runs before the secondary constructor body, so the client is created here
		// and again at the later assignment.
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
		mLocationRequest = LocationRequest()
		mContext = context

		//region Location Calback
		mLocationCallback = object : LocationCallback() {
			override fun onLocationResult(locationResult: LocationResult) {
				super.onLocationResult(locationResult)
				onNewLocation(locationResult.lastLocation)
			}
		}
		//endregion
	}

	/**
	 * Used by getInstance with init true, which triggers initLib.
	 */
	constructor(context: Context, init: Boolean):this(context) {
		Log.d(TAG, "constructor")

		fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
		Log.d(TAG, "init fused location client")

		if (init)
			initLib()
	}

	fun initLib() {
		if (!havePermission())
			return

		// Fills the request settings before the last-location lookup.
		createLocationRequest()
		updateLocation()
	}

	fun createLocationRequest() {
		try {
			mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
			mLocationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
			mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
		} catch (ex: Exception){}
	}

	//endregion

	fun start() {
		start(0)
	}

	/**
	 * l is the fix limit; if permission is missing or both providers are off, a fail broadcast is
	 * sent and nothing is registered.
	 */
	fun start(l:Int) {
		Log.d(TAG, "Requesting location updates 2")
		if (!havePermission()) {
			notifyDone(false)
			return
		}

		if (!haveConnection()) {
			notifyDone(false)
			return
		}

		// Resets per start so a previous run's count does not carry over.
		loopLimit = l
		loopCount = 0

		try {
			// Updates are delivered on this thread's looper; a thread without one uses the
			// main looper.
			val looper = Looper.myLooper() ?: Looper.getMainLooper()
			fusedLocationClient.requestLocationUpdates(mLocationRequest,
					mLocationCallback,
					looper)

		} catch (e: SecurityException) {
		}
	}

	fun stop() {
		try {
			fusedLocationClient.removeLocationUpdates(mLocationCallback)
		} catch (e:SecurityException){}
	}

	/**
	 * Stores the fix as given, including null.
	 */
	private fun onNewLocation(location: Location?) {
		Log.d(TAG, "onNewLocation")
		mLocation = location
		// With limit 3, fixes 1 to 3 keep updates running; the 4th stops them and broadcasts ok.
		if (loopLimit > 0) {
			loopCount++
			if (loopCount > loopLimit) {
				stop()
				notifyDone(true)
			}
		}
	}

	fun getLocation(): Array<Double> {
		// Returns latitude, longitude and accuracy in metres, or three zeros when there is no
		// location.
		var latArray = arrayOf(0.0,0.0,0.0)
		if (mLocation != null)
			latArray = arrayOf(mLocation!!.latitude
					, mLocation!!.longitude
					, mLocation!!.accuracy.toDouble())
		return latArray
	}

	fun getLocation2(): Location? {
		return mLocation
	}

	fun haveLocation(): Boolean {
		// a location of 0,0 is the empty default
		return (mLocation != null && !(mLocation!!.latitude == 0.0 && mLocation!!.longitude == 0.0))
	}

	fun isOld():Boolean {
		if (mLocation == null) return false
		// 300000 ms is five minutes, so this equals hasExpired(300).
		return mLocation!!.time + 300000  <= Calendar.getInstance().timeInMillis
	}

	fun hasExpired(seconds:Int): Boolean {
		if (mLocation == null) return false
		return mLocation!!.time + (seconds * 1000)  <= Calendar.getInstance().timeInMillis
	}

	fun update() {
		// With a limit of 1, updates stop and broadcast on the second fix.
		start(1)
	}

	fun update(l:Int) {
		// Asks once for the cached last location instead of registering for updates.
		updateLocation()
	}

	private fun updateLocation() {
		if (!havePermission()) {
			notifyDone(false)
			return
		}

		try {
			// The complete listener broadcasts exactly once: ok with the stored fix, or fail when
			// the task failed or no fix is cached.
			val task = fusedLocationClient.lastLocation
				.addOnCompleteListener { task ->

					if (task.isSuccessful && task.result != null) {
						mLocation = task.result
						Log.d(TAG, "updateLocation: " + mLocation!!.latitude + ", " + mLocation!!.longitude + " accuracy: " + mLocation!!.accuracy)
						notifyDone(true)
					} else {
						Log.e(TAG, "Failed to get location. 1")
						notifyDone(false)
					}
				}.addOnFailureListener { task ->
					Log.e(TAG, "Failed to get location. 2")
				}


			// Success listeners also run on success; only a non-null location replaces the stored
			// one.
			task.addOnSuccessListener { location ->
				if (location == null) {
					Log.e(TAG, "location = null.")
				} else {
					mLocation = location
				}
			}
		} catch (e: SecurityException) {
			Log.e(TAG, "Lost location permission." + e)
		} catch (e:Exception) {
			Log.e(TAG, "updateLocation error: " + e.message)
		}
	}

	//region Permission
	fun havePermission(): Boolean {
		return (ContextCompat.checkSelfPermission(mContext,
		Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	}
	fun havePercisePermission(): Boolean {
		return (ContextCompat.checkSelfPermission(mContext,
			Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)

	}
	//endregion

	//region Notification
	private fun notifyDone(ok: Boolean) {

		// Carries the stored location, possibly the empty default, plus a status; receivers must
		// register with LocalBroadcastManager for ACTION_UPDATED.
		val intent = Intent(ACTION_UPDATED)
		intent.putExtra(EXTRA_LOCATION, mLocation);
		if (ok)
			intent.putExtra(EXTRA_STATUS, STATUS_OK)
		else
			intent.putExtra(EXTRA_STATUS, STATUS_FAIL)

		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
	}
	//endregion

	//region Distance Calculations
	fun calculateDistance(lat1:Double, lng1: Double, lat2: Double, lng2:Double) : Double {
		// haversine great circle distance approximation, returns miles
		val dLat = Math.toRadians(lat2 - lat1)
		val dLng = Math.toRadians(lng2 - lng1)
		val sindLat = Math.sin(dLat / 2)
		val sindLng = Math.sin(dLng / 2)
		val a = Math.pow(sindLat, 2.0)!! + Math.pow(sindLng, 2.0) *
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
		val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))

		// Multiplies the central angle by the Earth's radius in miles; one degree of latitude
		// gives 0.017453 × 3958.75 ≈ 69.09 miles.
		return 3958.75 * c
	}

	/**
	 * 1609.34 metres per mile, so one degree of latitude is about 111,196 metres.
	 */
	fun calculateDistanceInMeters(lat1:Double, lng1: Double, lat2: Double, lng2:Double) : Double {
		// haversine great circle distance approximation, returns meters
		return (calculateDistance(lat1, lng1, lat2, lng2) * 1609.34)
	}

	/**
	 * 5280 feet per mile, so one degree of latitude is about 364,800 feet.
	 */
	fun calculateDistanceInFeet(lat1:Double, lng1: Double, lat2: Double, lng2:Double) : Double {
		// haversine great circle distance approximation, returns feet
		return (calculateDistance(lat1, lng1, lat2, lng2) * 5280)
	}
	//endregion

	// Note: could return true even thou there is not position update.
	fun haveConnection():Boolean {
		// Either provider being enabled is enough, so GPS off with network location on still
		// passes start's check.
		val manager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

		val statusOfGPS = manager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
		val networkEnabled = manager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

		return statusOfGPS || networkEnabled
	}
}

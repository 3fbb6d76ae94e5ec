/*
 * Fetches a class schedule for one club or for several clubs on a worker thread and reports it
 * with a local ACTION_DONE broadcast. run starts a one-shot 30-second timer and then does the
 * blocking fetch. Before broadcasting, the fetch path and the timer path each go through a
 * synchronized claim method, which reads and sets the shared volatile flags stop and
 * timerCanceled. A caller can use stop to drop the request when the selected date changes.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.ClassScheduleRequest;
import com.garrorex.api.Lib;
import com.garrorex.api.MultiClubsClassScheduleRequest;
import com.garrorex.app.ClubDBOpenHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadClassScheduleService implements Runnable {
	
	public final static String ACTION_DONE = "com.garrorex.DownloadClassSchedule.intent.RECEIVER_DONE";
	
	ClubDBOpenHelper db; 
	/**
	 * Once true, claimFetchResult refuses, so a finished fetch sends no result broadcast.
	 */
	private volatile boolean stop = false;
	/**
	 * Set by stopTimer; once true, claimTimeout refuses, so no timed-out broadcast is sent.
	 */
	volatile boolean timerCanceled = false;
	/**
	 * Holds the running thread for the duration of run so stop can interrupt it, and is cleared to
	 * null when the fetch returns.
	 */
	private volatile Thread downloadThread;
	Timer timeOutTimer = new Timer();
	/**
	 * Delay in milliseconds before TimerMethod fires: 30000 ms is 30 seconds after run starts.
	 */
	int taskTimeOut = 30000;
	/**
	 * TimerMethod uses this to pick which request's StartDate goes into the timed-out broadcast.
	 */
	boolean multiClub = false;
	Context context = App.AppContext();

	ClassScheduleRequest ClassScheduleReq;
	MultiClubsClassScheduleRequest MultiClubsClassScheduleReq;
	
	
	public DownloadClassScheduleService(ClassScheduleRequest classreq) {
		this.ClassScheduleReq = classreq;
		multiClub = false;
	}

	public DownloadClassScheduleService(MultiClubsClassScheduleRequest classreq) {
		this.MultiClubsClassScheduleReq = classreq;
		this.ClassScheduleReq = null;
		multiClub = true;
	}

	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
		downloadThread = Thread.currentThread();
		// The one-shot timer calls TimerMethod on its own thread after taskTimeOut ms, racing the
		// fetch below.
		new Timer().schedule(
			new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}
			}, taskTimeOut);

		// The single-club constructor sets ClassScheduleReq and the multi-club one nulls it, so
		// this picks the fetch that matches the constructor used.
		if (ClassScheduleReq != null) DownLoadData(); 
		else DownLoadMultiClubData();
		downloadThread = null;
		
		
	}
	
	private void DownLoadMultiClubData() {
		Lib lib = new Lib();
		ArrayList<ClassSchedule> ds = lib.GetClassesByMultiClubsByCustomer(context,MultiClubsClassScheduleReq);

		if (claimFetchResult()) {
			// claimFetchResult sets timerCanceled, so TimerMethod will not send a second, timed-out broadcast.
			Intent i = new Intent();
			i.putExtra("timedout", false);
			i.putExtra("Reservation_classschedule", ds);
			i.putExtra("classreq", MultiClubsClassScheduleReq);
			i.putExtra("dateselected", MultiClubsClassScheduleReq.StartDate);
			i.setAction(ACTION_DONE);
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		}
		
	}

	private void DownLoadData() {
		Lib lib = new Lib();
		ArrayList<ClassSchedule> ds = lib.GetClassesByClubByCustomer(context, ClassScheduleReq);
		
		 // The result intent carries the list, the request and its StartDate, so receivers can
		 // match the reply to the date they asked for; timedout false marks it as data.
		 if (claimFetchResult()) {
			 Intent i = new Intent();
			 i.putExtra("Reservation_classschedule", ds);
			 i.putExtra("classreq", ClassScheduleReq);
			 i.putExtra("dateselected", ClassScheduleReq.StartDate);
			 i.putExtra("timedout", false);
			 i.setAction(ACTION_DONE);
			 LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		  }
	}


  /**
   * Returns true only when dateSelected differs from the single-club StartDate. In that case stop
   * is set and the download thread, if running, is interrupted. Any exception, such as a null ClassScheduleReq,
   * returns false.
   */
  public boolean stop(String dateSelected) {
    boolean bjustStopped = false;
    try {
      // This runs before the date check, so even a call with the same date sets timerCanceled and
      // blocks any later timed-out broadcast.
      stopTimer();
      if (Thread.currentThread().isAlive()) {
        if (!dateSelected.equals(ClassScheduleReq.StartDate)) {
          stop = true;
          Thread t = downloadThread;
          // The volatile field is read once into a local so it cannot turn null between the check
          // and the interrupt.
          if (t != null) t.interrupt();
          bjustStopped = true;
        }
      }
    } catch (Exception ex) {
    }
    return bjustStopped;
  }


	
	 /**
	  * The timer is cancelled and not replaced. timerCanceled stays true
	  * afterwards.
	  */
	 private void stopTimer(){
		 try { timeOutTimer.cancel(); } catch (Exception e) { };
		 timerCanceled = true;
	 }

	 /**
	  * Synchronized with claimTimeout so the result path and the timeout path check and set the
	  * flags one at a time. It refuses after stop has set the flag, and otherwise marks the timer
	  * cancelled so a later timeout is refused.
	  */
	 private synchronized boolean claimFetchResult() {
		 if (stop) return false;
		 stopTimer();
		 return true;
	 }

	 /**
	  * Succeeds only if neither stopTimer nor claimFetchResult has run yet; because the claim
	  * itself sets timerCanceled, it can succeed at most once.
	  */
	 private synchronized boolean claimTimeout() {
		 if (timerCanceled) return false;
		 stopTimer();
		 return true;
	 }

	 private void TimerMethod() {
		    //if the user is still waiting for an answer, let him know we have a problem
		    if (claimTimeout()) {
		       Intent i = new Intent();
		       // The timed-out intent carries only the date and timedout true, with no schedule
		       // list and no request.
		       String dateselected = multiClub ? MultiClubsClassScheduleReq.StartDate : ClassScheduleReq.StartDate;
		       i.putExtra("dateselected", dateselected);
		       i.putExtra("timedout", true);
		       i.setAction(ACTION_DONE);
		       LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		       stop(dateselected);
		    }
		}

}

/*
 * Background sync of the customer's upcoming reservations and of a cache of trainer photos.
 * onHandleIntent saves fresh customer info and merges training and amenity appointments into one
 * list of UpcomingReservation, sorted by start time. It compares that list with the one saved
 * under upcomingReservations. When they differ, it saves the new list, broadcasts RESERVATION,
 * refreshes cachedTrainerPictures and broadcasts PROFILE_PICTURES; otherwise it only broadcasts
 * RESERVATION. checkClubSchedule reuses photos from the Reservation_PTSchedule object that
 * ReserveScheduleService saves, and any exception ends the run silently in the outer catch.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.api.TrainerPhoto;
import com.garrorex.api.TrainingAppointment;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.api.UpcomingAppointments;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.lib.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ReserveIntentService extends IntentService {
	private Lib lib = new Lib();
	private Util util = new Util();
	public ReserveIntentService(){
		super("ReserveIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// When ConnectionState returns -1, the whole body is skipped: nothing is fetched, saved or
		// broadcast.
		int connection = com.garrorex.lib.Lib.ConnectionState();
		try{
			if (connection != -1){
				CustomerBasic customerBasic = lib.GetCustomerInfo(this);
				if (customerBasic != null){
					util.SaveObject(App.AppContext(), "CustomerBasic", customerBasic);
				}
				
				ArrayList<UpcomingReservation> upcoming = new ArrayList<UpcomingReservation>();
				
				ArrayList<TrainingAppointment>  trainingAppointments = new ArrayList<TrainingAppointment>();
				ArrayList<UpcomingAmenityAppointment>  amenityAppointments = new ArrayList<UpcomingAmenityAppointment>();
				UpcomingAppointments scheduledAppts = new UpcomingAppointments();
				scheduledAppts = lib.GetUpcomingAppointments(this);
				if (scheduledAppts != null){
					trainingAppointments = (ArrayList<TrainingAppointment>) scheduledAppts.TrainingAppointments;
				} 
				if (trainingAppointments != null && trainingAppointments.size() > 0){
					for (TrainingAppointment ta:trainingAppointments){
						UpcomingReservation ur = new UpcomingReservation();
						// TypeID 1 marks a training session; amenity bookings below use 2.
						ur.TypeID = 1;
						ur.AppointmentID = ta.ID;
						ur.TrainingCustomerID = ta.TrainingCustomerID;
						ur.FitnessCustomerID = ta.FitnessCustomerID;
						ur.Consumed = ta.Consumed;
						ur.StartDateTime = ta.StartDateTime;
						ur.EndDateTime = ta.EndDateTime;
						ur.Duration = ta.Durration;
						ur.ClubID = ta.Club.ID;
						ur.ClubDescription = ta.Club.Description;
						ur.TrainerName = ta.Trainer.Name;
						ur.TrainerID = ta.Trainer.ID;
						// StartDateTime must have the form yyyy-MM-ddTHH:mm:ss.SSS, milliseconds
						// included; replacing the T makes it fit the pattern below. A string that
						// does not fit throws ParseException, which ends the whole run in the
						// outer catch.
						String dt2 = ta.StartDateTime.replace("T", " ");
						DateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
						Date fullDate = toFullDate.parse(dt2);
						// startTime, in epoch milliseconds, drives the sort. day is
						// Calendar.DAY_OF_WEEK in the device time zone, from 1 for Sunday to 7 for
						// Saturday.
						ur.startTime = fullDate.getTime();
						Calendar cal = Calendar.getInstance(); // creates calendar
						cal.setTime(fullDate);
						ur.day = cal.get(Calendar.DAY_OF_WEEK);
						upcoming.add(ur);
						
					}
				}
				amenityAppointments = (ArrayList<UpcomingAmenityAppointment>) scheduledAppts.AmenityAppointments;
				if (amenityAppointments != null && amenityAppointments.size() > 0){
					for(UpcomingAmenityAppointment uaa:amenityAppointments){
						UpcomingReservation ur = new UpcomingReservation();
						ur.TypeID = 2;
						// No trainer fields are set for amenity rows.
						ur.AppointmentID = uaa.AmenititesAppointmentID;
						ur.StartDateTime = uaa.StartTime;
						ur.EndDateTime = uaa.EndTime;
						ur.Notes = uaa.Notes;
						ur.ClubID = uaa.ClubID;
						ur.ClubDescription = uaa.ClubDescription;
						ur.AmenityDescription =uaa.AmenityDescription;
						ur.OtherCustomerNames = uaa.OtherCustomerNames;
						String dt2 = uaa.StartTime.replace("T", " ");
						DateFormat toFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
						Date fullDate = toFullDate.parse(dt2);
						ur.startTime = fullDate.getTime();
						Calendar cal = Calendar.getInstance(); // creates calendar
						cal.setTime(fullDate);
						ur.day = cal.get(Calendar.DAY_OF_WEEK);
						upcoming.add(ur);
					}
				}
				if (upcoming != null){
					// Sorts ascending by startTime, so the soonest reservation comes first.
					Collections.sort(upcoming, new Comparator<UpcomingReservation>() {
				    public int compare(UpcomingReservation c1, UpcomingReservation c2) {
				    	
				    	return c1.startTime < c2.startTime ? -1
								: c1.startTime > c2.startTime ? 1 :  0;
				    }
				    });
				}
				ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(this, "upcomingReservations");
				// changed becomes true in three cases: nothing was saved before, a new
				// AppointmentID is missing from the saved list, or the counts differ. Saved 5 and
				// 7 against new 5, 7 and 9 is a change, since 9 is missing. Saved 5, 7 and 9
				// against new 5 and 7 is a change by count. Only IDs and count are compared, so
				// the same IDs in another order are not a change.
				boolean changed = false;
				if (upcomingReservations != null){
					ArrayList<Integer> appointmentIDs = new ArrayList<Integer>();
					for (UpcomingReservation ur:upcomingReservations){
						appointmentIDs.add(ur.AppointmentID);
					}
					for (UpcomingReservation ur:upcoming){
						if (!appointmentIDs.contains(ur.AppointmentID)){
							changed = true;
						}
					}
					if (upcomingReservations.size() != upcoming.size()){
						changed = true;
					}
					
				}else{
					changed = true;
				}
				
				if (changed){
					util.SaveObject(App.AppContext(), "upcomingReservations", upcoming);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.garrorex.garrorex.intent.RESERVATION");
			    	sendBroadcast(broadcastIntent);
			    	 
			    	// The photo cache is handled in three cases: none saved yet, saved less than
			    	// three days ago, or older.
			    	CacheTrainerPhoto trainerPictures = (CacheTrainerPhoto) util.LoadObject(this, "cachedTrainerPictures");
			    	Calendar calendar = Calendar.getInstance(Locale.getDefault());
			    	

			    	if(trainerPictures == null){
			    		// No cache yet: fetch photos for all trainers
			    		trainerPictures = new CacheTrainerPhoto();
			    		trainerPictures.photos = new ArrayList<CacheTrainer>();
			    		// Makes one fetch per reservation with a nonzero TrainerID, so a trainer
			    		// with two reservations is fetched and stored twice. A trainer whose photo
			    		// or Photo field is null is left out.
			    		for (UpcomingReservation ur:upcoming){
			    			if (ur.TrainerID != 0){
			    				TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
					    		if (photo != null){
					    			CacheTrainer trainer = new CacheTrainer();
					    			trainer.trainerID = ur.TrainerID;
					    			if (photo.Photo != null){
					    				trainer.photo = photo.Photo;
					    				trainerPictures.photos.add(trainer);
					    			}
					    			
					    		}
			    			}
			    			
			    		}
			    		trainerPictures.date = calendar.getTimeInMillis();
			    	}else if(trainerPictures.date > calendar.getTimeInMillis() - (3*24*60*60*1000)){
			    		if(trainerPictures.photos != null){
			    			ArrayList<CacheTrainer> trainers = trainerPictures.photos;
			    			ArrayList<Integer> trainerIDs = new ArrayList<Integer>();
			    			for(CacheTrainer trainer: trainers){
			    				trainerIDs.add(trainer.trainerID);
			    			}
			    			for(UpcomingReservation ur: upcoming){
			    				if (ur.TrainerID != 0 && !trainerIDs.contains(ur.TrainerID)){
			    					// A photo already in the saved club schedule avoids a network
			    					// fetch.
			    					CacheTrainer t1 = checkClubSchedule(ur.TrainerID);
			    					if (t1 != null){
			    						trainerPictures.photos.add(t1);
			    						
			    					}else{
			    						TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
					    				if (photo != null){
								    		CacheTrainer trainer = new CacheTrainer();
								    		trainer.trainerID = ur.TrainerID;
								    		if (photo.Photo != null){
								    			trainer.photo = photo.Photo;
								    			trainerPictures.photos.add(trainer);
								    		}
								    	}	
			    					}	
			    				}
			    			}
			    		}else{
			    			// A cache object without a photo list is refilled from every
			    			// reservation but keeps its old date.
			    			trainerPictures.photos = new ArrayList<CacheTrainer>();
			    			for (UpcomingReservation ur:upcoming){
				    			if (ur.TrainerID != 0){
				    				TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
						    		CacheTrainer trainer = new CacheTrainer();
						    		trainer.trainerID = ur.TrainerID;
						    		if (photo != null && photo.Photo != null){
						    			trainer.photo = photo.Photo;
						    			trainerPictures.photos.add(trainer);
						    		}
				    				
				    			}
			    			}
			    		}
			    	}else{
			    		// An expired cache file is deleted and rebuilt with a new date. If
			    		// deleteFile fails, the old object is saved back unchanged below.
			    		boolean delete = deleteFile("cachedTrainerPictures");
			    		if (delete){
			    			trainerPictures = new CacheTrainerPhoto();
			    			trainerPictures.photos = new ArrayList<CacheTrainer>();
			    			for (UpcomingReservation ur:upcoming){
				    			if (ur.TrainerID != 0){
				    				TrainerPhoto photo = lib.getPersonalTrainerPhoto(this, String.valueOf(ur.TrainerID));
						    		CacheTrainer trainer = new CacheTrainer();
						    		trainer.trainerID = ur.TrainerID;
						    		if (photo != null && photo.Photo != null){
						    			trainer.photo = photo.Photo;
						    			trainerPictures.photos.add(trainer);
						    		}
				    				
				    			}
			    			}
			    			trainerPictures.date = calendar.getTimeInMillis();
			    		}
			    	}
			    	// The cache is saved in all three cases, and the same Intent is reused with
			    	// its action changed to PROFILE_PICTURES.
			    	util.SaveObject(this, "cachedTrainerPictures", trainerPictures);
			    	broadcastIntent.setAction("com.garrorex.garrorex.intent.PROFILE_PICTURES");
			    	sendBroadcast(broadcastIntent);
				}else{
					// An unchanged list still sends RESERVATION, but nothing is saved and the
					// photo cache is left alone.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.garrorex.garrorex.intent.RESERVATION");
			    	sendBroadcast(broadcastIntent);
				}
				 
			
			}
		}catch(Exception e){
			
		}
		
	}

	/**
	 * Searches the schedule that ReserveScheduleService saved and returns the first entry matching
	 * trainerID that has a photo, wrapped as a CacheTrainer. It returns null when no schedule is
	 * saved, the schedule has no list, or no matching entry has a photo.
	 */
	private CacheTrainer checkClubSchedule(int trainerID) {
		ClubPTSchedule ptSchedule = (ClubPTSchedule) util.LoadObject(this, "Reservation_PTSchedule");
		if (ptSchedule != null){
			if (ptSchedule.schedule != null){
				for (TrainerBioWithPhoto tp:ptSchedule.schedule){
					if (tp.EmployeeID == trainerID){
						if (tp.Photo != null){
							CacheTrainer trainer = new CacheTrainer();
							trainer.trainerID = trainerID;
							trainer.photo = tp.Photo;
							return trainer;
							
						}
					}
				}
			}
		}
		return null;
		
		
		
	}
	
	
	
}

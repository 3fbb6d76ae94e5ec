package com.garrorex.workoutjournal.util;

import android.content.Context;

import com.garrorex.api.CustomerBasic;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.Const;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutJournalLib;
import com.garrorex.workoutjournal.data.WorkoutData;

import java.util.Date;

/**
 * Starts the open workout or template: builds it and saves it as the open file, replacing any
 * earlier one. Set parameters before calling create.
 */
public class CreateNewWorkout {

    public CreateNewWorkoutParameters parameters = new CreateNewWorkoutParameters();

    /**
     * With a parentId, the new workout repeats that saved workout or template: its activities,
     * sets and answers are copied under new ids. Without one it starts empty. It starts now,
     * unless an appointment is given, in which case it takes the appointment's id and times.
     */
    public WorkoutData create(Context context) {
        WorkoutData workout = null;
        if (parameters.parentId != null && parameters.parentId.length() > 0) {
            workout = WorkoutDataOpenHelper.getInstance(context).getNewWorkoutFromTemplate(parameters.parentId);
        }
        if (workout == null) {
            workout = new WorkoutData();
            workout.WorkoutType = WorkoutDataOpenHelper.WorkoutType_Workout;
            workout.Name = new WorkoutJournalLib().getWorkoutName();
        }

        String now = Lib.formateDateForAPI(new Date());
        workout.StartDate = now;
        workout.EndDate = "";
        workout.AppointmentId = 0;
        workout.createdForAppointment = false;
        if (parameters.appointmentId > 0) {
            workout.AppointmentId = parameters.appointmentId;
            workout.SourceID = parameters.appointmentId;
            workout.createdForAppointment = true;
            if (parameters.startDate != null && parameters.startDate.length() > 0)
                workout.StartDate = parameters.startDate;
            if (parameters.endDate != null)
                workout.EndDate = parameters.endDate;
        }
        workout.CustomerID = getCustomerId(context);
        workout.DeviceCreateDate = Lib.currentDateTime();
        workout.DeviceModifiedDate = workout.DeviceCreateDate;
        workout.IsActive = 1;
        workout.userSaved = false;

        new Util().SaveObject(context, Const.FileName_OpenWorkout, workout);
        return workout;
    }

    /**
     * Starts an empty, unnamed template. Templates carry no dates.
     */
    public WorkoutData createTemplate(Context context) {
        WorkoutData template = new WorkoutData();
        template.WorkoutType = WorkoutDataOpenHelper.WorkoutType_UserTemplate;
        template.Name = "";
        template.StartDate = "";
        template.EndDate = "";
        template.CustomerID = getCustomerId(context);
        template.DeviceCreateDate = Lib.currentDateTime();
        template.DeviceModifiedDate = template.DeviceCreateDate;
        template.IsActive = 1;
        template.userSaved = false;

        new Util().SaveObject(context, Const.FileName_OpenTemplate, template);
        return template;
    }

    private int getCustomerId(Context context) {
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(context, "CustomerBasic");
        return customer == null ? 0 : customer.ID;
    }
}

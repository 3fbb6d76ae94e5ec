package com.garrorex.workoutjournal.app;

import android.content.Context;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.WlqResponse;
import com.garrorex.workoutjournal.data.WlqResponseData;
import com.garrorex.workoutjournal.data.WorkoutData;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Helpers for the journal screens: the state of the open workout and template, app settings,
 * and writing the cached forms ("form_<FormId>") into QuestionResponse.db.
 */
public class AppLib {

    /**
     * A workout is in progress while the open workout file holds at least one activity. An open
     * workout with no activities counts as not started.
     */
    public static boolean isWorkoutInProgress() {
        return hasActivities((WorkoutData) new Util().LoadObject(App.AppContext(), Const.FileName_OpenWorkout));
    }

    /**
     * Same rule as isWorkoutInProgress, for the open template file.
     */
    public static boolean isTemplateCreationInProgress() {
        return hasActivities((WorkoutData) new Util().LoadObject(App.AppContext(), Const.FileName_OpenTemplate));
    }

    /**
     * The PT appointment the open workout is logged against, or 0 when there is no open workout
     * or it has no appointment.
     */
    public static int getWorkoutInProgressAppointmentId() {
        WorkoutData workout = (WorkoutData) new Util().LoadObject(App.AppContext(), Const.FileName_OpenWorkout);
        if (workout == null)
            return 0;
        return workout.AppointmentId;
    }

    private static boolean hasActivities(WorkoutData workout) {
        return workout != null && workout.WorkoutActivities != null && workout.WorkoutActivities.size() > 0;
    }

    /**
     * Reads a whole-number setting from the club database's dynamic values. A setting that is
     * missing or not a number gives -1, which the callers treat as unset: as an SQL LIMIT it
     * means no limit, and as a refresh interval every check is due.
     */
    public int GetFrequency(String name, Context context) {
        try {
            String value = ClubDBOpenHelper.getInstance(context).GetDynamic(name);
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return -1;
        }
    }

    public Object loadObject(Context context, String key) {
        return new Util().LoadObject(context, key);
    }

    /**
     * Puts the changed question into the cached form "form_<formId>", replacing the question with
     * the same questionId, and saves the cache again. Nothing happens when no form is cached.
     */
    public void SaveForm(Question question, Context context, int formId) {
        Util util = new Util();
        String key = "form_" + formId;
        Form form = (Form) util.LoadObject(context, key);
        if (form == null || form.Questions == null)
            return;

        for (int i = 0; i < form.Questions.size(); i++) {
            if (form.Questions.get(i).questionId == question.questionId) {
                form.Questions.set(i, question);
                break;
            }
        }
        util.SaveObject(context, key, form);
    }

    /**
     * Stores the cached questionnaire as a completed response under its ResponseId.
     */
    public void SaveData(int formId, Context context) {
        SaveResponses(formId, context);
    }

    /**
     * Stores the cached evaluation as a new response under its ResponseId, so each finalized
     * evaluation becomes its own history entry.
     */
    public void SaveEvalData(int formId, Context context) {
        SaveResponses(formId, context);
    }

    /**
     * Stores the cached basic profile form. Its response is kept once per customer and form, so
     * saving again updates the same response and answers instead of adding new ones.
     */
    public void SaveBasicData(int formId, Context context, String name) {
        Form form = (Form) new Util().LoadObject(context, "form_" + formId);
        if (form == null || form.Questions == null)
            return;

        QuestionResponseDBOpenHelper db = QuestionResponseDBOpenHelper.getInstance(context);
        WlqResponse response = BuildResponse(form, formId, name, context);
        if (db.InsertUpdateBasicResponse(response) < 0) {
            Log.d("la", "AppLib: SaveBasicData: response not saved");
            return;
        }
        for (WlqResponseData data : response.ResponseDatas) {
            db.InsertUpdateBasicResponseData(data);
        }
    }

    private void SaveResponses(int formId, Context context) {
        Form form = (Form) new Util().LoadObject(context, "form_" + formId);
        if (form == null || form.Questions == null)
            return;

        String name = (form.Name != null && form.Name.length() > 0) ? form.Name : form.FormDescription;
        QuestionResponseDBOpenHelper db = QuestionResponseDBOpenHelper.getInstance(context);
        WlqResponse response = BuildResponse(form, formId, name, context);
        if (db.InsertUpdateWLQResponse(response) < 0) {
            Log.d("la", "AppLib: SaveResponses: response not saved");
            return;
        }
        for (WlqResponseData data : response.ResponseDatas) {
            db.InsertUpdateWLQResponseData(data);
        }
    }

    /**
     * Builds the response row for the form and one answer row per response entry of every
     * question that has a non-empty first entry. The first entry keeps the question's
     * ResponseDataId; further entries of a multi-select question get ids derived from it, so
     * saving the same form again hits the same rows. Everything is marked not uploaded.
     */
    private WlqResponse BuildResponse(Form form, int formId, String name, Context context) {
        String now = Lib.currentDateTime();
        CustomerBasic customer = (CustomerBasic) loadObject(context, "CustomerBasic");

        WlqResponse response = new WlqResponse();
        response.ResponseId = form.ResponseId;
        response.FormId = formId;
        response.Name = name;
        response.FitnessCustomerId = customer == null ? 0 : customer.ID;
        response.PTCustomerId = 0;
        response.DeviceCreateDate = now;
        response.DeviceModifiedDate = now;
        response.StartDate = (form.StartDate != null && form.StartDate.length() > 0) ? form.StartDate : now;
        response.EndDate = Lib.formateDateForAPI(new Date());
        response.Uploaded = 0;
        response.ResponseDatas = new ArrayList<WlqResponseData>();

        for (Question question : form.Questions) {
            if (question.response == null || question.response.size() == 0 || question.response.get(0) == null || question.response.get(0).isEmpty())
                continue;

            for (int i = 0; i < question.response.size(); i++) {
                String text = question.response.get(i);
                WlqResponseData data = new WlqResponseData();
                if (i == 0)
                    data.ResponseDataId = question.ResponseDataId;
                else
                    data.ResponseDataId = UUID.nameUUIDFromBytes((question.ResponseDataId + "_" + i).getBytes()).toString();
                data.ResponseId = response.ResponseId;
                data.CategoryId = question.categoryId;
                data.QuestionId = question.questionId;
                data.ResponseSetId = question.responseSetId;
                data.ResponseText = text;
                data.ResponseNumber = toNumber(text);
                data.UnitOfMeasure = question.selectedUnitOfMeasure;
                data.DeviceCreateDate = now;
                data.DeviceModifiedDate = now;
                data.Uploaded = 0;
                response.ResponseDatas.add(data);
            }
        }
        return response;
    }

    /**
     * The answer as a number when it reads as one, otherwise 0.
     */
    private float toNumber(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception ex) {
            return 0;
        }
    }
}

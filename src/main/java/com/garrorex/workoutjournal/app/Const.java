/*
 * Shared string keys and numeric codes: saved-file names, preference keys, Intent extra names and
 * the type codes for an in-progress item. Code that writes and later reads the same file,
 * preference or extra must use the same constant.
 */
package com.garrorex.workoutjournal.app;

public class Const {
    /**
     * These values are the stored names themselves, not labels; changing one means anything saved
     * under the old text is no longer found through it.
     */
    public static final String FileName_OpenWorkoutPrevious = "OpenWorkoutPrevious";
    public static final String FileName_OpenWorkout = "OpenWorkout";
    public static final String FileName_OpenTemplate = "OpenTemplate";
    public static final String FileName_UserPreferences = "UserPreferences";
    public static final String FileName_SurverInprogress = "savedSurvey";
    public static final String WORKOUT_LASTUPLOADTIME= "WORKOUT_LASTUPLOADTIME";
    public static final String Preference_FirstRun = "FirstRun";
    public static final String Preference_Upgraded = "Upgraded";
    public static final String Preference_DoNotAsk = "DoNotAskBasicProfile";
    public static final String Preference_Started = "Let's Started";
    public static final String PTCalendar_LastChecked = "PTCalendar_LastCheck";

    /**
     * Keys for Intent extras; the sender's putExtra and the receiver's read must use the same
     * constant, as AddWorkoutToPTDialog does when it sets Extra_WorkoutNew.
     */
    public static final String Extra_FormID = "FormID";
    public static final String Extra_CATID = "CategoryID";
    public static final String Extra_ResponseID = "Extra_ResponseID";
    public static final String Extra_PrevResponseID = "Extra_PrevResponseID";
    public static final String Extra_IsHistory = "Extra_IsHistory";
    public static final String Extra_WorkoutId= "Extra_WorkoutId";
    public static final String Extra_WorkoutNew= "Extra_WorkoutNew";
    public static final String Extra_WorkoutParameters= "Extra_WorkoutParameters";
    public static final String Extra_DuplicateTemplate="Extra_DuplicateTemplate";

    // Inprogress workout type
    //  Workout = 1 , Template = 2
    public static final int InprogressType_Workout=1;
    public static final int InprogressType_Template=2;


}

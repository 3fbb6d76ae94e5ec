/*
 * Scores a five-question survey from the ptsurvey layout. onCreateView inflates the layout, zeroes
 * the running total and the per-group record, and attaches one listener to each radio group. Each
 * listener subtracts its group's recorded value from totalScore, adds the value of the new pick,
 * and stores the difference back in groupScores, so totalScore always equals the sum of the five
 * entries. The fragment object is retained when the activity is recreated, but every new view
 * starts the score from zero again.
 */
package com.garrorex.garrorex.reservation;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.garrorex.lafitnesslib.R;

/**
 * Each of the five radio groups adds 1 to 5 to totalScore, by the position of the chosen option.
 * Changing an answer replaces that group's previous value, so the total is the sum of the current
 * selections.
 */
public class PTSurveyFragment extends Fragment {
    /**
     * Running sum of the groupScores entries, changed step by step by each group's listener rather
     * than recomputed from the groups.
     */
    private int totalScore;
    /**
     * Holds what each group currently contributes, with index 0 for category_group1 through index
     * 4 for category_group5; an entry is 0 until its group has a pick, then 1 to 5.
     */
    private int[] groupScores = new int[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and so both score fields, when the activity is recreated;
        // onCreateView still resets them for each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ptsurvey, container, false);

        // Each of these ids must exist in ptsurvey; a missing group gives null, and its
        // setOnCheckedChangeListener call below throws.
        RadioGroup rg1 = (RadioGroup)v.findViewById(R.id.category_group1);
        RadioGroup rg2 = (RadioGroup)v.findViewById(R.id.category_group2);
        RadioGroup rg3 = (RadioGroup)v.findViewById(R.id.category_group3);
        RadioGroup rg4 = (RadioGroup)v.findViewById(R.id.category_group4);
        RadioGroup rg5 = (RadioGroup)v.findViewById(R.id.category_group5);

        //total score initialized to 0
        totalScore = 0;
        // Both fields are reset together. A zero total with a stale entry would go negative: with
        // total 0 and groupScores[0] still 3, base becomes -3, and picking radio_12 leaves the
        // total at -1.
        groupScores = new int[5];

        // Replaces rather than adds: base is the total with this group's old value removed. With
        // totalScore 12 and groupScores[0] 3, base becomes 9, and picking radio_14 makes the total
        // 13.
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group reports checkedId -1, which matches no branch, so that group
                // adds nothing to the total. With exactly one pick per group the total runs from 5 to 25.
                int base = totalScore = totalScore - groupScores[0];
                if(checkedId == R.id.radio_11) {
                    totalScore = totalScore + 1;
                } else if(checkedId == R.id.radio_12) {
                    totalScore = totalScore + 2;
                } else if(checkedId == R.id.radio_13) {
                    totalScore = totalScore + 3;
                } else if(checkedId == R.id.radio_14) {
                    totalScore = totalScore + 4;
                } else if(checkedId == R.id.radio_15) {
                    totalScore = totalScore + 5;
                }
                // Stores what this pick added (13 - 9 = 4 in the example), so the next change
                // removes exactly that amount; a checkedId that matches no option stores 0.
                groupScores[0] = totalScore - base;
            }
        });
        // Same scheme as group 1, using groupScores[1] and the radio_21 to radio_25 ids.
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int base = totalScore = totalScore - groupScores[1];
                if(checkedId == R.id.radio_21) {
                    totalScore = totalScore + 1;
                } else if(checkedId == R.id.radio_22) {
                    totalScore = totalScore + 2;
                } else if(checkedId == R.id.radio_23) {
                    totalScore = totalScore + 3;
                } else if(checkedId == R.id.radio_24) {
                    totalScore = totalScore + 4;
                } else if(checkedId == R.id.radio_25) {
                    totalScore = totalScore + 5;
                }
                groupScores[1] = totalScore - base;
            }
        });
        // Group 3 uses groupScores[2] and the radio_31 to radio_35 ids.
        rg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int base = totalScore = totalScore - groupScores[2];
                if(checkedId == R.id.radio_31) {
                    totalScore = totalScore + 1;
                } else if(checkedId == R.id.radio_32) {
                    totalScore = totalScore + 2;
                } else if(checkedId == R.id.radio_33) {
                    totalScore = totalScore + 3;
                } else if(checkedId == R.id.radio_34) {
                    totalScore = totalScore + 4;
                } else if(checkedId == R.id.radio_35) {
                    totalScore = totalScore + 5;
                }
                groupScores[2] = totalScore - base;
            }
        });
        // Group 4 uses groupScores[3] and the radio_41 to radio_45 ids.
        rg4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int base = totalScore = totalScore - groupScores[3];
                if(checkedId == R.id.radio_41) {
                    totalScore = totalScore + 1;
                } else if(checkedId == R.id.radio_42) {
                    totalScore = totalScore + 2;
                } else if(checkedId == R.id.radio_43) {
                    totalScore = totalScore + 3;
                } else if(checkedId == R.id.radio_44) {
                    totalScore = totalScore + 4;
                } else if(checkedId == R.id.radio_45) {
                    totalScore = totalScore + 5;
                }
                groupScores[3] = totalScore - base;
            }
        });
        // Group 5 uses groupScores[4] and the radio_51 to radio_55 ids.
        rg5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int base = totalScore = totalScore - groupScores[4];
                if(checkedId == R.id.radio_51) {
                    totalScore = totalScore + 1;
                } else if(checkedId == R.id.radio_52) {
                    totalScore = totalScore + 2;
                } else if(checkedId == R.id.radio_53) {
                    totalScore = totalScore + 3;
                } else if(checkedId == R.id.radio_54) {
                    totalScore = totalScore + 4;
                } else if(checkedId == R.id.radio_55) {
                    totalScore = totalScore + 5;
                }
                groupScores[4] = totalScore - base;
            }
        });
        return v;
    }
}

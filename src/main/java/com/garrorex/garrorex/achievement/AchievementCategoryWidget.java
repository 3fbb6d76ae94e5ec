/*
 * Builds one category block of the achievements screen: a layout with the category name above a
 * non-scrolling grid holding one cell per achievement type. Construction runs init, which loads
 * the cached MyZone and CustomerBasic objects and then calls draw. draw inflates the layout and
 * calls GetMyAchievement, which reads the category's types from the local club database.
 * SetDisplayMessage then merges the caller's achievements into those types, and the merged list is
 * handed to a MyAchievementAdapter on the grid.
 */
package com.garrorex.garrorex.achievement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g2.lib.G2GridViewNoScroll;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class AchievementCategoryWidget extends LinearLayout {

    CustomerBasic cust;
    AchievementCategory category;
    ArrayList<AchievementType> AchievementTypeList;
    ArrayList<AchievementType> FinalAchievementTypeList;
    ArrayList<Achievement> MyAchievementList;
    MyAchievementAdapter adapter;

    TextView tvCategoryName;
    G2GridViewNoScroll gvTypes;
    G2GridViewNoScroll gvMilestones;

    MyZone mz;
    private Lib lib;

    Context context;
    Util util;
    int CategoryID;

    /**
     * category and the achievements list are assigned before init because draw reads
     * category.CategoryName and the merge reads MyAchievementList during construction.
     */
    public AchievementCategoryWidget(Context context, AchievementCategory category, ArrayList<Achievement> achievements) {
        super(context, null);
        this.category = category;
        this.MyAchievementList = achievements;
        init(context, null);
    }

    public AchievementCategoryWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public  AchievementCategoryWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }


    public AchievementCategoryWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;
        util = new Util();

        mz = (MyZone)util.LoadObject(context, "myzone");
        cust = (CustomerBasic)util.LoadObject(context, "CustomerBasic");
        // Falls back to an empty CustomerBasic, so cust is never null once init returns.
        if (cust == null)
            cust = new CustomerBasic();

        draw();
    }

    private void draw(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true adds the inflated layout as a child of this widget, so the
        // returned view is the widget itself and the lookups below search its children.
        View view = inflater.inflate(R.layout.achievement_category_item, this, true);
        tvCategoryName = view.findViewById(R.id.tvCategoryName);
        gvTypes = view.findViewById(R.id.gvTypes);
        tvCategoryName.setText(category.CategoryName);

        GetMyAchievement();
    }
    private void GetMyAchievement(){
        AchievementTypeList = new ArrayList<>();
        AchievementTypeList = ClubDBOpenHelper.getInstance(context).GetAchievementTypes(category.CategoryID);

        // FinalAchievementTypeList must be set here, before the adapter is built from it.
        SetDisplayMessage();

        adapter = new MyAchievementAdapter(context, FinalAchievementTypeList, MyAchievementList);
        gvTypes.setAdapter(adapter);
    }
    /**
     * Each type takes AchievedStatus and DisplayMessage from the first achievement whose
     * CategoryID and TypeID both match, changing the type objects in place. Unmatched types keep
     * their values and are still added, so order and size follow AchievementTypeList. Example:
     * types (1,1) and (1,2) with one achievement (1,2) give two entries, and only the second is
     * updated. With a null or empty achievement list the type list is used as is.
     */
    private void SetDisplayMessage(){
        if(MyAchievementList!= null && MyAchievementList.size()>0){
            FinalAchievementTypeList = new ArrayList<>();
            for(AchievementType type: AchievementTypeList){
                for(Achievement achievement: MyAchievementList){
                    if(achievement.CategoryID == type.CategoryID && achievement.TypeID== type.TypeID){
                        type.AchievedStatus = achievement.AchievedStatus;
                        type.DisplayMessage = achievement.DisplayMessage;
                        break;
                    }
                }
                FinalAchievementTypeList.add(type);
            }
        }
        else
            FinalAchievementTypeList = AchievementTypeList;
    }
}

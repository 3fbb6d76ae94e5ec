/*
 * Builds the data and views for a configurable home screen. Section and tile rows come from
 * ClubDBOpenHelper queries keyed by page id, brand and variant. getListUserCanSee keeps the tile
 * parameters that pass the member access check, and getListOrderedForUser can reorder them by a
 * saved HomepageSettings list. getList and getConfigList then map each parameter's controlType to
 * a widget class wrapped in a HomepageItem. instanciateSectionLayout and instanciateSectionWidget
 * turn section rows into containers and section widgets, and instanciateWidget builds a tile from
 * a HomepageItem by reflection. Each instance holds the page id read at construction and a
 * logged-in flag refreshed by the list builders.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.HomepageSettings;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionButtonsWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidgetNoScroll;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionLiveTilesWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionSingleWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionTableWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionTilesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAboutWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAchievementWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAtHomeClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileChoiceWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileClassesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileClubReservationWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCommunicationsSettingsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactUsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactlessWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileEmployeePortal;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFavoritesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassLandingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidgetShortcut;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClubWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGalleryWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGiftCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGroupTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGuestpassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHeartRateMonitorWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHiitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHomeWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHotYogaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileLoginWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMembershipCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyAccountWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyMembershipWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyProfileWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyScheduleWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyStatsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileNcFitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalProfileWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePilatesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReservationHistoryWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReserveClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReserveCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReservePtWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReserveWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileSocialMediaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStretchWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStudioZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileTextWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileUpcomingScheduleWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWebLinkWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWelcomeStatusWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalCalendarWidget;
import com.garrorex.lib.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance reads the current page id once, in its constructor, so a later change to the
 * stored preference only shows up in a new instance.
 */
public class HomepageLib {

    /**
     * Only used to pick the banner category in instanciateSectionWidget: MyProfile selects the
     * profile page banners, and Home selects the homepage ones.
     */
    public enum PageType
    {
        Home
        ,MyProfile
    }

    /**
     * getSectionForPage passes the constant's name() as the section type string, so renaming a
     * constant changes the value sent to the database query.
     */
    public enum ScreenSectionTypes
    {
        homepage,
        menu,
        navbar,
        banner,
        speciality,
        buttons
    }

    /**
     * Used by getList and getConfigList to ask whether a user is currently logged in.
     */
    Lib lib = new Lib();
    /**
     * Starts at 1 but is replaced in the constructor by the stored preference or App.homePageId.
     */
    int homepageId = 1;
    /**
     * Overwritten on every getList and getConfigList call with the current login state.
     */
    boolean loggedIn;

    public HomepageLib()
    {
        // Reads the app's private preferences file, the same file getListOrderedForUser opens.
        SharedPreferences pref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        boolean enableNew = pref.getBoolean("Preference_EnableNewHomeScreen", false);
        // A page id stored under Preference_CurrentHomePage wins, and App.homePageId is the
        // fallback when none has been saved.
        homepageId = pref.getInt("Preference_CurrentHomePage", App.homePageId);
    }

    /**
     * Returns the id captured at construction, not a fresh read of the preferences.
     */
    public int getHomePageId()
    {
        return homepageId;
    }

    /**
     * Looks up a single section for the page type, current brand and variant; the boolean goes to
     * the query as 1 or 0 because the helper takes an int flag.
     */
    public HomepageSections getSectionForPage(int type, ScreenSectionTypes sectionType, boolean enabled) {
        HomepageSections sections;

        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        // The helper is a shared instance fetched per call, so every query method in this class
        // opens it before use.
        clubDBOpenHelper.open();

        sections = clubDBOpenHelper.getSectionForPage(type, App.BrandId, App.VariantId, sectionType.name(), enabled?1:0);

        return sections;
    }

    /**
     * Same pattern as getSectionForPage, but returns every section of the page; enabledOnly is
     * sent as 1 or 0 and the helper's list is returned as is.
     */
    public ArrayList<HomepageSections> getHomePageSections(int type, boolean enabledOnly) {
        ArrayList<HomepageSections> list = null;
        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();

        list = clubDBOpenHelper.getHomePageSections(type, App.BrandId, App.VariantId, enabledOnly?1:0);

        return list;
    }

    /**
     * With mode 0 the visible parameters are also put into the user's saved order, while any other
     * mode keeps the order from the database. Each parameter then becomes a HomepageItem, and rows
     * that give null or throw are left out.
     */
    public ArrayList<HomepageItem> getList(int homepageId, int mode) {

        ArrayList<HomePageParameter> itemsCanSee;

        if(mode == 0)
        {
            itemsCanSee = getListUserCanSee(homepageId, mode);
            itemsCanSee  = getListOrderedForUser(homepageId, itemsCanSee);
        } else {
            itemsCanSee = getListUserCanSee(homepageId, mode);
        }
        ArrayList<HomepageItem> list = new ArrayList<HomepageItem>();

        // Refreshes the login flag from Lib each time a list is built.
        loggedIn = lib.IsUserLoggedIn(App.AppContext());

        // A failure on one row is swallowed so that the remaining tiles still appear.
        for (int i = 0; i < itemsCanSee.size(); i++) {
            try {
                HomepageItem item = getItem(itemsCanSee.get(i));
                if (item != null) {
                    list.add(item);
                }
            } catch (Exception ex) {
            }
        }

        return list;
    }

    /**
     * Same as getList except that the user's saved order is applied whatever the mode, so callers
     * always get the customised sequence.
     */
    public ArrayList<HomepageItem> getConfigList(int homepageId, int mode)
    {
        ArrayList<HomePageParameter> targetList;
        ArrayList<HomePageParameter> sourceList;

        sourceList = getListUserCanSee(homepageId, mode);
        targetList = getListOrderedForUser(homepageId, sourceList);

        ArrayList<HomepageItem> list = new ArrayList<HomepageItem>();

        loggedIn = lib.IsUserLoggedIn(App.AppContext());

        // A row whose controlType is unknown makes getItem return null and is skipped, so the
        // returned list can be shorter than targetList.
        for (int i = 0; i < targetList.size(); i++)
        {
            try
            {
                HomepageItem item = getItem(targetList.get(i));
                if (item != null) {
                    list.add(item);
                }
            }
            catch(Exception ex)
            {
            }
        }

        return list;
    }

    /**
     * Matches controlType exactly (String switch uses equals, so case matters) and returns null
     * for any value not listed. Some keys share a widget: reserve and reserve_classes_bytype, pt
     * and athomeworkouts, personaltraining and pt2, qrcode and membershipcard. A null parameters
     * object or a null controlType throws inside the try and is logged, and the method then also
     * returns null.
     */
    public HomepageItem getItem(HomePageParameter parameters) {
        try {

            switch (parameters.controlType) {
                case "weblink":
                    // Class.forName on the class's own name resolves the same class as the
                    // literal; it throws a checked ClassNotFoundException, which is why the whole
                    // switch sits in a try.
                    return new HomepageItem(Class.forName(HomepageTileWebLinkWidget.class.getName()), parameters);
                case "clubreservation":
                    return new HomepageItem(Class.forName(HomepageTileClubReservationWidget.class.getName()), parameters);
                case "reserve":
                    return new HomepageItem(Class.forName(HomepageTileReserveWidget.class.getName()), parameters);
                case "reserve_pt":
                    return new HomepageItem(Class.forName(HomepageTileReservePtWidget.class.getName()), parameters);
                case "reserve_classes":
                    return new HomepageItem(Class.forName(HomepageTileReserveClassWidget.class.getName()), parameters);
                case "reserve_classes_bytype":
                    return new HomepageItem(Class.forName(HomepageTileReserveWidget.class.getName()), parameters);
                case "reserve_courts":
                    return new HomepageItem(Class.forName(HomepageTileReserveCourtsWidget.class.getName()), parameters);
                case "welcome":
                    return new HomepageItem(Class.forName(HomepageTilePersonalProfileWidget.class.getName()), parameters);
                case "mymembership":
                    return new HomepageItem(Class.forName(HomepageTileMyMembershipWidget.class.getName()), parameters);
                case "mystats":
                    return new HomepageItem(Class.forName(HomepageTileMyStatsWidget.class.getName()), parameters);
                case "workoutcalendar":
                    return new HomepageItem(Class.forName(HomepageTileWorkoutJournalCalendarWidget.class.getName()), parameters);
                case "social":
                    return new HomepageItem(Class.forName(HomepageTileSocialMediaWidget.class.getName()), parameters);
                case "favorites":
                    return new HomepageItem(Class.forName(HomepageTileFavoritesWidget.class.getName()), parameters);
                case "welcomestatus":
                    return new HomepageItem(Class.forName(HomepageTileWelcomeStatusWidget.class.getName()), parameters);
                case "upcomingschedule":
                    return new HomepageItem(Class.forName(HomepageTileUpcomingScheduleWidget.class.getName()), parameters);
                case "stretch":
                    return new HomepageItem(Class.forName(HomepageTileStretchWidget.class.getName()), parameters);
                case "hiit":
                    return new HomepageItem(Class.forName(HomepageTileHiitWidget.class.getName()), parameters);
                case "hotyoga":
                    return new HomepageItem(Class.forName(HomepageTileHotYogaWidget.class.getName()), parameters);
                case "pt":
                case "athomeworkouts":
                    return new HomepageItem(Class.forName(HomepageTileAtHomeClassWidget.class.getName()), parameters);
                case "pilates":
                    return new HomepageItem(Class.forName(HomepageTilePilatesWidget.class.getName()), parameters);
                case "ncfit":
                    return new HomepageItem(Class.forName(HomepageTileNcFitWidget.class.getName()), parameters);
                case "personaltraining":
                    return new HomepageItem(Class.forName(HomepageTilePersonalTrainingWidget.class.getName()), parameters);
                case "groupersonaltraining":
                    return new HomepageItem(Class.forName(HomepageTileGroupTrainingWidget.class.getName()), parameters );
                case "pt2":
                    return new HomepageItem(Class.forName(HomepageTilePersonalTrainingWidget.class.getName()), parameters);
                case "about":
                    return new HomepageItem(Class.forName(HomepageTileAboutWidget.class.getName()), parameters);
                case "findclub":
                    return new HomepageItem(Class.forName(HomepageTileFindClubWidget.class.getName()), parameters);
                case "findclasslandingpage":
                    return new HomepageItem(Class.forName(HomepageTileFindClassLandingWidget.class.getName()), parameters);
                case "findclass":
                    return new HomepageItem(Class.forName(HomepageTileFindClassWidget.class.getName()), parameters);
                case "findclass_shortcut":
                    return new HomepageItem(Class.forName(HomepageTileFindClassWidgetShortcut.class.getName()), parameters);
                case "messages":
                    return new HomepageItem(Class.forName(HomepageTileMessagesWidget.class.getName()), parameters);
                case "gallery":
                    return new HomepageItem(Class.forName(HomepageTileGalleryWidget.class.getName()), parameters);
                case "contactus":
                    return new HomepageItem(Class.forName(HomepageTileContactUsWidget.class.getName()), parameters);
                case "text":
                    return new HomepageItem(Class.forName(HomepageTileTextWidget.class.getName()), parameters);
                case "myachievement":
                    return new HomepageItem(Class.forName(HomepageTileAchievementWidget.class.getName()), parameters);
                case "choice":
                    return new HomepageItem(Class.forName(HomepageTileChoiceWidget.class.getName()), parameters);
                case "myschedule":
                    return new HomepageItem(Class.forName(HomepageTileMyScheduleWidget.class.getName()), parameters);
                case "myzone":
                    return new HomepageItem(Class.forName(HomepageTileMyZoneWidget.class.getName()), parameters);
                case "qrcode":
                    return new HomepageItem(Class.forName(HomepageTileMembershipCardWidget.class.getName()), parameters);
                case "membershipcard":
                    return new HomepageItem(Class.forName(HomepageTileMembershipCardWidget.class.getName()), parameters);
                case "giftcard":
                    return new HomepageItem(Class.forName(HomepageTileGiftCardWidget.class.getName()), parameters);
                case "guestpass":
                    return new HomepageItem(Class.forName(HomepageTileGuestpassWidget.class.getName()), parameters);
                case "classes":
                    return new HomepageItem(Class.forName(HomepageTileClassesWidget.class.getName()), parameters);
                case "myprofile":
                    return new HomepageItem(Class.forName(HomepageTileMyProfileWidget.class.getName()), parameters);
                case "myaccount":
                    return new HomepageItem(Class.forName(HomepageTileMyAccountWidget.class.getName()), parameters);
                case "commsettings":
                    return new HomepageItem(Class.forName(HomepageTileCommunicationsSettingsWidget.class.getName()), parameters);
                case "login":
                    return new HomepageItem(Class.forName(HomepageTileLoginWidget.class.getName()), parameters);
                case "courts":
                    return new HomepageItem(Class.forName(HomepageTileCourtsWidget.class.getName()), parameters);
                case "heartmonitor":
                    return new HomepageItem(Class.forName(HomepageTileHeartRateMonitorWidget.class.getName()), parameters);
                case "studiozone":
                    return new HomepageItem(Class.forName(HomepageTileStudioZoneWidget.class.getName()), parameters);
                case "reservationhistory":
                    return new HomepageItem(Class.forName(HomepageTileReservationHistoryWidget.class.getName()), parameters);
                case "contactlessqr":
                    return new HomepageItem(Class.forName(HomepageTileContactlessWidget.class.getName()), parameters);
                case "employeeportal":
                    return new HomepageItem(Class.forName(HomepageTileEmployeePortal.class.getName()), parameters);
                case "home":
                    return new HomepageItem(Class.forName(HomepageTileHomeWidget.class.getName()), parameters);
            }
        }
        catch(Exception ex)
        {
            // Logs the message under the krg tag and falls through to the null return below.
            Log.d("krg", "Error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Inflates a single tile row with attachToRoot false, so the parent only supplies layout
     * parameters and the caller must add the view itself.
     */
    public View getHomePageTileView(Context context, ViewGroup parent){
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.homepage_section_tiles_row, parent, false);
    }

    /**
     * Picks a container from layoutName, lower-cased first. Weighted entries get height 0 and
     * weight 1, so inside a vertical LinearLayout they share the leftover height; two such
     * sections each take half. single, and grid in a speciality section, wrap their content
     * instead. An unknown layout name returns null, and a null layoutName or type throws.
     */
    public LinearLayout instanciateSectionLayout(Context context, HomepageSections section) {
        switch (section.layoutName.toLowerCase()) {
            case "grid": {
                    LinearLayout view = new LinearLayout(context);
                // Speciality grids size to their content rather than taking a weighted share of
                // the page.
                if(section.type.toLowerCase().equals("speciality")) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                else
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                    return view;
            }
            // h-list, v-list and table all get the same weighted parameters as a non-speciality
            // grid.
            case "h-list":
            {
                LinearLayout view = new LinearLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                return view;
            }
            case "v-list":
            {
                LinearLayout view = new LinearLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                return view;
            }
            // Uses LinearLayout's own MATCH_PARENT and WRAP_CONTENT constants, which hold the same
            // values as those in ViewGroup.
            case "single":
            {
                LinearLayout view = new LinearLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                return view;
            }
            case "table":
            {
                LinearLayout view = new LinearLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                return view;
            }
        }

        return null;
    }

    /**
     * Dispatches first on the lower-cased section type and then on the layout name. Combinations
     * that are not handled return null, so callers must allow for a missing widget.
     */
    public View instanciateSectionWidget(Context context, HomepageSections section, PageType type) {

        switch (section.type.toLowerCase()) {
            case "homepage": {
                switch (section.layoutName.toLowerCase()) {
                    // The horizontal list is the same tiles widget as the vertical one but with an
                    // extra true argument. Both honour the section's UserCanCustomize flag.
                    case "h-list": {
                        HomepageSectionTilesWidget widget = new HomepageSectionTilesWidget(context, section.sectionId, true);
                        widget.userCanCustomize(section.UserCanCustomize);
                        return widget;
                    }
                    case "v-list": {
                        HomepageSectionTilesWidget widget = new HomepageSectionTilesWidget(context, section.sectionId);
                        widget.userCanCustomize(section.UserCanCustomize);
                        return widget;
                    }
                    case "table": {
                        // A table section named livetiles, in any case, becomes the live tiles
                        // widget; every other table becomes the plain table widget.
                        if(section.sectionName.toLowerCase().equals("livetiles"))
                            return new HomepageSectionLiveTilesWidget(context, section.sectionId);
                        else
                            return new HomepageSectionTableWidget(context, section.sectionId);
                    }
                    case "single":

                        return new HomepageSectionSingleWidget(context, section.sectionId);

                    case "grid":

                        return new HomepageSectionGridWidget(context, section.sectionId);
                }
                return null;
            }
            case "buttons":
                // Unlike the other checks, this layout name is compared without lower-casing, so a
                // stored "H-List" takes the single-argument constructor.
                if (section.layoutName.equals("h-list"))
                    return new HomePageSectionButtonsWidget(context, section.sectionId, false);
                else
                    return new HomePageSectionButtonsWidget(context, section.sectionId);
            case "navbar":
                // Passes the simple class name of the context; for example, an activity class
                // named MainActivity passes "MainActivity".
                return new HomePageSectionBottomNavigationWidget(context, section.sectionId, context.getClass().getSimpleName());
            case "speciality":
                // Speciality sections support only the grid layout and hand over the section's
                // column count; any other layout gives null.
                switch (section.layoutName.toLowerCase()) {
                    case "grid": {
                        return new HomepageSectionGridWidgetNoScroll(context, section.sectionId, section.columns);
                    }
                }
                return null;
            case "banner":
                // Banner sections ignore the layout name, and the page type alone chooses the
                // banner category.
                if (type == PageType.MyProfile)
                    return new HomepageBannerWidget(context, BannersOpenHelper.BannerCategory.profilepage);
                else
                    return new HomepageBannerWidget(context, BannersOpenHelper.BannerCategory.homepage);
        }

        return null;
    }

    /**
     * Prefers a public (Context, Style, HomePageParameter) constructor and falls back to (Context,
     * Style), always with the card style. Any reflection or cast failure leaves the result null
     * instead of throwing. A null item throws before the checks.
     */
    public HomepageTileWidgetBase instanciateWidget(Context context, HomepageItem item) {
        if (item.widget == null) return null;

        Constructor contr = null;
        HomepageTileWidgetBase widget = null;

        try {
            // getConstructor finds only public constructors whose parameter types match exactly,
            // so a widget without this signature moves to the fallback.
            contr = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class);
        }catch (Exception ex){

        }
        if (contr == null) {
            try {
                contr = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class);
                // The fallback widget is built without the item's parameters, so it cannot see its
                // row's settings.
                widget = (HomepageTileWidgetBase) contr.newInstance(context, HomepageTileWidgetBase.Style.card);
            } catch (Exception ex) {

            }
        }
        else {
            try {
                // item.homePageParameter is null when the item was made with the one-argument
                // HomepageItem constructor.
                widget = (HomepageTileWidgetBase) contr.newInstance(context, HomepageTileWidgetBase.Style.card, item.homePageParameter);
            } catch (Exception ex) {

            }
        }

        return widget;
    }

    /**
     * Same lookup as the overload above, but the requested style is passed only to the
     * three-argument constructor. Widgets that have just the two-argument form are still built
     * with the card style.
     */
    public HomepageTileWidgetBase instanciateWidget(Context context, HomepageItem item, HomepageTileWidgetBase.Style type) {
        if (item.widget == null) return null;

        Constructor contr = null;
        HomepageTileWidgetBase widget = null;

        try {
            contr = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class, HomePageParameter.class);
        }catch (Exception ex){

        }
        if (contr == null) {
            try {
                contr = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class);
                widget = (HomepageTileWidgetBase) contr.newInstance(context, HomepageTileWidgetBase.Style.card);
            } catch (Exception ex) {

            }
        }
        else {
            try {
                widget = (HomepageTileWidgetBase) contr.newInstance(context, type, item.homePageParameter);
            } catch (Exception ex) {

            }
        }

        return widget;
    }

    /**
     * Pairs a widget class with the database row describing the tile; instanciateWidget reads both
     * fields.
     */
    public static class HomepageItem {
        /**
         * Must be a HomepageTileWidgetBase subclass; otherwise the cast in instanciateWidget fails
         * and the widget comes back null.
         */
        public Class<?> widget;
        public HomePageParameter homePageParameter;

        /**
         * Leaves homePageParameter null, which is what a three-argument widget constructor then
         * receives.
         */
        public HomepageItem(Class<?> widget) {
            this.widget = widget;
        }
        public HomepageItem(Class<?> widget, HomePageParameter homePageParameter) {
            this.widget = widget;
            this.homePageParameter = homePageParameter;
        }
    }

    /**
     * Builds a two-colour linear gradient rectangle, using GradientDrawable's default
     * top-to-bottom orientation, so colorStart is at the top.
     */
    public GradientDrawable generateBackgroundGradient(int colorStart, int colorEnd)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[] { colorStart, colorEnd });
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }

    /**
     * Default variant passes false as the controlName flag to the database query.
     */
    public ArrayList<HomePageParameter> getListUserCanSee(int homePageId, int mode)
    {
        return getListUserCanSee(homePageId, mode, false);
    }

    /**
     * Same as getListUserCanSee but passes true as the controlName flag to the database query.
     */
    public ArrayList<HomePageParameter> getListUserCanSeeByName(int homePageId, int mode)
    {
        return getListUserCanSee(homePageId, mode, true);
    }

    /**
     * Loads the page's parameter rows and keeps those whose allowedForService passes
     * haveAccessToControl. The database order is kept, and nothing is reordered here.
     */
    public ArrayList<HomePageParameter> getListUserCanSee(int homePageId, int mode, boolean controlName)
    {
        ArrayList<HomePageParameter> itemsCanSee = new ArrayList<>();

        Lib lib = new Lib();

        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();

        // A null access list makes every row visible, as haveAccessToControl shows.
        String memberAccessList = App.memberAccessList;

        Util util = new Util();
        // Creates and saves an empty HomepageSettings for this page when none is stored, so later
        // loads under the same key find an object.
        HomepageSettings obj = (HomepageSettings) util.LoadObject(App.AppContext(), "homepageSettings_" + homePageId);
        if(obj == null ) {
            obj = new HomepageSettings();
            new ArrayList<>();
            util.SaveObject(App.AppContext(), "homepageSettings_" + homePageId, obj);
        }
        // This query is keyed by App.ClubBrandId, while the section queries above use App.BrandId.
        ArrayList<HomePageParameter> itemsCanSeeAll = clubDBOpenHelper.getHomePageParameters(homePageId, App.ClubBrandId, App.VariantId, mode, controlName);


        HashMap<String, String> set = new HashMap<>();

        MyZone myzone = (MyZone) util.LoadObject(App.AppContext(), "myzone");
        if(myzone == null) {
            myzone = new MyZone();
        }

        CustomerBasic customer = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

        for (int i = 0; i < itemsCanSeeAll.size(); i++) {
            HomePageParameter homePageParameter = itemsCanSeeAll.get(i);

            String key = homePageParameter.row + "|" + homePageParameter.col;
            // Rows that fail the check are dropped, so the result can be empty when no service
            // matches.
            if(haveAccessToControl(memberAccessList, homePageParameter.allowedForService, loggedIn)) {
                    itemsCanSee.add(homePageParameter);
                    set.put(key, "");
            }
        }

        return itemsCanSee;
    }

    /**
     * The saved order is applied only when the page's section allows customising and the saved
     * list is non-empty; otherwise the same list instance passed in is returned. Saved ids that
     * are not visible are skipped. Outside navbar sections, visible items missing from the saved
     * list are then added at the front.
     */
    public ArrayList<HomePageParameter> getListOrderedForUser(int homePageId, ArrayList<HomePageParameter> itemsCanSee)
    {
        ArrayList<HomePageParameter> targetList = new ArrayList<>();

        SharedPreferences pref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        Util util = new Util();
        // obj.items holds itemParmId values in the user's chosen order.
        HomepageSettings obj = (HomepageSettings) util.LoadObject(App.AppContext(), "homepageSettings_" + homePageId);

        if(obj == null ) {
            obj = new HomepageSettings();
            new ArrayList<>();
            util.SaveObject(App.AppContext(), "homepageSettings_" + homePageId, obj);
        }

        ClubDBOpenHelper clubDBOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDBOpenHelper.open();
        HomepageSections section = clubDBOpenHelper.getHomePageSection(homePageId);

        // An empty saved list means the user has not rearranged anything yet, so the database
        // order stands.
        if(section.UserCanCustomize && obj.items.size() > 0) {
            for (int i = 0; i < obj.items.size(); i++) {
                int itemId = obj.items.get(i);
                for (int j = 0; j < itemsCanSee.size(); j++) {
                    HomePageParameter homePageParameter = itemsCanSee.get(j);
                    // Stops at the first match; a repeated id in the saved list adds the same
                    // parameter once more.
                    if (itemId == homePageParameter.itemParmId) {
                        targetList.add(homePageParameter);
                        break;
                    }
                }
            }

            //Visible items missing from the saved order go to the front
            if(!section.type.equalsIgnoreCase("navbar")) {
                //prepend
                for (int i = 0; i < itemsCanSee.size(); i++) {
                    HomePageParameter homePageParameter = itemsCanSee.get(i);
                    boolean foundInner = false;
                    for (int j = 0; j < targetList.size(); j++) {
                        HomePageParameter homePageParameterInner = targetList.get(j);
                        if (homePageParameter.itemParmId == homePageParameterInner.itemParmId) {
                            foundInner = true;
                            break;
                        }
                    }
                    // Each insert goes to index 0, so unsaved items end up in reverse visible
                    // order. Example: visible [1,2,3,4] with saved [3,1,9] gives [3,1], then 2
                    // makes [2,3,1] and 4 makes [4,2,3,1].
                    if (!foundInner)
                        targetList.add(0, homePageParameter);
                }
            }

            // In a navbar section, visible items absent from the saved list are not added, so in
            // the example above the result stays [3,1].
            return targetList;
        }

        return itemsCanSee;
    }

    /**
     * An empty services string allows the control; otherwise any one comma-separated service found
     * in the access list allows it. For example, services "7,40" against ",12,40," pass through
     * 40. Entries are not trimmed, so " 40" would not match. A null services string throws.
     */
    private boolean haveAccessToControl(String memberAccessList, String services, boolean loggedIn) {

        if (memberAccessList == null)
            return true; //Nothing passed

        if (services.length() == 0)
            return true;

        String[] serviceList = services.split(",");
        for (String service : serviceList){
            // Wrapping the service in commas stops partial matches; for example, "4" does not
            // match ",40,". The access list must itself begin and end with a comma, or its first
            // and last entries never match.
            if (memberAccessList.indexOf("," + service +",") >= 0)
                return true;
        }

        return false;
    }

}

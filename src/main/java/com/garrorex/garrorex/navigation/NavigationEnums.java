package com.garrorex.garrorex.navigation;

/**
 * The ordinals are what the settings store (BottomNavItems, LiveTilesItems); reordering the
 * constants changes the meaning of saved values.
 */
public class NavigationEnums {

    public enum BottomNav {
        None,
        CheckIn,
        FindClub,
        FindClass,
        CourtReservation,
        PT,
        Membership,
        Messages,
        Favorites,
        GroupTraining,
        GuestPass,
        Hiit,
        HotYoga,
        StudioZone,
        Pilates,
        Home,
        Classes
    }

    public enum HomePageWidgets {
        Banners,
        CheckinHistory,
        NearByClubs,
        NearByClasses,
        Reminders,
        Messages
    }

    /**
     * Display names indexed by HomePageWidgets ordinal.
     */
    public static final String[] HomePageWidgetTitles = {
            "Banners",
            "Check-in History",
            "Nearby Clubs",
            "Nearby Classes",
            "Reminders",
            "Messages"
    };
}

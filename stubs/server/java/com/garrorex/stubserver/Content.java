package com.garrorex.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed content the server answers from, read from content.json: trainers, courts, pickleball
 * events, studio layouts, banners, testimonials, club closures, inbox messages, training videos
 * and the like. Field names are that file's keys. Dates in it are relative to the day the server
 * starts (DaysAgo, DaysAhead), so the answers stay current.
 */
final class Content {

    String AppVersion = "";
    String GuestPassVerbiage = "";
    String QRPageMessage = "";
    int CourtDaysAhead = 7;
    int PTMinHoursAhead = 24;
    int VipGuestLimit = 5;
    int ClassWaitlistLimit = 10;
    List<Trainer> Trainers = new ArrayList<>();
    List<Court> Courts = new ArrayList<>();
    List<PbEventTemplate> PickleballEvents = new ArrayList<>();
    List<Room> Rooms = new ArrayList<>();
    List<Banner> Banners = new ArrayList<>();
    List<Testimonial> Testimonials = new ArrayList<>();
    List<Closure> Closures = new ArrayList<>();
    List<SeedMessage> Messages = new ArrayList<>();
    List<EventType> CalendarEventTypes = new ArrayList<>();
    List<VideoCategory> VideoCategories = new ArrayList<>();
    List<Video> Videos = new ArrayList<>();

    static Content load() {
        return Api.GSON.fromJson(DataFiles.readText("content.json"), Content.class);
    }

    /** A personal trainer working at ClubIDs; Hours are weekly blocks of availability. */
    static final class Trainer {
        int EmployeeID;
        String Name = "";
        String Title = "";
        String Certificates = "";
        String Hobbies = "";
        List<Integer> ClubIDs = new ArrayList<>();
        List<Hours> Hours = new ArrayList<>();
    }

    /** At ClubID, days 1 = Sunday ... 7 = Saturday; Start and End "HH:mm". */
    static final class Hours {
        int ClubID;
        List<Integer> Days = new ArrayList<>();
        String Start = "";
        String End = "";
    }

    /** A bookable court. AmenityType 1 = racquetball, 40 = pickleball (as the app reads it). */
    static final class Court {
        int AmenitiesID;
        int ClubID;
        int AmenityType;
        String Description = "";
        String Title1 = "";
        String Title2 = "";
    }

    /** A weekly pickleball event on one court. */
    static final class PbEventTemplate {
        int TemplateID;
        int ClubID;
        int AmenitiesID;
        List<Integer> Days = new ArrayList<>();
        String Start = "";
        int Minutes;
        String Name = "";
        String Description = "";
        String Location = "";
        int Capacity;
        int WaitlistCapacity;
        double Fee;
        boolean NoCharge;
    }

    /** A studio whose spots are booked with the class (ClassSchedule.ROOM_TEMPLATE_ID), Columns spots a row. */
    static final class Room {
        int RoomId;
        String RoomName = "";
        String ImageName = "";
        int Columns;
    }

    /** com.garrorex.app.Banner, without its image; Category is homepage or profilepage. */
    static final class Banner {
        String Category = "";
        int BannerID;
        int ImageID;
        String ImageName = "";
        String ImageColor = "";
        int BannerActionTypeID;
        String BannerActionType = "";
        String ActionEndPoint = "";
        String BannerDescription = "";
        boolean IsManualBanner;
        String ManualBannerTitle = "";
        String ManualBannerButtonName = "";
        String ManualBannerDescription = "";
        String ManualColorCode = "";
        int Priority;
        int DaysAgo;
        int DaysToLive;
        int BannerRotateInSeconds;
        int BannerRefreshInMinutes;
    }

    static final class Testimonial {
        String Name = "";
        String Text = "";
        String YouTubeID = "";
    }

    static final class Closure {
        int ClubID;
        String Reason = "";
        int StartDaysAhead;
        int EndDaysAhead;
        boolean TBDFlag;
    }

    /** An inbox message to every member, DaysAgo old, shown for DaysToLive days. */
    static final class SeedMessage {
        int MessageId;
        String Category = "1";
        String Title = "";
        String Summary = "";
        String Detail = "";
        String ActionTitle = "";
        String URL = "";
        String Action2Title = "";
        String URL2 = "";
        String RemindTitle = "";
        String DismissTitle = "";
        String ExtraInfo = "";
        int[] ReminderPeriod = new int[0];
        int DaysAgo;
        int DaysToLive;
    }

    /** A workout calendar event type (the app's EventType table). */
    static final class EventType {
        int EventTypeID;
        String EventDescription = "";
        String EventColor = "";
    }

    /** A training video category; Image and Icon are fetched by the app from the server. */
    static final class VideoCategory {
        int CategoryID;
        int ParentCategoryID;
        int AudienceID;
        String CategoryName = "";
        String Description = "";
        String TextColor = "";
        int Seq;
    }

    static final class Video {
        int VideoID;
        String VideoKey = "";
        int CategoryID;
        int AudienceID;
        String Name = "";
        String Description = "";
        String Duration = "";
        String StreamLink = "";
        String SDVideoLink = "";
        String HDVideoLink = "";
        long SDVideoSize;
        long HDVideoSize;
        int Seq;
    }

    Trainer trainer(int employeeId) {
        for (Trainer t : Trainers) {
            if (t.EmployeeID == employeeId) {
                return t;
            }
        }
        return null;
    }

    Court court(int amenitiesId) {
        for (Court c : Courts) {
            if (c.AmenitiesID == amenitiesId) {
                return c;
            }
        }
        return null;
    }

    PbEventTemplate eventTemplate(int templateId) {
        for (PbEventTemplate t : PickleballEvents) {
            if (t.TemplateID == templateId) {
                return t;
            }
        }
        return null;
    }

    Room room(int roomId) {
        for (Room r : Rooms) {
            if (r.RoomId == roomId) {
                return r;
            }
        }
        return null;
    }

    Video video(int videoId) {
        for (Video v : Videos) {
            if (v.VideoID == videoId) {
                return v;
            }
        }
        return null;
    }
}

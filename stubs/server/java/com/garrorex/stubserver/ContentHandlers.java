package com.garrorex.stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonObject;

import com.garrorex.stubserver.Api.Call;
import com.garrorex.stubserver.Api.Result;
import com.garrorex.stubserver.Model.Favorite;
import com.garrorex.stubserver.Model.Message;
import com.garrorex.stubserver.Model.MessageAnswer;

/** The inbox, favourites, banners, testimonials and the training videos. */
final class ContentHandlers extends Handlers {

    ContentHandlers(State state) {
        super(state);
    }

    /** A sync record (com.garrorex.app.SyncData): the row travels as JSON text. */
    static Map<String, Object> sync(String table, String action, Map<String, Object> row) {
        return obj("table", table, "action", action, "data", Api.GSON.toJson(row));
    }

    // --- inbox ---------------------------------------------------------------------------------

    private MessageAnswer answer(int customerId, int messageId) {
        for (MessageAnswer m : state.messageAnswers) {
            if (m.CustomerID == customerId && m.MessageId == messageId) {
                return m;
            }
        }
        return null;
    }

    /** The messages to everyone and to the member (0 = no member) shown now. */
    private List<Message> inbox(int customerId) {
        List<Message> list = new ArrayList<>();
        for (Message m : state.messages) {
            if ((m.CustomerID == 0 || (customerId != 0 && m.CustomerID == customerId)) && !m.Created.isAfter(now()) && m.Ends.isAfter(now())) {
                list.add(m);
            }
        }
        return list;
    }

    /** com.garrorex.api.Notification; Action I = show, D = remove (the member dismissed it). */
    private static Map<String, Object> notification(Message m, String action) {
        return obj("NoticeID", m.MessageId, "Summary", m.Summary, "EndDate", Dates.offset(m.Ends), "Detail", m.Detail, "Icon", null,
                "Category", m.Category, "ReminderPeriod", m.ReminderPeriod, "RemindTitle", m.RemindTitle, "DismissTitle", m.DismissTitle,
                "Title", m.Title, "Action", action, "ActionTitle", m.ActionTitle, "URL", m.URL, "ExtraInfo", m.ExtraInfo,
                "MessageId", m.MessageId, "CreatedDate", Dates.offset(m.Created), "Action2Title", m.Action2Title, "URL2", m.URL2);
    }

    /** Value: the member's current messages that they have not dismissed. */
    Result getCustomerNotifications(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message m : inbox(call.account.ID)) {
            MessageAnswer a = answer(call.account.ID, m.MessageId);
            if (a == null || !a.Dismissed) {
                list.add(notification(m, "I"));
            }
        }
        return ok(list);
    }

    /**
     * Value in: the device id. Value: the current messages for everyone, and for the member the
     * device belongs to (it signed in, registered for QR check-in or for push messages there);
     * messages that member dismissed come with Action D.
     */
    Result getAllMessagesByDeviceId(Call call) {
        int customerId = state.deviceMembers.getOrDefault(call.valueString().trim(), 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message m : inbox(customerId)) {
            MessageAnswer a = customerId == 0 ? null : answer(customerId, m.MessageId);
            list.add(notification(m, a != null && a.Dismissed ? "D" : "I"));
        }
        return ok(list);
    }

    /** Value in: MessageResponse. Records what the member did with one of their messages. */
    Result updateMessageResponse(Call call) {
        JsonObject v = call.valueObject();
        int messageId = intOf(v, "MessageId", 0);
        if (inbox(call.account.ID).stream().noneMatch(m -> m.MessageId == messageId)) {
            return fail("Message " + messageId + " is not in your inbox.");
        }
        MessageAnswer a = answer(call.account.ID, messageId);
        if (a == null) {
            a = new MessageAnswer();
            a.CustomerID = call.account.ID;
            a.MessageId = messageId;
            state.messageAnswers.add(a);
        }
        a.Read |= boolOf(v, "ReadMessage");
        a.Dismissed |= boolOf(v, "DismissClick");
        a.Clicked |= boolOf(v, "ActionClick") || boolOf(v, "Action2Click");
        a.When = now();
        return ok(null);
    }

    // --- favourites ----------------------------------------------------------------------------

    private Favorite favorite(int customerId, String table, int clubId, int classId, int day, String time, int instructorId) {
        for (Favorite f : state.favorites) {
            if (f.CustomerID == customerId && f.Table.equals(table) && f.ClubId == clubId && f.ClassId == classId && f.ClassDay == day
                    && f.ClassTime.equals(time) && f.InstructorId == instructorId) {
                return f;
            }
        }
        Favorite f = new Favorite();
        f.CustomerID = customerId;
        f.Table = table;
        f.ClubId = clubId;
        f.ClassId = classId;
        f.ClassDay = day;
        f.ClassTime = time;
        f.InstructorId = instructorId;
        f.Created = now();
        state.favorites.add(f);
        return f;
    }

    private Result save(Favorite f, JsonObject v) {
        f.Active = intOf(v, "IsActive", 0) == 1;
        f.Modified = now();
        return ok(null);
    }

    /** A class time as "HH:mm:ss" (from "18:30:00.000", "18:30" or "6:30 PM"); null when it is none. */
    private static String classTime(String text) {
        for (String pattern : new String[] { "H:mm:ss.SSS", "H:mm:ss", "H:mm", "h:mm a", "h:mma" }) {
            try {
                return LocalTime.parse(text.trim().toUpperCase(Locale.US), DateTimeFormatter.ofPattern(pattern, Locale.US))
                        .format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /** Value in: FavoriteClass {ClubId, ClassId, ClassDay, ClassTime, IsActive}. The class must be on the club's timetable that day. */
    Result updateFavoriteClass(Call call) {
        JsonObject v = call.valueObject();
        int clubId = intOf(v, "ClubId", 0);
        int classId = intOf(v, "ClassId", 0);
        int day = intOf(v, "ClassDay", 0);
        String time = classTime(strOf(v, "ClassTime"));
        if (time == null || !club().classOnDay(clubId, classId, day)) {
            return fail("That class is not on the club's schedule.");
        }
        return save(favorite(call.account.ID, "CLASS", clubId, classId, day, time, 0), v);
    }

    /** Value in: FavoriteClub {ClubId, IsActive}. */
    Result updateFavoriteClub(Call call) {
        JsonObject v = call.valueObject();
        int clubId = intOf(v, "ClubId", 0);
        if (!state.clubExists(clubId)) {
            return fail("Unknown club " + clubId + ".");
        }
        return save(favorite(call.account.ID, "CLUB", clubId, 0, 0, "", 0), v);
    }

    /** Value in: FavoriteInstructor {InstructorId, IsActive}: a class instructor or a personal trainer. */
    Result updateFavoriteInstructor(Call call) {
        JsonObject v = call.valueObject();
        int id = intOf(v, "InstructorId", 0);
        if (!club().instructorExists(id) && content().trainer(id) == null) {
            return fail("Unknown instructor " + id + ".");
        }
        return save(favorite(call.account.ID, "INSTRUCTOR", 0, 0, 0, "", id), v);
    }

    /**
     * Value in: the time of the app's last sync (local, yyyy-MM-dd HH:mm:ss). Value: SyncData of
     * the favourites changed since, table CLASS, CLUB or INSTRUCTOR, action A (added) or D
     * (removed); the row keys are those UpdateFavoritesService reads (Instructorid included), the
     * ids it reads with getString as text.
     */
    Result getFavoriteUpdates(Call call) {
        LocalDateTime since = Dates.lenient(call.valueString());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Favorite f : state.favorites) {
            if (f.CustomerID != call.account.ID || (since != null && !f.Modified.isAfter(since))) {
                continue;
            }
            String modified = Dates.format(f.Modified);
            Map<String, Object> row = switch (f.Table) {
                case "CLASS" -> obj("ClubId", "" + f.ClubId, "ClassId", "" + f.ClassId, "ClassDay", f.ClassDay, "ClassTime", f.ClassTime,
                        "ModifiedDate", modified);
                case "CLUB" -> obj("ClubId", "" + f.ClubId, "ModifiedDate", modified);
                default -> obj("Instructorid", f.InstructorId, "ModifiedDate", modified);
            };
            list.add(sync(f.Table, f.Active ? "A" : "D", row));
        }
        return ok(list);
    }

    // --- banners and testimonials --------------------------------------------------------------

    private static boolean showing(Content.Banner b) {
        LocalDate today = LocalDate.now();
        return !today.minusDays(b.DaysAgo).isAfter(today) && today.minusDays(b.DaysAgo).plusDays(b.DaysToLive).isAfter(today);
    }

    /** Value in: the banner category (homepage, profilepage). Value: com.garrorex.app.Banner of its current banners. */
    Result getBanners(Call call) {
        String category = call.valueString().trim();
        List<Map<String, Object>> list = new ArrayList<>();
        boolean known = false;
        for (Content.Banner b : content().Banners) {
            known |= b.Category.equalsIgnoreCase(category);
            if (b.Category.equalsIgnoreCase(category) && showing(b)) {
                LocalDateTime start = LocalDate.now().minusDays(b.DaysAgo).atStartOfDay();
                list.add(obj("BannerID", b.BannerID, "ImageID", b.ImageID, "ImageName", b.ImageName, "ImageBinary", null,
                        "BannerActionTypeID", b.BannerActionTypeID, "BannerActionType", b.BannerActionType, "ActionEndPoint", b.ActionEndPoint,
                        "BannerDescription", b.BannerDescription, "IsManualBanner", b.IsManualBanner, "ManualBannerTitle", b.ManualBannerTitle,
                        "ManualBannerButtonName", b.ManualBannerButtonName, "ManualBannerDescription", b.ManualBannerDescription,
                        "ManualColorCode", b.ManualColorCode, "Priority", b.Priority, "StartDate", Dates.offset(start),
                        "EndDate", Dates.offset(start.plusDays(b.DaysToLive)), "BannerRotateInSeconds", b.BannerRotateInSeconds,
                        "BannerRefreshInMinutes", b.BannerRefreshInMinutes, "CustomerID", 0));
            }
        }
        return known ? ok(list) : fail("Unknown banner category " + category + ".");
    }

    /** Value in: a banner's image id. Value: the image's PNG bytes. */
    Result getBannerImage(Call call) {
        int id = call.valueInt(0);
        for (Content.Banner b : content().Banners) {
            if (b.ImageID == id) {
                return ok(Png.forColour(b.ImageColor, 640, 240));
            }
        }
        return fail("Unknown image " + id + ".");
    }

    private List<Map<String, Object>> testimonials(boolean video) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Content.Testimonial t : content().Testimonials) {
            if (t.YouTubeID.isEmpty() != video) {
                list.add(obj("Name", t.Name, "Text", t.Text, "YouTubeID", t.YouTubeID));
            }
        }
        return list;
    }

    Result getTestimonialsWritten(Call call) {
        return ok(testimonials(false));
    }

    Result getTestimonialsVideo(Call call) {
        return ok(testimonials(true));
    }

    // --- training videos -----------------------------------------------------------------------

    /**
     * Value in: the app's last sync time (UTC). Value: SyncDataResults with the video categories
     * and videos changed since (the content came with the server, so all of them for an earlier
     * time), and UTCServerTime for the next sync. Category art and thumbnails are served as
     * placeholder images, the video links by the server's /videos/ route.
     */
    Result getPtVideoUpdates(Call call) {
        LocalDateTime since = Dates.lenient(call.valueString());
        List<Map<String, Object>> list = new ArrayList<>();
        if (since == null || since.isBefore(Dates.local(state.started()))) {
            for (Content.VideoCategory c : content().VideoCategories) {
                list.add(sync("category", "a", obj("CategoryID", c.CategoryID, "ParentCategoryID", c.ParentCategoryID,
                        "AudienceID", c.AudienceID, "CategoryName", c.CategoryName, "Description", c.Description, "TextColor", c.TextColor,
                        "Seq", c.Seq, "Image", state.baseUrl + "/clubpictures/video-category-" + c.CategoryID + ".png",
                        "Icon", state.baseUrl + "/clubpictures/video-icon-" + c.CategoryID + ".png")));
            }
            for (Content.Video v : content().Videos) {
                list.add(sync("video", "a", obj("VideoID", v.VideoID, "VideoKey", v.VideoKey, "CategoryID", v.CategoryID,
                        "AudienceID", v.AudienceID, "Name", v.Name, "Description", v.Description, "Duration", v.Duration,
                        "StreamLink", state.baseUrl + v.StreamLink, "SDVideoLink", state.baseUrl + v.SDVideoLink, "HDVideoLink", state.baseUrl + v.HDVideoLink,
                        "SDVideoSize", v.SDVideoSize, "HDVideoSize", v.HDVideoSize, "Seq", v.Seq,
                        "VideoThumbnail", state.baseUrl + "/clubpictures/video-" + v.VideoID + ".png")));
            }
        }
        return ok(obj("syncData", list, "UTCServerTime", Dates.utc(Instant.now())));
    }

    /** Value: SyncDataResults with the member's rating of each video they rated (table rating). */
    Result getPtVideoRatings(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Content.Video v : content().Videos) {
            Integer rating = state.videoRatings.get(call.account.ID + "/" + v.VideoID);
            if (rating != null) {
                list.add(sync("rating", "a", obj("VideoID", v.VideoID, "Rating", rating)));
            }
        }
        return ok(obj("syncData", list, "UTCServerTime", Dates.utc(Instant.now())));
    }

    /** Value in: VideoRatingRequest {VideoID, Rating 1 to 5; 0 removes the rating}. */
    Result recordVideoRating(Call call) {
        JsonObject v = call.valueObject();
        int videoId = intOf(v, "VideoID", 0);
        int rating = intOf(v, "Rating", -1);
        if (content().video(videoId) == null) {
            return fail("Unknown video " + videoId + ".");
        }
        if (rating < 0 || rating > 5) {
            return fail("Ratings are 1 to 5 stars.");
        }
        if (rating == 0) {
            state.videoRatings.remove(call.account.ID + "/" + videoId);
        } else {
            state.videoRatings.put(call.account.ID + "/" + videoId, rating);
        }
        return ok(rating);
    }
}

-- club.db for the Garrorex stub server, served zipped at /db/club.zip.
-- seed-date: 2026-12-01T00:00:00
--
-- What the app's ClubDBOpenHelper relies on:
--  * Club: cursorToClub reads the first ten columns by position:
--    CLUB_ID, DESCRIPTION, ADDRESS, CITY, STATE, ZIP, PHONE, LAT, LON, COUNTRYCODE.
--  * CITY and STATE are upper case: the city search compares City || ', ' || State
--    with the upper-cased input, e.g. 'LOS ANGELES, CA'.
--  * LAT and LON are REAL. The nearest-club box query compares them with quoted
--    numbers ("LON <= 'lon+1' and LON >= 'lon-1'"); a REAL column compares those
--    numerically (as text, the negative longitudes would fall outside the box).
--  * Time.Time is text '1900-01-01 HH:MM:SS.000'; other tables point at it by TimeID,
--    which here is HHMM (1830 = 6:30 pm).
--  * DAY_ID is 1 = Sunday ... 7 = Saturday (Calendar.DAY_OF_WEEK).
--  * ClubAmenity has exactly two columns: "select * from ClubAmenity ca join Amenity a"
--    reads the amenity description at index 3. League's SPORT is at index 1.
--  * Column names are unique across Club, Class, ClassSchedule, ClubHours, ClubHoliday
--    and Time where the app's joins leave them unqualified (NAME, DESCRIPTION, DAY_ID,
--    INSTRUCTOR, CLOSED, ...).
--  * ClassSchedule.CLASS_SCHEDULES_ID is the id the stub server's class calls use
--    (ClassSchedule.CLASS_SCHEDULES_ID in their answers); the app looks the class up by it.
--    The server also reads RESERVE_TYPE_ID, CAPACITY, ROOM_TEMPLATE_ID, ClassScheduleChange,
--    ClassStatus, Club.CLASS_BOOKING_WINDOW and the Dynamic settings of class cancelling.

CREATE TABLE Club (
  CLUB_ID     INTEGER PRIMARY KEY,
  DESCRIPTION TEXT NOT NULL,          -- club name
  ADDRESS     TEXT,
  CITY        TEXT,
  STATE       TEXT,
  ZIP         TEXT,
  PHONE       TEXT,
  LAT         REAL,
  LON         REAL,
  COUNTRYCODE TEXT,                   -- 'USA' or 'CAN'
  CLUB_TYPE   TEXT DEFAULT '',        -- shown spaced out on the home page when not empty
  BRAND_ID    INTEGER DEFAULT 1,
  CLASS_BOOKING_WINDOW INTEGER DEFAULT 7  -- days ahead classes can be reserved
);

INSERT INTO Club (CLUB_ID, DESCRIPTION, ADDRESS, CITY, STATE, ZIP, PHONE, LAT, LON, COUNTRYCODE, CLUB_TYPE, BRAND_ID) VALUES
  (101, 'Garrorex Downtown LA',       '840 S Flower St',        'LOS ANGELES', 'CA', '90017',   '(213) 555-0101', '34.0468', '-118.2611', 'USA', 'Signature', 1),
  (102, 'Garrorex West LA',           '11200 W Olympic Blvd',   'LOS ANGELES', 'CA', '90064',   '(310) 555-0102', '34.0361', '-118.4370', 'USA', '',          1),
  (103, 'Garrorex Pasadena',          '360 E Colorado Blvd',    'PASADENA',    'CA', '91101',   '(626) 555-0103', '34.1457', '-118.1440', 'USA', '',          1),
  (201, 'Garrorex Chicago Loop',      '230 W Adams St',         'CHICAGO',     'IL', '60606',   '(312) 555-0201', '41.8793', '-87.6349',  'USA', 'Signature', 1),
  (202, 'Garrorex Lincoln Park',      '2510 N Clark St',        'CHICAGO',     'IL', '60614',   '(773) 555-0202', '41.9282', '-87.6424',  'USA', '',          1),
  (301, 'Garrorex Houston Midtown',   '2810 Main St',           'HOUSTON',     'TX', '77002',   '(713) 555-0301', '29.7441', '-95.3763',  'USA', '',          1),
  (302, 'Garrorex Houston Galleria',  '5090 Westheimer Rd',     'HOUSTON',     'TX', '77056',   '(713) 555-0302', '29.7394', '-95.4647',  'USA', 'Signature', 1),
  (401, 'Garrorex Phoenix Camelback', '2010 E Camelback Rd',    'PHOENIX',     'AZ', '85016',   '(602) 555-0401', '33.5091', '-112.0381', 'USA', '',          1),
  (501, 'Garrorex Toronto Midtown',   '2310 Yonge St',          'TORONTO',     'ON', 'M4P 1E4', '(416) 555-0501', '43.7064', '-79.3987',  'CAN', 'Signature', 1),
  (502, 'Garrorex Toronto Downtown',  '110 King St W',          'TORONTO',     'ON', 'M5X 1A9', '(416) 555-0502', '43.6486', '-79.3822',  'CAN', '',          1),
  (918, 'Garrorex Studio Denver',     '1550 Wewatta St',        'DENVER',      'CO', '80202',   '(303) 555-0918', '39.7530', '-105.0010', 'USA', 'Studio',    5);

-- Every quarter hour of the day plus 23:59.
CREATE TABLE Time (
  TimeID INTEGER PRIMARY KEY,         -- HHMM
  Time   TEXT NOT NULL                -- '1900-01-01 HH:MM:SS.000'
);
WITH RECURSIVE q(m) AS (SELECT 0 UNION ALL SELECT m + 15 FROM q WHERE m < 1425)
INSERT INTO Time SELECT (m / 60) * 100 + m % 60, printf('1900-01-01 %02d:%02d:00.000', m / 60, m % 60) FROM q;
INSERT INTO Time VALUES (2359, '1900-01-01 23:59:00.000');

CREATE TABLE Amenity (
  AmenityID   INTEGER PRIMARY KEY,
  Description TEXT NOT NULL
);
INSERT INTO Amenity VALUES
  (1, 'Basketball Court'), (2, 'Racquetball Courts'), (3, 'Lap Pool'), (4, 'Whirlpool Spa'),
  (5, 'Sauna'), (6, 'Steam Room'), (7, 'Kids Klub'), (8, 'Group Exercise Studio'),
  (9, 'Cycling Studio'), (10, 'Free Weights'), (11, 'Cardio Equipment'), (12, 'Personal Training'),
  (13, 'Pickleball Courts'), (14, 'Towel Service'), (15, 'Juice Bar'), (16, 'Reformer Studio');

CREATE TABLE ClubAmenity (
  CLUB_ID   INTEGER NOT NULL,
  AmenityID INTEGER NOT NULL
);
INSERT INTO ClubAmenity VALUES
  (101,1),(101,2),(101,3),(101,4),(101,5),(101,6),(101,7),(101,8),(101,9),(101,10),(101,11),(101,12),(101,14),(101,15),(101,16),
  (102,1),(102,3),(102,4),(102,7),(102,8),(102,9),(102,10),(102,11),(102,12),(102,13),
  (103,2),(103,5),(103,8),(103,10),(103,11),(103,12),
  (201,1),(201,2),(201,3),(201,4),(201,5),(201,7),(201,8),(201,9),(201,10),(201,11),(201,12),(201,14),(201,16),
  (202,8),(202,9),(202,10),(202,11),(202,12),(202,13),
  (301,1),(301,3),(301,4),(301,7),(301,8),(301,10),(301,11),(301,12),
  (302,1),(302,2),(302,3),(302,4),(302,5),(302,6),(302,7),(302,8),(302,9),(302,10),(302,11),(302,12),(302,13),(302,15),
  (401,1),(401,3),(401,4),(401,7),(401,8),(401,9),(401,10),(401,11),(401,12),
  (501,2),(501,3),(501,4),(501,5),(501,7),(501,8),(501,9),(501,10),(501,11),(501,12),(501,14),(501,16),
  (502,2),(502,8),(502,10),(502,11),(502,12);
CREATE INDEX ClubAmenity_Club ON ClubAmenity (CLUB_ID);

-- SPORT: BB basketball, RB racquetball, SQ squash, VB volleyball.
CREATE TABLE League (
  CLUB_ID     INTEGER NOT NULL,
  SPORT       TEXT NOT NULL,
  LEAGUE_NAME TEXT
);
INSERT INTO League VALUES
  (101, 'BB', 'Tuesday Night Hoops'), (101, 'RB', 'Downtown Racquetball Ladder'),
  (201, 'BB', 'Loop Lunchtime League'), (302, 'VB', 'Galleria Volleyball'),
  (501, 'SQ', 'Midtown Squash Ladder'), (502, 'SQ', 'King Street Squash');

-- SCHEDULE_TYPE_ID 1 = club hours, 2 = Kids Klub. Each club and day has its type 1 row
-- before any type 2 rows (getClubHours attaches Kids Klub hours to the day's entry).
CREATE TABLE ClubHours (
  CLUB_ID          INTEGER NOT NULL,
  SCHEDULE_TYPE_ID INTEGER NOT NULL,
  DAY_ID           INTEGER NOT NULL,
  OPEN_TIME        INTEGER NOT NULL,  -- TimeID
  CLOSE_TIME       INTEGER NOT NULL,  -- TimeID
  OPEN24           INTEGER NOT NULL DEFAULT 0,
  CLOSED           INTEGER NOT NULL DEFAULT 0
);
-- Club hours: weekdays 5:00 am - 11:00 pm, weekends 7:00 am - 8:00 pm; club 101 is open 24 hours.
WITH RECURSIVE d(DAY_ID) AS (SELECT 1 UNION ALL SELECT DAY_ID + 1 FROM d WHERE DAY_ID < 7)
INSERT INTO ClubHours (CLUB_ID, SCHEDULE_TYPE_ID, DAY_ID, OPEN_TIME, CLOSE_TIME, OPEN24, CLOSED)
SELECT c.CLUB_ID, 1, d.DAY_ID,
       CASE WHEN c.CLUB_ID = 101 THEN 0    WHEN d.DAY_ID IN (1, 7) THEN 700  ELSE 500  END,
       CASE WHEN c.CLUB_ID = 101 THEN 2359 WHEN d.DAY_ID IN (1, 7) THEN 2000 ELSE 2300 END,
       CASE WHEN c.CLUB_ID = 101 THEN 1 ELSE 0 END,
       0
FROM Club c, d ORDER BY c.CLUB_ID, d.DAY_ID;
-- Kids Klub, at clubs that have it: weekdays 8 am - 1 pm and 4 pm - 8 pm, Saturday 8 am - 1 pm,
-- closed Sunday.
WITH RECURSIVE d(DAY_ID) AS (SELECT 1 UNION ALL SELECT DAY_ID + 1 FROM d WHERE DAY_ID < 7),
     s(SESSION, OPEN_TIME, CLOSE_TIME) AS (VALUES (1, 800, 1300), (2, 1600, 2000))
INSERT INTO ClubHours (CLUB_ID, SCHEDULE_TYPE_ID, DAY_ID, OPEN_TIME, CLOSE_TIME, OPEN24, CLOSED)
SELECT c.CLUB_ID, 2, d.DAY_ID, s.OPEN_TIME, s.CLOSE_TIME, 0, CASE WHEN d.DAY_ID = 1 THEN 1 ELSE 0 END
FROM Club c, d, s
WHERE c.CLUB_ID IN (SELECT CLUB_ID FROM ClubAmenity WHERE AmenityID = 7)
  AND (s.SESSION = 1 OR d.DAY_ID BETWEEN 2 AND 6)
ORDER BY c.CLUB_ID, d.DAY_ID, s.SESSION;
CREATE INDEX ClubHours_ClubDay ON ClubHours (CLUB_ID, DAY_ID);

-- Holidays by country. ObservedDate is 'yyyy-MM-dd 00:00:00.000'. Times are TimeIDs;
-- CLOSED / KK_CLOSED = 1 means closed all day (the times are then not shown).
CREATE TABLE ClubHoliday (
  ObservedDate     TEXT NOT NULL,
  CountryCode      TEXT NOT NULL,
  Description      TEXT NOT NULL,
  OPEN_TIME        INTEGER NOT NULL,
  CLOSE_TIME       INTEGER NOT NULL,
  REGULAR_HOURS    INTEGER NOT NULL DEFAULT 0,
  CLOSED           INTEGER NOT NULL DEFAULT 0,
  KK_OPEN_TIME     INTEGER NOT NULL,
  KK_CLOSE_TIME    INTEGER NOT NULL,
  KK_REGULAR_HOURS INTEGER NOT NULL DEFAULT 0,
  KK_CLOSED        INTEGER NOT NULL DEFAULT 0
);
INSERT INTO ClubHoliday VALUES
  ('2026-12-24 00:00:00.000', 'USA', 'Christmas Eve',    700, 1800, 0, 0, 800, 1300, 0, 0),
  ('2026-12-25 00:00:00.000', 'USA', 'Christmas Day',    800, 1400, 0, 1, 800, 1300, 0, 1),
  ('2026-12-31 00:00:00.000', 'USA', 'New Year''s Eve',  500, 1800, 0, 0, 800, 1300, 0, 0),
  ('2027-01-01 00:00:00.000', 'USA', 'New Year''s Day',  800, 1800, 0, 0, 800, 1300, 0, 1),
  ('2027-05-31 00:00:00.000', 'USA', 'Memorial Day',     700, 1900, 0, 0, 800, 1300, 0, 1),
  ('2027-07-04 00:00:00.000', 'USA', 'Independence Day', 700, 1700, 0, 0, 800, 1300, 0, 1),
  ('2027-09-06 00:00:00.000', 'USA', 'Labor Day',        700, 1900, 0, 0, 800, 1300, 0, 1),
  ('2027-11-25 00:00:00.000', 'USA', 'Thanksgiving Day', 700, 1400, 0, 0, 800, 1300, 0, 1),
  ('2026-12-24 00:00:00.000', 'CAN', 'Christmas Eve',    700, 1800, 0, 0, 800, 1300, 0, 0),
  ('2026-12-25 00:00:00.000', 'CAN', 'Christmas Day',    800, 1400, 0, 1, 800, 1300, 0, 1),
  ('2026-12-26 00:00:00.000', 'CAN', 'Boxing Day',       800, 1800, 0, 0, 800, 1300, 0, 1),
  ('2027-01-01 00:00:00.000', 'CAN', 'New Year''s Day',  800, 1800, 0, 0, 800, 1300, 0, 1),
  ('2027-05-24 00:00:00.000', 'CAN', 'Victoria Day',     700, 1900, 0, 0, 800, 1300, 0, 1),
  ('2027-07-01 00:00:00.000', 'CAN', 'Canada Day',       700, 1700, 0, 0, 800, 1300, 0, 1),
  ('2027-10-11 00:00:00.000', 'CAN', 'Thanksgiving',     700, 1400, 0, 0, 800, 1300, 0, 1);

CREATE TABLE ClassCategory (
  CLASS_CATEGORY_ID   INTEGER PRIMARY KEY,
  CLASS_CATEGORY_NAME TEXT NOT NULL
);
INSERT INTO ClassCategory VALUES (1, 'Cardio'), (2, 'Strength'), (3, 'Mind & Body'), (4, 'Dance'), (5, 'Aquatics');

-- getClassByClassID reads the first seven columns by position. Efforts are 0-5.
CREATE TABLE Class (
  CLASSES_ID        INTEGER PRIMARY KEY,
  NAME              TEXT NOT NULL,
  DESCRIPTION       TEXT,
  CLASS_CATEGORY_ID INTEGER,
  WHAT_TO_BRING     TEXT,
  CALORIES          TEXT,
  YOUTUBE_ID        TEXT DEFAULT '',
  CardioEffort      INTEGER DEFAULT 0,
  BalanceEffort     INTEGER DEFAULT 0,
  ToneEffort        INTEGER DEFAULT 0,
  DanceEffort       INTEGER DEFAULT 0,
  BRAND_ID          INTEGER NOT NULL DEFAULT 1
);
INSERT INTO Class (CLASSES_ID, NAME, DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID,
                   CardioEffort, BalanceEffort, ToneEffort, DanceEffort) VALUES
  (1,  'Cycle 45',          'Indoor cycling set to music: climbs, sprints and intervals on a stationary bike.', 1, 'Water bottle, towel, cycling shoes optional', '400-600', '', 5, 1, 2, 0),
  (2,  'Dance Cardio',      'High-energy dance routines that are easy to follow, whatever your experience.',   4, 'Water bottle, supportive sneakers',           '350-500', '', 4, 2, 2, 5),
  (3,  'Yoga Flow',         'A vinyasa-style class linking breath and movement to build strength and flexibility.', 3, 'Yoga mat, towel',                     '200-300', '', 1, 5, 3, 0),
  (4,  'Pilates Mat',       'Core-focused mat work for posture, stability and long, lean muscles.',            3, 'Mat, water bottle',                           '200-300', '', 1, 4, 4, 0),
  (5,  'Body Sculpt',       'Full-body strength training with dumbbells, bands and body weight.',              2, 'Water bottle, towel',                         '300-450', '', 2, 2, 5, 0),
  (6,  'HIIT Circuit',      'Short bursts of high-intensity work and brief recovery, station to station.',     1, 'Water bottle, towel',                         '450-650', '', 5, 2, 4, 0),
  (7,  'Aqua Fit',          'Low-impact cardio and toning in the pool; kind to the joints.',                   5, 'Swimsuit, towel',                             '250-400', '', 3, 2, 3, 0),
  (8,  'Boxing Conditioning', 'Bag work, footwork and conditioning drills. No sparring.',                     1, 'Hand wraps, water bottle',                    '500-700', '', 5, 3, 3, 0),
  (9,  'Barre',             'Ballet-inspired isometric work at the barre for legs, glutes and core.',          4, 'Grip socks, water bottle',                    '250-350', '', 2, 4, 4, 2),
  (10, 'Stretch & Recover', 'Guided stretching and foam rolling to loosen up and recover.',                    3, 'Mat',                                         '100-150', '', 0, 3, 1, 0),
  (11, 'Step',              'Classic step aerobics with athletic combinations.',                               1, 'Water bottle, supportive sneakers',           '400-550', '', 4, 3, 2, 3),
  (12, 'Pilates Reformer',  'Semi-private reformer session, small group of up to six. Reservation required.',  3, 'Grip socks',                                  '250-350', '', 1, 4, 5, 0);

-- Two instructors per metro area. REGION is CLUB_ID / 100
-- (1 Los Angeles, 2 Chicago, 3 Houston, 4 Phoenix, 5 Toronto, 9 the Denver studio).
CREATE TABLE Instructor (
  INSTRUCTOR_ID INTEGER PRIMARY KEY,
  NAME          TEXT NOT NULL,
  REGION        INTEGER NOT NULL,
  SEQ           INTEGER NOT NULL,     -- 0 or 1, see the timetable below
  TITLE         TEXT DEFAULT '',
  BIO           TEXT DEFAULT ''
);
INSERT INTO Instructor VALUES
  (1, 'Maya R.',   1, 0, 'Group Fitness Lead',  'Cycling and HIIT coach; ten years on the bike.'),
  (2, 'Devon K.',  1, 1, 'Group Fitness Coach', 'Dance cardio and strength, always with a playlist.'),
  (3, 'Tasha W.',  2, 0, 'Group Fitness Lead',  'Yoga and Pilates teacher focused on form.'),
  (4, 'Luis M.',   2, 1, 'Group Fitness Coach', 'Boxing conditioning and circuits.'),
  (5, 'Grace O.',  3, 0, 'Group Fitness Coach', 'Aqua and low-impact specialist.'),
  (6, 'Brandon T.',3, 1, 'Group Fitness Coach', 'Strength and step; former college sprinter.'),
  (7, 'Nina P.',   4, 0, 'Group Fitness Lead',  'Barre and Pilates; certified reformer instructor.'),
  (8, 'Omar S.',   4, 1, 'Group Fitness Coach', 'HIIT and cycling.'),
  (9, 'Claire D.', 5, 0, 'Group Fitness Lead',  'Yoga flow and recovery.'),
  (10, 'Raj V.',   5, 1, 'Group Fitness Coach', 'Cycling, boxing and step.'),
  (11, 'Iris L.',  9, 0, 'Studio Lead',         'Cycling and reformer in the studio.'),
  (12, 'Theo B.',  9, 1, 'Studio Coach',        'Strength circuits and stretch.');

-- The weekly timetable. START_TIME / END_TIME are TimeIDs. RESERVE_TYPE_ID 0 = drop-in,
-- 1 = reservation required (the app's canReserve), 2 = reservation with a spot in the studio
-- (ROOM_TEMPLATE_ID names the layout the stub server sends). CAPACITY is the places per class;
-- the stub server refuses reservations beyond it. CLASS_TYPE_ID 1 = group class,
-- 2 = semi-private.
CREATE TABLE ClassSchedule (
  CLASS_SCHEDULES_ID INTEGER PRIMARY KEY,
  CLUB_ID            INTEGER NOT NULL,
  CLASSES_ID         INTEGER NOT NULL,
  DAY_ID             INTEGER NOT NULL,
  START_TIME         INTEGER NOT NULL,
  END_TIME           INTEGER NOT NULL,
  INSTRUCTOR         TEXT,
  INSTRUCTOR_ID      INTEGER NOT NULL DEFAULT 0,
  RESERVE_TYPE_ID    INTEGER NOT NULL DEFAULT 0,
  CLASS_TYPE_ID      INTEGER NOT NULL DEFAULT 1,
  CAPACITY           INTEGER NOT NULL DEFAULT 30,
  ROOM_TEMPLATE_ID   INTEGER NOT NULL DEFAULT 0
);
-- One timetable for every club; Aqua Fit (7) only where there is a pool (amenity 3),
-- Pilates Reformer (12) only where there is a reformer studio (amenity 16). Each class is taught
-- by one of the two instructors of the club's metro area, by (CLASSES_ID + CLUB_ID) % 2.
WITH t(CLASSES_ID, DAY_ID, START_TIME, END_TIME) AS (VALUES
  (3, 1,  900, 1000), (1, 1, 1015, 1100),                                          -- Sunday
  (1, 2,  600,  645), (5, 2,  900, 1000), (6, 2, 1200, 1245), (2,  2, 1800, 1900), -- Monday
  (3, 3,  630,  730), (7, 3, 1000, 1100), (8, 3, 1730, 1830), (9,  3, 1900, 1945), -- Tuesday
  (1, 4,  600,  645), (4, 4,  930, 1030), (6, 4, 1200, 1245), (11, 4, 1800, 1900), -- Wednesday
  (3, 5,  630,  730), (5, 5, 1000, 1100), (8, 5, 1730, 1830), (10, 5, 1930, 2015), -- Thursday
  (1, 6,  600,  645), (2, 6,  900, 1000), (6, 6, 1200, 1245), (12, 6, 1700, 1800), -- Friday
  (5, 7,  800,  900), (1, 7,  915, 1000), (3, 7, 1030, 1130), (12, 7, 1200, 1300), -- Saturday
  (7, 7, 1300, 1400))
INSERT INTO ClassSchedule (CLUB_ID, CLASSES_ID, DAY_ID, START_TIME, END_TIME, INSTRUCTOR, INSTRUCTOR_ID,
                           RESERVE_TYPE_ID, CLASS_TYPE_ID, CAPACITY, ROOM_TEMPLATE_ID)
SELECT c.CLUB_ID, t.CLASSES_ID, t.DAY_ID, t.START_TIME, t.END_TIME, i.NAME, i.INSTRUCTOR_ID,
       CASE t.CLASSES_ID WHEN 1 THEN 2 WHEN 12 THEN 2 WHEN 6 THEN 1 ELSE 0 END,
       CASE t.CLASSES_ID WHEN 12 THEN 2 ELSE 1 END,
       CASE t.CLASSES_ID WHEN 1 THEN 24 WHEN 12 THEN 6 WHEN 6 THEN 20 ELSE 30 END,
       CASE t.CLASSES_ID WHEN 1 THEN 1 WHEN 12 THEN 2 ELSE 0 END
FROM Club c
JOIN t
JOIN Instructor i ON i.REGION = c.CLUB_ID / 100 AND i.SEQ = (t.CLASSES_ID + c.CLUB_ID) % 2
WHERE (t.CLASSES_ID <> 7  OR c.CLUB_ID IN (SELECT CLUB_ID FROM ClubAmenity WHERE AmenityID = 3))
  AND (t.CLASSES_ID <> 12 OR c.CLUB_ID IN (SELECT CLUB_ID FROM ClubAmenity WHERE AmenityID = 16))
ORDER BY c.CLUB_ID, t.DAY_ID, t.START_TIME;
CREATE INDEX ClassSchedule_ClubDay ON ClassSchedule (CLUB_ID, DAY_ID);
CREATE INDEX ClassSchedule_Class ON ClassSchedule (CLASSES_ID);

-- Changes to one date of a class: a substitute class or instructor, or a cancellation.
-- CLASS_DATE is yyyy-MM-dd; the rows below are dated from the day the server builds club.db.
CREATE TABLE ClassScheduleChange (
  CLASS_SCHEDULES_ID       INTEGER NOT NULL,
  CLASS_DATE               TEXT NOT NULL,
  SUBSTITUTE_CLASSES_ID    INTEGER NOT NULL DEFAULT 0,
  SUBSTITUTE_INSTRUCTOR_ID INTEGER NOT NULL DEFAULT 0,
  SUBSTITUTE_INSTRUCTOR    TEXT NOT NULL DEFAULT '',
  IS_CANCELLED             INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (CLASS_SCHEDULES_ID, CLASS_DATE)
);
-- At club 101: the next Thursday's Body Sculpt is cancelled; on the next Monday the other
-- Los Angeles instructor stands in for HIIT Circuit's regular one.
INSERT INTO ClassScheduleChange (CLASS_SCHEDULES_ID, CLASS_DATE, IS_CANCELLED)
SELECT cs.CLASS_SCHEDULES_ID, date('now', 'localtime', 'weekday 4'), 1
FROM ClassSchedule cs WHERE cs.CLUB_ID = 101 AND cs.CLASSES_ID = 5 AND cs.DAY_ID = 5;
INSERT INTO ClassScheduleChange (CLASS_SCHEDULES_ID, CLASS_DATE, SUBSTITUTE_INSTRUCTOR_ID, SUBSTITUTE_INSTRUCTOR)
SELECT cs.CLASS_SCHEDULES_ID, date('now', 'localtime', 'weekday 1'), i.INSTRUCTOR_ID, i.NAME
FROM ClassSchedule cs JOIN Instructor i ON i.REGION = 1 AND i.INSTRUCTOR_ID <> cs.INSTRUCTOR_ID
WHERE cs.CLUB_ID = 101 AND cs.CLASSES_ID = 6 AND cs.DAY_ID = 2;

-- What a class's reserve button and status text show, by the status the stub server gives each
-- class (ClassSchedule.StatusID in its answers). TextColor is hex without '#'.
CREATE TABLE ClassStatus (
  StatusID              INTEGER PRIMARY KEY,
  ButtonText            TEXT NOT NULL DEFAULT '',
  TextColor             TEXT NOT NULL DEFAULT '',
  TextIndicator         TEXT NOT NULL DEFAULT '',
  MessageText           TEXT NOT NULL DEFAULT '',
  UserInteractionEnable INTEGER NOT NULL DEFAULT 1
);
INSERT INTO ClassStatus VALUES
  (1,  'Reserve',        '1976D2', 'Open',        '', 1),
  (2,  'Cancel',         '2E7D32', 'Reserved',    '', 1),
  (3,  'Join Waitlist',  'F57C00', 'Full',        'This class is full. Join the waitlist and we will notify you if a spot opens.', 1),
  (4,  '',               '',       'Drop-in',     'No reservation needed', 0),
  (5,  'Leave Waitlist', 'F57C00', 'Waitlisted',  'You are on the waitlist.', 1),
  (6,  'Join Waitlist',  'F57C00', 'Full',        '', 1),
  (7,  'Confirm Spot',   '2E7D32', 'Spot Open',   'A spot opened up for you. Confirm it to keep it.', 1),
  (8,  '',               'C62828', 'Cancelled',   'This class is cancelled.', 0),
  (9,  '',               '757575', 'Not Open',    'Reservations open closer to the class date.', 0),
  (10, '',               '757575', 'Closed',      '', 0),
  (11, '',               'C62828', 'Full',        'This class and its waitlist are full.', 0),
  (12, '',               '757575', '',            'Your membership does not include class reservations.', 0);

-- Key/value settings read with GetDynamic(Name) and GetDynamic(Name, clubId).
-- ClubID 0 = every club; a club-specific row overrides it.
CREATE TABLE Dynamic (
  Name   TEXT NOT NULL,
  Value  TEXT NOT NULL DEFAULT '',
  ClubID INTEGER NOT NULL DEFAULT 0,
  PRIMARY KEY (Name, ClubID)
);
INSERT INTO Dynamic (Name, Value) VALUES
  ('Migrate_ESP_LAF', 'N'),
  ('GoogleAnalyticsTrackingFlag_Android', '0'),
  ('Contactless_Distance_InMeter', '300'),
  ('ClubClosure_OldData_InMinute', '60'),
  ('Contactless_Msg_ClosedClub', '%clubname% is closed right now. Please check the club hours.'),
  ('Contactless_Msg_Distance', 'Contactless check-in is available once you are at the club.'),
  ('Contactless_Msg_Confirmation', 'You are checked in. Enjoy your workout!'),
  ('ClubReservationLandingPage', 'https://www.gymchain.example/reserve'),
  ('PrivacyChoice1', '<p>Garrorex uses anonymous usage statistics to improve the app. You can turn this off at any time.</p>'),
  ('QRLogin_Msg_Confirmation', 'This device is now registered for QR code check-in.'),
  ('BookingMessage', 'Please arrive 5 minutes early. Reservations are held until the class starts.'),
  ('ClassCancelFeeWarning', 'Cancelling less than 2 hours before class may result in a no-show fee.'),
  ('ClassCancelFeeWarningExcludedClassIDs', '10'),
  ('ClassCancelWindow', '120'),
  ('ClassScheduleNotes', 'Schedules are subject to change. Classes may be cancelled if fewer than 3 members attend.'),
  ('RefreshClassScheduleIntervalInSeconds', '60'),
  ('ReservationHistoryWindow', '-90'),
  ('SemiPrivatePilateIncludedClassIDs', '12'),
  ('SemiPrivatePilateCancelWindow', '720'),
  ('SemiPrivatePilateCancelMessage', 'Reformer sessions cancelled at least 12 hours ahead are refunded to your package.'),
  ('SemiPrivatePilateCancelFeeMessage', 'This reformer session starts within 12 hours; cancelling now uses a session from your package.'),
  ('Waitlist_Message', 'This class is full. Join the waitlist and we will notify you if a spot opens.'),
  ('Book_Page_Title_ForNoSchedule', 'No classes scheduled'),
  ('PTWeeklyLimitedBookingMessage', 'You have reached the weekly limit for personal training bookings.'),
  ('Pickleball_Waitlist_CancelMessage', 'You have been removed from the waitlist.'),
  ('Pickleball_Waitlist_EventFull', 'This event is full. Would you like to join the waitlist?'),
  ('Pickleball_Waitlist_EventFull_NoWaitlist', 'This event is full.'),
  ('Pickleball_Waitlist_WaitlistFull', 'The waitlist for this event is full.'),
  ('FitnessQuestionnaire_IntroStatement', 'Tell us about your goals so your trainer can plan your first sessions.'),
  ('WorkoutCalendarSearchTime', '30'),
  ('WorkoutLog_ActivityNameEdit_All_Flag', '0'),
  ('WorkoutLog_ActivityNameEdit_SpecificItems', '99'),
  ('AndroidGeofenceNotAvailableErrorMessage', 'Location services are not available on this device.'),
  ('Geofence_DefaultRadius_Entry', '150'),
  ('Geofence_DefaultRadius_Exit', '300'),
  ('Geofence_FrequencyToCheckforNewClubsToRegister', '1440'),
  ('Geofence_NotificationSentMax1Time_TimePeriod', '720');
INSERT INTO Dynamic (Name, Value, ClubID) VALUES
  ('BookingMessagePickleballClubSpecific', 'Pickleball courts are booked in 60-minute blocks.', 0),
  ('BookingMessagePickleballClubSpecific', 'West LA: paddles are available at the front desk.', 102),
  ('BookingMessagePickleballEventClubSpecific', 'Please check in at the front desk 10 minutes before the event.', 0);

-- Links read with GetMobileLinks(Category, Type), ordered by Sequence.
CREATE TABLE MobileAppLink (
  Category TEXT NOT NULL,
  Type     TEXT NOT NULL,
  Sequence INTEGER NOT NULL,
  Text     TEXT NOT NULL,
  URL      TEXT NOT NULL DEFAULT ''
);
INSERT INTO MobileAppLink VALUES
  ('EmployeeMembership', 'EmployeeMembership', 1, 'Employee membership portal', 'https://www.gymchain.example/employees?club={clubid}'),
  ('MemberService', 'NCFIT', 1, 'Garrorex Coached Training', 'https://www.gymchain.example/coached-training'),
  ('VIDEOTRAINING', 'VideoTraining_StudioZone', 1, '<b>Studio Zone videos</b>', ''),
  ('VIDEOTRAINING', 'VideoTraining_StudioZone', 2, 'Full-body warm-up (10 min)', 'https://www.gymchain.example/videos/warm-up'),
  ('VIDEOTRAINING', 'VideoTraining_StudioZone', 3, 'Core essentials (15 min)', 'https://www.gymchain.example/videos/core');

CREATE TABLE AchievementCategory (
  CategoryID   INTEGER PRIMARY KEY,
  CategoryName TEXT NOT NULL,
  Seq          INTEGER NOT NULL
);
INSERT INTO AchievementCategory VALUES (1, 'Check-ins', 1), (2, 'Group Classes', 2), (3, 'Workout Log', 3);

CREATE TABLE AchievementType (
  TypeID             INTEGER PRIMARY KEY,
  CategoryID         INTEGER NOT NULL,
  TypeName           TEXT NOT NULL,
  DisplayMessage     TEXT,
  TrophyDescription  TEXT,
  AchievementBadgeID INTEGER,
  DefaultBadgeID     INTEGER,
  Goal               INTEGER,
  Seq                INTEGER
);
INSERT INTO AchievementType VALUES
  (1, 1, 'First Visit',   'Welcome to Garrorex!',               'Checked in for the first time',  101, 100, 1,   1),
  (2, 1, '10 Visits',     'Ten visits and counting.',           'Checked in 10 times',            102, 100, 10,  2),
  (3, 1, '100 Visits',    'One hundred visits. Impressive!',    'Checked in 100 times',           103, 100, 100, 3),
  (4, 2, 'First Class',   'You took your first group class.',   'Attended a group class',         201, 200, 1,   1),
  (5, 2, '25 Classes',    'Twenty-five classes done.',          'Attended 25 group classes',      202, 200, 25,  2),
  (6, 3, 'First Workout', 'Your first logged workout.',         'Logged a workout',               301, 300, 1,   1),
  (7, 3, '7-Day Streak',  'Seven days in a row. Keep it going!','Logged workouts 7 days running', 302, 300, 7,   2);

-- Tables the app's ClubDBOpenHelper reads for the configurable home page, web links and images.
-- Home page 1 is seeded below; WebLink holds one link for web link tiles, Images stays empty.
CREATE TABLE WebLink (
  UrlID     INTEGER NOT NULL,
  URL       TEXT NOT NULL DEFAULT '',
  BrandID   INTEGER NOT NULL DEFAULT 0,
  VariantID INTEGER NOT NULL DEFAULT 0
);
INSERT INTO WebLink (UrlID, URL) VALUES (1, 'https://www.gymchain.example/holiday-hours');
CREATE TABLE Images (
  ImageID     INTEGER PRIMARY KEY,
  ImageTypeID INTEGER NOT NULL
);
CREATE TABLE HomePageSection (
  SectionID            INTEGER PRIMARY KEY,
  PageID               INTEGER NOT NULL,
  SectionName          TEXT,
  Type                 TEXT,
  LayoutName           TEXT,
  Columns              INTEGER,
  UserCanCustomize     INTEGER NOT NULL DEFAULT 0,
  BackgroundStartColor TEXT,
  BackgroundEndColor   TEXT,
  BrandID              INTEGER NOT NULL DEFAULT 0,
  VariantID            INTEGER NOT NULL DEFAULT 0,
  Enabled              INTEGER NOT NULL DEFAULT 1,
  Seq                  INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE HomePageParameter (
  ItemParmID        INTEGER PRIMARY KEY,
  ParamID           INTEGER,
  SectionID         INTEGER NOT NULL,
  ParentID          INTEGER,
  ControlName       TEXT,
  ControlType       TEXT,
  ControlVariant    INTEGER,
  Row               INTEGER,
  Col               INTEGER,
  Seq               INTEGER,
  Alternate         INTEGER,
  AllowedForService TEXT,
  Data              TEXT,
  ImageID           INTEGER,
  UrlID             INTEGER,
  TextLine1         TEXT,
  TextLine2         TEXT,
  Text1Color        TEXT,
  Text2Color        TEXT,
  IconColor         TEXT,
  BorderColor       TEXT,
  BackgroundColor   TEXT,
  BrandID           INTEGER NOT NULL DEFAULT 0,
  VariantID         INTEGER NOT NULL DEFAULT 0
);

-- Home page 1 (the config's HomePageId, SideMenuId and ProfilePageId): banners, a grid of tiles,
-- the live tiles and the bottom bar. ControlType picks a tile's widget (HomepageLib.getItem);
-- ControlName and ControlVariant pick a tile's alternative row (messages: 1 when there are some).
INSERT INTO HomePageSection (SectionID, PageID, SectionName, Type, LayoutName, Columns, UserCanCustomize, BackgroundStartColor, BackgroundEndColor, Seq) VALUES
  (1, 1, 'Banners',   'banner',   'single', 1, 0, NULL, NULL, 1),
  (2, 1, 'Tiles',     'homepage', 'grid',   3, 1, '#FFFFFF', '#EEEEEE', 2),
  (3, 1, 'LiveTiles', 'homepage', 'table',  1, 1, NULL, NULL, 3),
  (4, 1, 'BottomBar', 'navbar',   'h-list', 5, 1, NULL, NULL, 4);
INSERT INTO HomePageParameter (ItemParmID, SectionID, ControlName, ControlType, ControlVariant, Row, Col, Seq, AllowedForService, TextLine1, Text1Color, IconColor) VALUES
  (1,  2, 'membershipcard', 'membershipcard', 0, 1, 1, 1, '', 'Membership Card', '#212121', '#D32F2F'),
  (2,  2, 'findclub',       'findclub',       0, 1, 2, 2, '', 'Find Club',       '#212121', '#D32F2F'),
  (3,  2, 'findclass',      'findclass',      0, 1, 3, 3, '', 'Find Class',      '#212121', '#D32F2F'),
  (4,  2, 'reserve',        'reserve',        0, 2, 1, 4, '', 'Reserve',         '#212121', '#D32F2F'),
  (5,  2, 'guestpass',      'guestpass',      0, 2, 2, 5, '', 'Guest Pass',      '#212121', '#D32F2F'),
  (6,  2, 'messages',       'messages',       0, 2, 3, 6, '', 'Messages',        '#212121', '#D32F2F'),
  (7,  2, 'messages',       'messages',       1, 2, 3, 6, '', 'New Messages',    '#D32F2F', '#D32F2F'),
  (8,  2, 'myaccount',      'myaccount',      0, 3, 1, 7, '', 'My Account',      '#212121', '#D32F2F'),
  (9,  2, 'social',         'social',         0, 3, 2, 8, '', 'Social',          '#212121', '#D32F2F'),
  (10, 2, 'about',          'about',          0, 3, 3, 9, '', 'About',           '#212121', '#D32F2F'),
  (11, 4, 'home',           'home',           0, 1, 1, 1, '', 'Home',            '#757575', '#757575'),
  (12, 4, 'findclub',       'findclub',       0, 1, 2, 2, '', 'Find Club',       '#757575', '#757575'),
  (13, 4, 'findclass',      'findclass',      0, 1, 3, 3, '', 'Find Class',      '#757575', '#757575'),
  (14, 4, 'messages',       'messages',       0, 1, 4, 4, '', 'Messages',        '#757575', '#757575'),
  (15, 4, 'messages',       'messages',       1, 1, 4, 4, '', 'Messages',        '#D32F2F', '#D32F2F'),
  (16, 4, 'myaccount',      'myaccount',      0, 1, 5, 5, '', 'My Account',      '#757575', '#757575'),
  (17, 4, 'favorites',      'favorites',      0, 1, 6, 6, '', 'Favorites',       '#757575', '#757575');

-- Side menu, page 2 (the config's SideMenuId): one list the member may reorder.
INSERT INTO HomePageSection (SectionID, PageID, SectionName, Type, LayoutName, Columns, UserCanCustomize, BackgroundStartColor, BackgroundEndColor, Seq) VALUES
  (5, 2, 'SideMenu', 'drawer', 'list', 1, 1, NULL, NULL, 1);
INSERT INTO HomePageParameter (ItemParmID, SectionID, ControlName, ControlType, ControlVariant, Row, Col, Seq, AllowedForService, TextLine1, Text1Color, IconColor) VALUES
  (18, 5, 'home',           'home',           0, 1, 1, 1, '', 'Home',            '#212121', '#757575'),
  (19, 5, 'findclub',       'findclub',       0, 2, 1, 2, '', 'Find Club',       '#212121', '#757575'),
  (20, 5, 'findclass',      'findclass',      0, 3, 1, 3, '', 'Find Class',      '#212121', '#757575'),
  (21, 5, 'myaccount',      'myaccount',      0, 4, 1, 4, '', 'My Account',      '#212121', '#757575'),
  (22, 5, 'about',          'about',          0, 5, 1, 5, '', 'About',           '#212121', '#757575');

-- schedule.db for the Garrorex stub server, served zipped at /db/schedule.zip.
-- seed-date: 2026-12-01T00:00:00
--
-- The app's ScheduleDBOpenHelper counts ClassSchedule2. It holds dated class sessions:
-- club.db's weekly timetable laid out over the two weeks from the day the server builds
-- this file. The builder builds club.db first and replaces ${club.db} below with its path.

ATTACH DATABASE '${club.db}' AS club;

CREATE TABLE ClassSchedule2 (
  SCHEDULE_ID    INTEGER PRIMARY KEY,
  CLUB_ID        INTEGER NOT NULL,
  CLASSES_ID     INTEGER NOT NULL,
  CLASS_NAME     TEXT NOT NULL,
  CLASS_DATE     TEXT NOT NULL,       -- yyyy-MM-dd
  START_DATETIME TEXT NOT NULL,       -- yyyy-MM-ddTHH:mm:ss, club local time
  END_DATETIME   TEXT NOT NULL,
  DAY_ID         INTEGER NOT NULL,    -- 1 = Sunday ... 7 = Saturday
  INSTRUCTOR     TEXT,
  CAPACITY       INTEGER NOT NULL,
  IS_RESERVABLE  INTEGER NOT NULL DEFAULT 0,
  IS_CANCELED    INTEGER NOT NULL DEFAULT 0
);

-- Cycling and reformer sessions are reservable, with fewer spots.
WITH RECURSIVE d(n, day) AS (
  SELECT 0, date('now', 'localtime')
  UNION ALL SELECT n + 1, date(day, '+1 day') FROM d WHERE n < 13)
INSERT INTO ClassSchedule2 (CLUB_ID, CLASSES_ID, CLASS_NAME, CLASS_DATE, START_DATETIME, END_DATETIME,
                            DAY_ID, INSTRUCTOR, CAPACITY, IS_RESERVABLE)
SELECT cs.CLUB_ID, cs.CLASSES_ID, c.NAME, d.day,
       d.day || 'T' || substr(t1.Time, 12, 8),
       d.day || 'T' || substr(t2.Time, 12, 8),
       cs.DAY_ID, cs.INSTRUCTOR,
       CASE cs.CLASSES_ID WHEN 12 THEN 6 WHEN 1 THEN 24 ELSE 30 END,
       CASE WHEN cs.CLASSES_ID IN (1, 12) THEN 1 ELSE 0 END
FROM d
JOIN club.ClassSchedule cs ON cs.DAY_ID = CAST(strftime('%w', d.day) AS INTEGER) + 1
JOIN club.Class c ON c.CLASSES_ID = cs.CLASSES_ID
JOIN club.Time t1 ON t1.TimeID = cs.START_TIME
JOIN club.Time t2 ON t2.TimeID = cs.END_TIME
ORDER BY d.day, t1.Time, cs.CLUB_ID;
CREATE INDEX ClassSchedule2_ClubDate ON ClassSchedule2 (CLUB_ID, CLASS_DATE);

DETACH DATABASE club;

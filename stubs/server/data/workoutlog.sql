-- workoutlog.db for the Garrorex stub server, served zipped at /db/workoutlog.zip.
-- seed-date: 2026-12-01T00:00:00
--
-- Read by the app's WorkoutLogDBOpenHelper. validate() needs at least one Learn_Category
-- row. Activities (WL_*), the Learn pages (Learn_*), the side menu (Nav_Item) and the
-- questionnaires (WLQ_*): an activity's FormId names the WLQ_Form used to enter it.
-- StartNewPage, ShowCategoryHeader and HasUnitOfMeasure are the text 'True' / 'False'.

-- Activities ---------------------------------------------------------------------------

CREATE TABLE WL_ActivityType (
  TypeID   INTEGER PRIMARY KEY,
  TypeName TEXT NOT NULL
);
INSERT INTO WL_ActivityType VALUES (1, 'Cardio'), (2, 'Exercise');

CREATE TABLE WL_Activity (
  ActivityId  INTEGER PRIMARY KEY,
  Description TEXT NOT NULL,
  TypeId      INTEGER NOT NULL,       -- 1 cardio, 2 exercise
  FormId      INTEGER NOT NULL        -- WLQ_Form: 10 cardio entry, 11 strength entry, 13 timed hold
);
INSERT INTO WL_Activity VALUES
  (1,  'Treadmill',         1, 10), (2,  'Elliptical',      1, 10), (3,  'Stationary Bike', 1, 10),
  (4,  'Rowing Machine',    1, 10), (5,  'Stair Climber',   1, 10), (6,  'Outdoor Run',     1, 10),
  (7,  'Swimming',          1, 10),
  (20, 'Bench Press',       2, 11), (21, 'Incline Dumbbell Press', 2, 11), (22, 'Lat Pulldown', 2, 11),
  (23, 'Seated Row',        2, 11), (24, 'Shoulder Press',  2, 11), (25, 'Biceps Curl',     2, 11),
  (26, 'Triceps Pushdown',  2, 11), (27, 'Back Squat',      2, 11), (28, 'Leg Press',       2, 11),
  (29, 'Walking Lunge',     2, 11), (30, 'Deadlift',        2, 11), (31, 'Plank',           2, 13),
  (32, 'Hanging Leg Raise', 2, 11), (99, 'Custom Exercise', 2, 11);

CREATE TABLE WL_BodyArea (
  BodyAreaID  INTEGER PRIMARY KEY,
  Description TEXT NOT NULL
);
INSERT INTO WL_BodyArea VALUES (1, 'Chest'), (2, 'Back'), (3, 'Shoulders'), (4, 'Arms'), (5, 'Legs'), (6, 'Core');

CREATE TABLE WL_ActivityBodyArea (
  ActivityId INTEGER NOT NULL,
  BodyAreaID INTEGER NOT NULL
);
INSERT INTO WL_ActivityBodyArea VALUES
  (20, 1), (20, 4), (21, 1), (21, 3), (22, 2), (22, 4), (23, 2), (24, 3), (25, 4), (26, 4),
  (27, 5), (28, 5), (29, 5), (30, 2), (30, 5), (31, 6), (32, 6);

-- Learn pages ---------------------------------------------------------------------------
-- Top level: ParentCategoryID 0. The app colours parents 18 and 19.

CREATE TABLE Learn_Category (
  CategoryID       INTEGER PRIMARY KEY,
  ParentCategoryID INTEGER NOT NULL DEFAULT 0,
  CategoryName     TEXT NOT NULL,
  Description      TEXT,
  IsSectionHeader  INTEGER NOT NULL DEFAULT 0,
  StartNewPage     INTEGER NOT NULL DEFAULT 0,
  Icon             TEXT,
  Image            TEXT,
  Seq              INTEGER NOT NULL
);
INSERT INTO Learn_Category VALUES
  (18, 0,  'Training Basics',     'Getting more out of every workout', 1, 0, 'ic_learn_training',  '', 1),
  (19, 0,  'Nutrition',           'Fuel for training and recovery',    1, 0, 'ic_learn_nutrition', '', 2),
  (20, 18, 'Warming Up',          'Why and how to warm up',            0, 1, 'ic_learn_warmup',    '', 1),
  (21, 18, 'Sets and Reps',       'Choosing sets, reps and rest',      0, 1, 'ic_learn_sets',      '', 2),
  (22, 18, 'Cardio Zones',        'Training by heart rate',            0, 1, 'ic_learn_cardio',    '', 3),
  (23, 19, 'Hydration',           'How much to drink and when',        0, 1, 'ic_learn_water',     '', 1),
  (24, 19, 'Protein',             'Protein for muscle repair',         0, 1, 'ic_learn_protein',   '', 2);

CREATE TABLE Learn_Content (
  ContentID INTEGER PRIMARY KEY,
  IconName  TEXT,
  Title     TEXT NOT NULL,
  Text      TEXT NOT NULL
);
INSERT INTO Learn_Content VALUES
  (1, 'ic_learn_warmup',    'Five to ten minutes',      'Start with 5-10 minutes of easy cardio, then a few light sets of your first exercise.'),
  (2, 'ic_learn_warmup',    'Dynamic, not static',      'Leg swings, arm circles and walking lunges prepare joints better than long static stretches.'),
  (3, 'ic_learn_sets',      'Strength',                 '3-5 sets of 3-6 reps with 2-3 minutes of rest.'),
  (4, 'ic_learn_sets',      'Muscle size',              '3-4 sets of 8-12 reps with 60-90 seconds of rest.'),
  (5, 'ic_learn_cardio',    'Finding your zones',       'A rough maximum heart rate is 220 minus your age; most easy cardio sits at 60-70% of it.'),
  (6, 'ic_learn_water',     'Before, during, after',    'Drink water through the day and sip during workouts; weigh in before and after long sessions.'),
  (7, 'ic_learn_protein',   'Spread it out',            'Aim for a portion of protein at each meal rather than one large serving.');

CREATE TABLE Learn_CategoryContent (
  CategoryID INTEGER NOT NULL,
  ContentID  INTEGER NOT NULL,
  Seq        INTEGER NOT NULL
);
INSERT INTO Learn_CategoryContent VALUES (20, 1, 1), (20, 2, 2), (21, 3, 1), (21, 4, 2), (22, 5, 1), (23, 6, 1), (24, 7, 1);

-- Menu items: Platform 2 = Android, 10 = all; shown when StartVariant <= variant <= EndVariant.

CREATE TABLE Nav_Item (
  NavItemId    INTEGER PRIMARY KEY,
  NavGroupId   INTEGER NOT NULL,
  Platform     INTEGER NOT NULL,
  StartVariant INTEGER NOT NULL,
  EndVariant   INTEGER NOT NULL,
  Seq          INTEGER NOT NULL,
  Text         TEXT NOT NULL,
  Action       TEXT NOT NULL,
  IconName     TEXT NOT NULL
);
INSERT INTO Nav_Item VALUES
  (1, 1, 10, 0, 9999, 1, 'Workouts', 'Workouts', 'ic_nav_workouts'),
  (2, 1, 10, 0, 9999, 2, 'Calendar', 'Calendar', 'ic_nav_calendar'),
  (3, 1, 2,  0, 9999, 3, 'Learn',    'Learn',    'ic_nav_learn'),
  (4, 1, 10, 0, 9999, 4, 'Profile',  'Profile',  'ic_nav_profile');

-- Questionnaires -------------------------------------------------------------------------
-- AndroidResponseFormatTypeId picks the input widget; ResponseDataTypeId how the answer is stored.
-- A form's sections are its top-level categories; a questionnaire's (forms 2 and 4) questions
-- sit in their child categories, an evaluation's (form 3) in the section itself. Form 12 is the
-- basic profile that an evaluation asks first; its last question is the "do not ask again" flag.

CREATE TABLE WLQ_ResponseDataType (
  ResponseDataTypeId          INTEGER PRIMARY KEY,
  ResponseDataTypeDescription TEXT NOT NULL
);
INSERT INTO WLQ_ResponseDataType VALUES (1, 'Text'), (2, 'Date'), (3, 'Integer'), (4, 'Decimal');

CREATE TABLE WLQ_ResponseFormatType (
  ResponseFormatTypeId          INTEGER PRIMARY KEY,
  ResponseFormatTypeDescription TEXT NOT NULL,
  DataTypeId                    INTEGER NOT NULL
);
INSERT INTO WLQ_ResponseFormatType VALUES
  (1, 'Radio Button', 1), (2, 'Check Box', 1), (3, 'Text', 1), (5, 'Integer', 3), (6, 'Slider', 3),
  (7, 'Alpha Picker', 1), (8, 'Decimal', 4), (9, 'Date', 2), (10, 'Time', 1), (12, 'Multi-select', 1),
  (13, 'Duration', 1);

CREATE TABLE WLQ_ResponseSet (
  ResponseSetId               INTEGER PRIMARY KEY,
  ResponseSetDescription      TEXT NOT NULL,
  AndroidResponseFormatTypeId INTEGER NOT NULL,
  MaxThatCanBeSelected        INTEGER NOT NULL DEFAULT 1,
  DefaultValue                TEXT NOT NULL DEFAULT '',
  AndroidOptions              TEXT NOT NULL DEFAULT '',   -- '|'-separated choices, or 'min|max' for a slider
  HasUnitOfMeasure            TEXT NOT NULL DEFAULT 'False',
  UnitOfMeasure               TEXT NOT NULL DEFAULT '',   -- '|'-separated units
  DefaultUnitOfMeasure        TEXT NOT NULL DEFAULT ''
);
INSERT INTO WLQ_ResponseSet VALUES
  (1,  'Duration',         13, 1, '00:30:00', '',                                                   'False', '',       ''),
  (2,  'Distance',          8, 1, '',         '',                                                   'True',  'mi|km',  'mi'),
  (3,  'Calories',          5, 1, '',         '',                                                   'False', '',       ''),
  (4,  'Reps',              5, 1, '10',       '',                                                   'False', '',       ''),
  (5,  'Weight lifted',     8, 1, '',         '',                                                   'True',  'lb|kg',  'lb'),
  (6,  'Height',            5, 1, '',         '',                                                   'True',  'in|cm',  'in'),
  (7,  'Body weight',       8, 1, '',         '',                                                   'True',  'lb|kg',  'lb'),
  (8,  'Date',              9, 1, '',         '',                                                   'False', '',       ''),
  (9,  'Gender',            1, 1, '',         'Female|Male|Prefer not to say',                      'False', '',       ''),
  (10, 'Goals',            12, 3, '',         'Lose weight|Build strength|Improve endurance|Reduce stress|Train for an event', 'False', '', ''),
  (11, 'Days per week',     6, 1, '3',        '0|7',                                                'False', '',       ''),
  (12, 'Yes / No',          1, 1, '',         'Yes|No',                                             'False', '',       ''),
  (13, 'Free text',         3, 1, '',         '',                                                   'False', '',       ''),
  (14, 'Flag',              2, 1, '',         '',                                                   'False', '',       '');

CREATE TABLE WLQ_Question (
  QuestionId    INTEGER PRIMARY KEY,
  QuestionText  TEXT NOT NULL,
  ResponseSetId INTEGER NOT NULL
);
INSERT INTO WLQ_Question VALUES
  (1,  'Duration',                                   1),
  (2,  'Distance',                                   2),
  (3,  'Calories burned',                            3),
  (4,  'Reps',                                       4),
  (5,  'Weight',                                     5),
  (6,  'Height',                                     6),
  (7,  'Current weight',                             7),
  (8,  'Date of birth',                              8),
  (9,  'Gender',                                     9),
  (10, 'What are your fitness goals?',               10),
  (11, 'How many days a week do you want to train?', 11),
  (12, 'Do you have any injuries or health conditions we should know about?', 12),
  (13, 'Please describe them',                       13),
  (14, 'Time held',                                  1),
  (15, 'Do not ask me again',                        14);

CREATE TABLE WLQ_FormType (
  FormTypeId          INTEGER PRIMARY KEY,
  FormTypeDescription TEXT NOT NULL,
  SEQ                 INTEGER NOT NULL
);
INSERT INTO WLQ_FormType VALUES (1, 'Workout Entry', 3), (2, 'Basic Profile', 4), (5, 'Trainer Assessment', 2), (6, 'Questionnaire', 1);

CREATE TABLE WLQ_Form (
  FormId          INTEGER PRIMARY KEY,
  FormTypeId      INTEGER NOT NULL,
  FormDescription TEXT NOT NULL,
  SEQ             INTEGER NOT NULL
);
INSERT INTO WLQ_Form VALUES
  (1,  6, 'Basic Information', 1),
  (2,  6, 'Fitness Goals',     2),
  (3,  6, 'Health History',    3),
  (4,  5, 'Trainer Assessment',1),
  (10, 1, 'Cardio',            1),
  (11, 1, 'Strength',          2),
  (12, 2, 'Basic Profile',     1),
  (13, 1, 'Timed Hold',        3);

CREATE TABLE WLQ_Category (
  CategoryId          INTEGER PRIMARY KEY,
  FormId              INTEGER NOT NULL,
  ParentCategoryId    INTEGER NOT NULL DEFAULT 0,
  CategoryDescription TEXT NOT NULL,
  CategorySeq         INTEGER NOT NULL,
  StartNewPage        TEXT NOT NULL DEFAULT 'False',
  ShowCategoryHeader  TEXT NOT NULL DEFAULT 'True'
);
INSERT INTO WLQ_Category VALUES
  (1,  1,  0, 'About You',          1, 'True',  'True'),
  (2,  2,  0, 'Goals',              1, 'True',  'True'),
  (3,  3,  0, 'Health',             1, 'True',  'True'),
  (4,  4,  0, 'Assessment',         1, 'True',  'True'),
  (5,  4,  4, 'Body Measurements',  2, 'False', 'True'),
  (7,  2,  2, 'Your Goals',         2, 'False', 'True'),
  (10, 10, 0, 'Cardio',             1, 'False', 'False'),
  (11, 11, 0, 'Set',                1, 'False', 'False'),
  (12, 13, 0, 'Hold',               1, 'False', 'False'),
  (13, 12, 0, 'Basic Profile',      1, 'False', 'True');

CREATE TABLE WLQ_CategoryQuestion (
  CategoryId          INTEGER NOT NULL,
  QuestionId          INTEGER NOT NULL,
  CategoryQuestionSeq INTEGER NOT NULL,
  Required            INTEGER NOT NULL DEFAULT 0
);
INSERT INTO WLQ_CategoryQuestion VALUES
  (1, 8, 1, 1), (1, 9, 2, 0), (1, 6, 3, 0), (1, 7, 4, 0),
  (7, 10, 1, 1), (7, 11, 2, 1),
  (3, 12, 1, 1), (3, 13, 2, 0),
  (5, 10, 0, 0), (5, 6, 1, 0), (5, 7, 2, 0),
  (10, 1, 1, 1), (10, 2, 2, 0), (10, 3, 3, 0),
  (11, 4, 1, 1), (11, 5, 2, 0),
  (12, 14, 1, 1),
  (13, 8, 1, 0), (13, 9, 2, 0), (13, 6, 3, 0), (13, 7, 4, 0), (13, 15, 5, 0);

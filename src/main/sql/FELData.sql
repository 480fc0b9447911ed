-- FELData.sql: readable source of assets/databases/FELData.db, the database that
-- unnamed.MediaDatabase opens through DatabaseHelper(context, "FELData.db", 37) and copies
-- from the assets (copyDatabaseFromAssets) when it is missing or unreadable.
--
-- How the app reads it:
--  * Languages + LangTrans: MediaDatabase.getLanguages() lists the languages with
--    LanguageSupport > 0 (by column index 0..8, LanguageName as a UTF-8 blob) and, for each,
--    LangTrans rows LangIDFrom = its id: LangTitle is that language's name written in language
--    LangIDTo (LanguageDialog shows it as the native name); a language without LangTrans rows
--    shows no native names. LanguageCode 'fi' is the language taught (MediaDatabase.languageCode).
--  * Media: one row per node of the tree. ParentID 0 = category, ParentID = a category's id =
--    sub-category, ParentID = a sub-category's id = word. LevelDifficulty 1 beginner,
--    2 intermediate, 3 advanced; the queries filter on it (IN (1,2,3), <= level, = level).
--  * Words: the text of each Media row per language (one row per MediaID and LanguageID).
--    Queries join the 'fi' row (WordsT) with the user's language row (WordsN); Word is read as a
--    UTF-8 blob; Phoneme is read from the 'fi' row only.
--  * Games: game names per language code, joined 'fi' against the user's code
--    (getWordsForLevel(-2) -> getGames). GameType is the GameData.GameType ordinal.
--  * Notifications: the words that word notifications may show (WordNotificationTask).
-- MediaDatabase.bytesToString drops one trailing NUL; an empty value reads as "".
-- Build: sqlite3 FELData.db < FELData.sql

-- SQLiteOpenHelper compares this with the version 37 that MediaDatabase passes, so a copied
-- file opens without onCreate/onUpgrade.
PRAGMA user_version = 37;

BEGIN TRANSACTION;

-- Locale table that Android's SQLiteDatabase reads (and otherwise creates) on open.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Languages: the user's languages and the one taught. LanguageName is the name in the language
-- itself; LanguageCodeAndroid the Android locale code; LanguageCodeSpeech the TTS/recognizer
-- locale; MinSearchChars the characters typed before search filters; IsRTL and
-- VoiceRecognition are 0/1 flags.
CREATE TABLE Languages (
    LanguageID INTEGER PRIMARY KEY,
    LanguageCode TEXT NOT NULL UNIQUE,
    LanguageName TEXT NOT NULL,
    LanguageSupport INTEGER NOT NULL,
    MinSearchChars INTEGER NOT NULL,
    IsRTL INTEGER NOT NULL,
    LanguageCodeAndroid TEXT NOT NULL,
    LanguageCodeSpeech TEXT NOT NULL,
    VoiceRecognition INTEGER NOT NULL
);
INSERT INTO Languages VALUES (1, 'en', 'English', 1, 2, 0, 'en', 'en-US', 1);
INSERT INTO Languages VALUES (2, 'de', 'Deutsch', 1, 2, 0, 'de', 'de-DE', 1);
INSERT INTO Languages VALUES (3, 'fi', 'Suomi', 1, 2, 0, 'fi', 'fi-FI', 1);

-- LangTrans: LangTitle is the name of language LangIDFrom written in language LangIDTo.
CREATE TABLE LangTrans (
    LangIDFrom INTEGER NOT NULL REFERENCES Languages (LanguageID),
    LangIDTo INTEGER NOT NULL REFERENCES Languages (LanguageID),
    LangTitle TEXT NOT NULL,
    PRIMARY KEY (LangIDFrom, LangIDTo)
);
INSERT INTO LangTrans VALUES (1, 1, 'English');
INSERT INTO LangTrans VALUES (1, 2, 'Englisch');
INSERT INTO LangTrans VALUES (1, 3, 'englanti');
INSERT INTO LangTrans VALUES (2, 1, 'German');
INSERT INTO LangTrans VALUES (2, 2, 'Deutsch');
INSERT INTO LangTrans VALUES (2, 3, 'saksa');
INSERT INTO LangTrans VALUES (3, 1, 'Finnish');
INSERT INTO LangTrans VALUES (3, 2, 'Finnisch');
INSERT INTO LangTrans VALUES (3, 3, 'suomi');

-- Media: the category tree. The MediaID is also the id of the node's image (and, for words,
-- sound) in the media packs. Ids stay far below the app's own ids (16901 and up).
CREATE TABLE Media (
    MediaID INTEGER PRIMARY KEY,
    ParentID INTEGER NOT NULL,
    LevelDifficulty INTEGER NOT NULL
);
CREATE INDEX Media_ParentID ON Media (ParentID);
-- categories: the ids under which AchievementManager registers its category achievements
-- (147, 72, 39); a round's score looks its category up there. Each sub-category has at least
-- four beginner words, one for each page of a game round.
INSERT INTO Media VALUES (147, 0, 1);
INSERT INTO Media VALUES (72, 0, 1);
INSERT INTO Media VALUES (39, 0, 1);
-- sub-categories
INSERT INTO Media VALUES (201, 147, 1);
INSERT INTO Media VALUES (202, 147, 1);
INSERT INTO Media VALUES (203, 72, 1);
INSERT INTO Media VALUES (204, 72, 1);
INSERT INTO Media VALUES (205, 39, 1);
INSERT INTO Media VALUES (206, 39, 1);
-- words
INSERT INTO Media VALUES (1001, 201, 1);
INSERT INTO Media VALUES (1002, 201, 1);
INSERT INTO Media VALUES (1003, 201, 1);
INSERT INTO Media VALUES (1004, 201, 2);
INSERT INTO Media VALUES (1005, 202, 1);
INSERT INTO Media VALUES (1006, 202, 1);
INSERT INTO Media VALUES (1007, 202, 2);
INSERT INTO Media VALUES (1008, 202, 3);
INSERT INTO Media VALUES (1009, 203, 1);
INSERT INTO Media VALUES (1010, 203, 1);
INSERT INTO Media VALUES (1011, 203, 1);
INSERT INTO Media VALUES (1012, 203, 2);
INSERT INTO Media VALUES (1013, 204, 1);
INSERT INTO Media VALUES (1014, 204, 1);
INSERT INTO Media VALUES (1015, 204, 1);
INSERT INTO Media VALUES (1016, 204, 2);
INSERT INTO Media VALUES (1017, 205, 1);
INSERT INTO Media VALUES (1018, 205, 1);
INSERT INTO Media VALUES (1019, 205, 2);
INSERT INTO Media VALUES (1020, 205, 3);
INSERT INTO Media VALUES (1021, 206, 1);
INSERT INTO Media VALUES (1022, 206, 2);
INSERT INTO Media VALUES (1023, 206, 2);
INSERT INTO Media VALUES (1024, 206, 3);
INSERT INTO Media VALUES (1025, 201, 1);
INSERT INTO Media VALUES (1026, 202, 1);
INSERT INTO Media VALUES (1027, 202, 1);
INSERT INTO Media VALUES (1028, 203, 1);
INSERT INTO Media VALUES (1029, 204, 1);
INSERT INTO Media VALUES (1030, 205, 1);
INSERT INTO Media VALUES (1031, 205, 1);
INSERT INTO Media VALUES (1032, 206, 1);
INSERT INTO Media VALUES (1033, 206, 1);
INSERT INTO Media VALUES (1034, 206, 1);

-- Words: the text of each Media row in each language. Phoneme is filled on the Finnish rows:
-- the word's phonemes in IPA, one phoneme per token, tokens separated by one space, a long
-- sound written with the length mark (e.g. 'k i sː ɑ' for kissa).
CREATE TABLE Words (
    MediaID INTEGER NOT NULL REFERENCES Media (MediaID),
    LanguageID INTEGER NOT NULL REFERENCES Languages (LanguageID),
    Word TEXT NOT NULL,
    Phoneme TEXT,
    PRIMARY KEY (MediaID, LanguageID)
);
-- categories and sub-categories
INSERT INTO Words VALUES (147, 3, 'Eläimet', 'e l æ i m e t');
INSERT INTO Words VALUES (147, 1, 'Animals', NULL);
INSERT INTO Words VALUES (147, 2, 'Tiere', NULL);
INSERT INTO Words VALUES (72, 3, 'Ruoka', 'r u o k ɑ');
INSERT INTO Words VALUES (72, 1, 'Food', NULL);
INSERT INTO Words VALUES (72, 2, 'Essen', NULL);
INSERT INTO Words VALUES (39, 3, 'Koti', 'k o t i');
INSERT INTO Words VALUES (39, 1, 'Home', NULL);
INSERT INTO Words VALUES (39, 2, 'Zuhause', NULL);
INSERT INTO Words VALUES (201, 3, 'Lemmikit', 'l e mː i k i t');
INSERT INTO Words VALUES (201, 1, 'Pets', NULL);
INSERT INTO Words VALUES (201, 2, 'Haustiere', NULL);
INSERT INTO Words VALUES (202, 3, 'Metsäeläimet', 'm e t s æ e l æ i m e t');
INSERT INTO Words VALUES (202, 1, 'Forest animals', NULL);
INSERT INTO Words VALUES (202, 2, 'Waldtiere', NULL);
INSERT INTO Words VALUES (203, 3, 'Hedelmät', 'h e d e l m æ t');
INSERT INTO Words VALUES (203, 1, 'Fruit', NULL);
INSERT INTO Words VALUES (203, 2, 'Obst', NULL);
INSERT INTO Words VALUES (204, 3, 'Juomat', 'j u o m ɑ t');
INSERT INTO Words VALUES (204, 1, 'Drinks', NULL);
INSERT INTO Words VALUES (204, 2, 'Getränke', NULL);
INSERT INTO Words VALUES (205, 3, 'Huonekalut', 'h u o n e k ɑ l u t');
INSERT INTO Words VALUES (205, 1, 'Furniture', NULL);
INSERT INTO Words VALUES (205, 2, 'Möbel', NULL);
INSERT INTO Words VALUES (206, 3, 'Keittiö', 'k e i tː i ø');
INSERT INTO Words VALUES (206, 1, 'Kitchen', NULL);
INSERT INTO Words VALUES (206, 2, 'Küche', NULL);
-- words
INSERT INTO Words VALUES (1001, 3, 'kissa', 'k i sː ɑ');
INSERT INTO Words VALUES (1001, 1, 'cat', NULL);
INSERT INTO Words VALUES (1001, 2, 'Katze', NULL);
INSERT INTO Words VALUES (1002, 3, 'koira', 'k o i r ɑ');
INSERT INTO Words VALUES (1002, 1, 'dog', NULL);
INSERT INTO Words VALUES (1002, 2, 'Hund', NULL);
INSERT INTO Words VALUES (1003, 3, 'kala', 'k ɑ l ɑ');
INSERT INTO Words VALUES (1003, 1, 'fish', NULL);
INSERT INTO Words VALUES (1003, 2, 'Fisch', NULL);
INSERT INTO Words VALUES (1004, 3, 'kani', 'k ɑ n i');
INSERT INTO Words VALUES (1004, 1, 'rabbit', NULL);
INSERT INTO Words VALUES (1004, 2, 'Kaninchen', NULL);
INSERT INTO Words VALUES (1005, 3, 'karhu', 'k ɑ r h u');
INSERT INTO Words VALUES (1005, 1, 'bear', NULL);
INSERT INTO Words VALUES (1005, 2, 'Bär', NULL);
INSERT INTO Words VALUES (1006, 3, 'kettu', 'k e tː u');
INSERT INTO Words VALUES (1006, 1, 'fox', NULL);
INSERT INTO Words VALUES (1006, 2, 'Fuchs', NULL);
INSERT INTO Words VALUES (1007, 3, 'susi', 's u s i');
INSERT INTO Words VALUES (1007, 1, 'wolf', NULL);
INSERT INTO Words VALUES (1007, 2, 'Wolf', NULL);
INSERT INTO Words VALUES (1008, 3, 'hirvi', 'h i r ʋ i');
INSERT INTO Words VALUES (1008, 1, 'moose', NULL);
INSERT INTO Words VALUES (1008, 2, 'Elch', NULL);
INSERT INTO Words VALUES (1009, 3, 'omena', 'o m e n ɑ');
INSERT INTO Words VALUES (1009, 1, 'apple', NULL);
INSERT INTO Words VALUES (1009, 2, 'Apfel', NULL);
INSERT INTO Words VALUES (1010, 3, 'banaani', 'b ɑ n ɑː n i');
INSERT INTO Words VALUES (1010, 1, 'banana', NULL);
INSERT INTO Words VALUES (1010, 2, 'Banane', NULL);
INSERT INTO Words VALUES (1011, 3, 'appelsiini', 'ɑ pː e l s iː n i');
INSERT INTO Words VALUES (1011, 1, 'orange', NULL);
INSERT INTO Words VALUES (1011, 2, 'Orange', NULL);
INSERT INTO Words VALUES (1012, 3, 'päärynä', 'p æː r y n æ');
INSERT INTO Words VALUES (1012, 1, 'pear', NULL);
INSERT INTO Words VALUES (1012, 2, 'Birne', NULL);
INSERT INTO Words VALUES (1013, 3, 'vesi', 'ʋ e s i');
INSERT INTO Words VALUES (1013, 1, 'water', NULL);
INSERT INTO Words VALUES (1013, 2, 'Wasser', NULL);
INSERT INTO Words VALUES (1014, 3, 'maito', 'm ɑ i t o');
INSERT INTO Words VALUES (1014, 1, 'milk', NULL);
INSERT INTO Words VALUES (1014, 2, 'Milch', NULL);
INSERT INTO Words VALUES (1015, 3, 'tee', 't eː');
INSERT INTO Words VALUES (1015, 1, 'tea', NULL);
INSERT INTO Words VALUES (1015, 2, 'Tee', NULL);
INSERT INTO Words VALUES (1016, 3, 'kahvi', 'k ɑ h ʋ i');
INSERT INTO Words VALUES (1016, 1, 'coffee', NULL);
INSERT INTO Words VALUES (1016, 2, 'Kaffee', NULL);
INSERT INTO Words VALUES (1017, 3, 'tuoli', 't u o l i');
INSERT INTO Words VALUES (1017, 1, 'chair', NULL);
INSERT INTO Words VALUES (1017, 2, 'Stuhl', NULL);
INSERT INTO Words VALUES (1018, 3, 'pöytä', 'p ø y t æ');
INSERT INTO Words VALUES (1018, 1, 'table', NULL);
INSERT INTO Words VALUES (1018, 2, 'Tisch', NULL);
INSERT INTO Words VALUES (1019, 3, 'sänky', 's æ ŋ k y');
INSERT INTO Words VALUES (1019, 1, 'bed', NULL);
INSERT INTO Words VALUES (1019, 2, 'Bett', NULL);
INSERT INTO Words VALUES (1020, 3, 'sohva', 's o h ʋ ɑ');
INSERT INTO Words VALUES (1020, 1, 'sofa', NULL);
INSERT INTO Words VALUES (1020, 2, 'Sofa', NULL);
INSERT INTO Words VALUES (1021, 3, 'lusikka', 'l u s i kː ɑ');
INSERT INTO Words VALUES (1021, 1, 'spoon', NULL);
INSERT INTO Words VALUES (1021, 2, 'Löffel', NULL);
INSERT INTO Words VALUES (1022, 3, 'haarukka', 'h ɑː r u kː ɑ');
INSERT INTO Words VALUES (1022, 1, 'fork', NULL);
INSERT INTO Words VALUES (1022, 2, 'Gabel', NULL);
INSERT INTO Words VALUES (1023, 3, 'veitsi', 'ʋ e i t s i');
INSERT INTO Words VALUES (1023, 1, 'knife', NULL);
INSERT INTO Words VALUES (1023, 2, 'Messer', NULL);
INSERT INTO Words VALUES (1024, 3, 'lautanen', 'l ɑ u t ɑ n e n');
INSERT INTO Words VALUES (1024, 1, 'plate', NULL);
INSERT INTO Words VALUES (1024, 2, 'Teller', NULL);
INSERT INTO Words VALUES (1025, 3, 'hamsteri', 'h ɑ m s t e r i');
INSERT INTO Words VALUES (1025, 1, 'hamster', NULL);
INSERT INTO Words VALUES (1025, 2, 'Hamster', NULL);
INSERT INTO Words VALUES (1026, 3, 'orava', 'o r ɑ ʋ ɑ');
INSERT INTO Words VALUES (1026, 1, 'squirrel', NULL);
INSERT INTO Words VALUES (1026, 2, 'Eichhörnchen', NULL);
INSERT INTO Words VALUES (1027, 3, 'jänis', 'j æ n i s');
INSERT INTO Words VALUES (1027, 1, 'hare', NULL);
INSERT INTO Words VALUES (1027, 2, 'Hase', NULL);
INSERT INTO Words VALUES (1028, 3, 'mansikka', 'm ɑ n s i kː ɑ');
INSERT INTO Words VALUES (1028, 1, 'strawberry', NULL);
INSERT INTO Words VALUES (1028, 2, 'Erdbeere', NULL);
INSERT INTO Words VALUES (1029, 3, 'mehu', 'm e h u');
INSERT INTO Words VALUES (1029, 1, 'juice', NULL);
INSERT INTO Words VALUES (1029, 2, 'Saft', NULL);
INSERT INTO Words VALUES (1030, 3, 'kaappi', 'k ɑː pː i');
INSERT INTO Words VALUES (1030, 1, 'cupboard', NULL);
INSERT INTO Words VALUES (1030, 2, 'Schrank', NULL);
INSERT INTO Words VALUES (1031, 3, 'hylly', 'h y lː y');
INSERT INTO Words VALUES (1031, 1, 'shelf', NULL);
INSERT INTO Words VALUES (1031, 2, 'Regal', NULL);
INSERT INTO Words VALUES (1032, 3, 'kuppi', 'k u pː i');
INSERT INTO Words VALUES (1032, 1, 'cup', NULL);
INSERT INTO Words VALUES (1032, 2, 'Tasse', NULL);
INSERT INTO Words VALUES (1033, 3, 'kattila', 'k ɑ tː i l ɑ');
INSERT INTO Words VALUES (1033, 1, 'pot', NULL);
INSERT INTO Words VALUES (1033, 2, 'Topf', NULL);
INSERT INTO Words VALUES (1034, 3, 'lasi', 'l ɑ s i');
INSERT INTO Words VALUES (1034, 1, 'glass', NULL);
INSERT INTO Words VALUES (1034, 2, 'Glas', NULL);

-- Games: the name of each game per language code. GameType is the GameData.GameType ordinal
-- of the six games the program has (5, match words, has no page in it).
CREATE TABLE Games (
    GameType INTEGER NOT NULL,
    LangCode TEXT NOT NULL,
    GameName TEXT NOT NULL,
    PRIMARY KEY (GameType, LangCode)
);
INSERT INTO Games VALUES (1, 'fi', 'Sanasto');
INSERT INTO Games VALUES (1, 'en', 'Vocabulary');
INSERT INTO Games VALUES (1, 'de', 'Wortschatz');
INSERT INTO Games VALUES (2, 'fi', 'Etsi kuva');
INSERT INTO Games VALUES (2, 'en', 'Find the picture');
INSERT INTO Games VALUES (2, 'de', 'Finde das Bild');
INSERT INTO Games VALUES (3, 'fi', 'Valitse sana');
INSERT INTO Games VALUES (3, 'en', 'Choose the word');
INSERT INTO Games VALUES (3, 'de', 'Wähle das Wort');
INSERT INTO Games VALUES (4, 'fi', 'Kuuntele ja valitse');
INSERT INTO Games VALUES (4, 'en', 'Listen and choose');
INSERT INTO Games VALUES (4, 'de', 'Hören und wählen');
INSERT INTO Games VALUES (6, 'fi', 'Kuuntele ja kirjoita');
INSERT INTO Games VALUES (6, 'en', 'Listen and write');
INSERT INTO Games VALUES (6, 'de', 'Hören und schreiben');
INSERT INTO Games VALUES (7, 'fi', 'Kirjoita sana');
INSERT INTO Games VALUES (7, 'en', 'Write the word');
INSERT INTO Games VALUES (7, 'de', 'Schreibe das Wort');

-- Notifications: words a word notification may show, picked by the user's level.
CREATE TABLE Notifications (
    MediaID INTEGER PRIMARY KEY REFERENCES Media (MediaID)
);
INSERT INTO Notifications VALUES (1001);
INSERT INTO Notifications VALUES (1005);
INSERT INTO Notifications VALUES (1009);
INSERT INTO Notifications VALUES (1013);
INSERT INTO Notifications VALUES (1017);
INSERT INTO Notifications VALUES (1004);
INSERT INTO Notifications VALUES (1012);
INSERT INTO Notifications VALUES (1022);
INSERT INTO Notifications VALUES (1008);
INSERT INTO Notifications VALUES (1020);
INSERT INTO Notifications VALUES (1024);

COMMIT;

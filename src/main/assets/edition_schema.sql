-- Schema of an edition's data, run on each opening of its connection (SQLiteQueryFactory).
-- Show data: showdata.sqlite of the edition's release folder, filled by the edition's packages.
CREATE TABLE IF NOT EXISTS edition_setting (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS page (id TEXT PRIMARY KEY, title TEXT, content TEXT);
CREATE TABLE IF NOT EXISTS conference_day (day TEXT);
CREATE TABLE IF NOT EXISTS session (id INTEGER PRIMARY KEY, title TEXT, requires_warning INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS booth (foreign_id TEXT, name TEXT, photo TEXT, profile_url TEXT);
-- User data: userdata.sqlite, kept beside the release folder and attached as userdata.
CREATE TABLE IF NOT EXISTS userdata.appointment (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, subject TEXT, start_date TEXT, request_status INTEGER, target_id INTEGER, deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS userdata.statistic (type TEXT, page TEXT, statistic_values TEXT, time TEXT)

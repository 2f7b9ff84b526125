-- A device's own channel list, copied for each device that reports its channels (app.channels.ChannelImporter).
CREATE TABLE channels(_id INTEGER PRIMARY KEY, name TEXT, genre TEXT, logo TEXT, type TEXT, paytv INTEGER,
 visible INTEGER DEFAULT 1, scaled INTEGER, userorder INTEGER, stationnum TEXT, genreid TEXT, stationid TEXT, stationformat TEXT,
 language TEXT);

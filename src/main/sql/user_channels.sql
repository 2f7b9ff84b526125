-- The user's channel list (app.channels.ChannelLoader, ChannelImporter, ChannelLogoLoader); a device's
-- channel numbers and apps are added as columns named after it.
CREATE TABLE channels(_id INTEGER PRIMARY KEY, name TEXT, genre TEXT, logo TEXT, type TEXT, paytv INTEGER,
 visible INTEGER, scaled INTEGER, userorder INTEGER, stationnum TEXT, genreid TEXT, stationid TEXT, stationformat TEXT);

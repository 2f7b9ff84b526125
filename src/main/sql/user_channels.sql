-- The user's channel list (app.channels.ChannelLoader, ChannelImporter, ChannelLogoLoader); a device's
-- channel numbers and apps are added as columns named after it. No stationnum: beside a language column,
-- ChannelLoader takes a stationnum column in place of the list's own number or app id.
CREATE TABLE channels(_id INTEGER PRIMARY KEY, name TEXT, genre TEXT, logo TEXT, type TEXT, paytv INTEGER,
 visible INTEGER, scaled INTEGER, userorder INTEGER, genreid TEXT, stationid TEXT, stationformat TEXT, language TEXT);

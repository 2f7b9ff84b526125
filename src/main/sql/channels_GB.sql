-- clicks: the channel list of one country (GB), copied over user_channels when the user picks that country
-- (app.ui.CountryPicker, startup.ChannelDbCopier). Same table as user_channels.sql, plus the column of
-- channel numbers a TV names in its products.inputs (dvbt). Invented channels.
CREATE TABLE channels(_id INTEGER PRIMARY KEY, name TEXT, genre TEXT, logo TEXT, type TEXT, paytv INTEGER,
 visible INTEGER, scaled INTEGER, userorder INTEGER, genreid TEXT, stationid TEXT, stationformat TEXT, language TEXT,
 dvbt TEXT);
INSERT INTO channels(_id,name,genre,type,paytv,visible,scaled,language,dvbt) VALUES
 (1,'Harbour One','Entertainment','TV',0,1,1,'English','1'),
 (2,'Harbour News','News','TV',0,1,1,'English','2'),
 (3,'Coast Sport','Sport','TV',0,1,1,'Welsh','7');

-- The devices found and chosen, one row per slot, read and rewritten by app.data.ProductFoundStore.
CREATE TABLE productsfound(_id INTEGER PRIMARY KEY, uuid TEXT, ip TEXT, xmlurl TEXT, type TEXT, modelname TEXT,
 make TEXT, friendlyname TEXT, modelnumber TEXT, iconurl TEXT, mac TEXT, upnptransport TEXT, upnpserver TEXT,
 foundmake TEXT, foundmodel TEXT, profilenumber TEXT, updatetime TEXT, isfixed TEXT, irpoweron TEXT, wol TEXT,
 powerondevice TEXT, serials TEXT, controlurls TEXT, username TEXT, password TEXT, linkedpfs TEXT, linkedavrinput TEXT);

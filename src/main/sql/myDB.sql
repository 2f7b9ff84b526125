-- The device catalogue: the products the app knows, their commands and the discovery rules
-- (app.data.DeviceLoader, ProductLookup, ProductModelLookup, app.discovery.DatabaseDiscoveryScanner).
-- Command codes are BLOBs, the raw bytes the loader sends.
CREATE TABLE products(_id INTEGER PRIMARY KEY, make TEXT, model TEXT, type TEXT, port TEXT, xmladdr TEXT,
 cprefix TEXT, cpostfix TEXT, inputs TEXT, core INTEGER NOT NULL, initcon TEXT, replydelimiter TEXT, zones TEXT,
 buffersize TEXT, headers TEXT, features TEXT, volscale TEXT, protocol TEXT, displaymodel TEXT);
CREATE TABLE buttons(_id INTEGER PRIMARY KEY, make TEXT, type TEXT, year INTEGER, feature TEXT, command TEXT,
 code BLOB, reply TEXT, poll INTEGER, repeat INTEGER, replylogic TEXT, name TEXT, headers TEXT, formposts TEXT,
 protocol TEXT, port TEXT);
-- read by column position
CREATE TABLE discovery(id TEXT, rport TEXT, target TEXT, payload TEXT, lport TEXT, srcre TEXT, modelre TEXT,
 portre TEXT, extra TEXT, fbmacre TEXT, ackre TEXT, ignre TEXT, always TEXT, c13 TEXT, replace TEXT, macre TEXT,
 macfmt TEXT);

-- The user's own infra-red code sets, learned or edited (app.avr.ui.LearnedCodeEditor), with the blank
-- templates a new set starts from (app.click.ActionClickHandler).
CREATE TABLE products(_id INTEGER PRIMARY KEY, make TEXT, type TEXT, setnumber TEXT, year TEXT, irratio REAL, inputs TEXT, notes TEXT);
CREATE TABLE buttons(_id INTEGER PRIMARY KEY, make TEXT, codeset TEXT, type TEXT, command TEXT, code TEXT,
 repeat INTEGER, name TEXT, delay INTEGER, replylogic TEXT, loop INTEGER);
-- The copy reads the blank rows by position (SELECT *): year at 4 and inputs at 6; command at 1, name at 5,
-- repeat, code, delay, replylogic and loop at 6 to 10.
CREATE TABLE blankproducts(_id INTEGER PRIMARY KEY, make TEXT, type TEXT, setnumber TEXT, year TEXT, irratio REAL, inputs TEXT, notes TEXT);
CREATE TABLE blankbuttons(_id INTEGER PRIMARY KEY, command TEXT, make TEXT, codeset TEXT, type TEXT, name TEXT,
 repeat INTEGER, code TEXT, delay INTEGER, replylogic TEXT, loop INTEGER);
-- One BLANKMAKE set 999 per type the IR-learn form offers (the MANIR type menu). Each key holds an empty
-- Pronto code, long enough that in learning mode the key opens the code editor, where its code is entered.
INSERT INTO blankproducts(make,type,setnumber,year,irratio,inputs) SELECT 'BLANKMAKE',t.column1,'999','2020',1.0,'' FROM
 (VALUES ('AVR'),('AMP'),('TV'),('HDR'),('CABLE'),('SAT'),('IPTV'),('BDP'),('DVD'),('LD'),('MD'),('CD'),('STREAMER'),
 ('!PROJECTOR'),('!LIGHTS'),('!AC')) t;
INSERT INTO blankbuttons(command,make,codeset,type,name,repeat,code,delay,loop) SELECT k.column1,'BLANKMAKE','999',p.type,k.column2,0,
 '0000 006D 0000 0000',0,1 FROM blankproducts p, (VALUES ('POWER','Power'),('VOLUP','Volume up'),('VOLDOWN','Volume down'),('MUTE','Mute'),
 ('CHANNELUP','Channel up'),('CHANNELDOWN','Channel down'),('PLAY','Play'),('STOP','Stop')) k
 WHERE k.column1='POWER' OR (k.column1 IN ('VOLUP','VOLDOWN','MUTE') AND p.type NOT LIKE '!%')
 OR (k.column1 LIKE 'CHANNEL%' AND p.type IN ('TV','HDR','CABLE','SAT','IPTV'))
 OR (k.column1 IN ('PLAY','STOP') AND p.type IN ('BDP','DVD','LD','MD','CD','STREAMER')) ORDER BY p._id, k.rowid;

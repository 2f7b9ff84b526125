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
-- discovery (shared catalogue for every area's tests): one network receiver on raw TCP.
-- KESTRAL KR-700 (model KR700), type AVR, control port 50023 (text commands ended by CR),
-- UPnP description at :50080/description.xml (add by IP), found by SSDP (modelName KR-700)
-- or by the rule-driven UDP probe below. Queries are polled every second; each reply regex
-- picks the answer out of the last 32 bytes received.
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,inputs,core,buffersize,features,displaymodel) VALUES
 ('KESTRAL','KR700','AVR','50023',':50080/description.xml','',';Dc13;','TV!SITV;Blu-ray!SIBD;Game!SIGAME',2020,'32','CORE','KR-700');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','AVR',2020,'CORE','PWON',X'50575231',NULL,0,0,'Power on'),
 ('KESTRAL','AVR',2020,'CORE','PWOFF',X'50575230',NULL,0,0,'Power off'),
 ('KESTRAL','AVR',2020,'CORE','VOLUP',X'564F4C2B',NULL,0,0,'Volume up'),
 ('KESTRAL','AVR',2020,'CORE','VOLDOWN',X'564F4C2D',NULL,0,0,'Volume down'),
 ('KESTRAL','AVR',2020,'CORE','MUTE',X'4D555454',NULL,0,0,'Mute'),
 ('KESTRAL','AVR',2020,'CORE','SITV',X'53495456',NULL,0,0,'TV'),
 ('KESTRAL','AVR',2020,'CORE','SIBD',X'53494244',NULL,0,0,'Blu-ray'),
 ('KESTRAL','AVR',2020,'CORE','SIGAME',X'534947414D45',NULL,0,0,'Game'),
 ('KESTRAL','AVR',2020,'CORE','?POWER',X'5057523F','PWR[01]',1000,0,'Power state'),
 ('KESTRAL','AVR',2020,'CORE','?VOL',X'564F4C3F','(?<=VOL)[0-9]+',1000,0,'Volume'),
 ('KESTRAL','AVR',2020,'CORE','?MUTE',X'4D55543F','(?<=MUT)[01]',1000,0,'Mute state'),
 ('KESTRAL','AVR',2020,'CORE','?INPUT',X'53493F','SI(TV|BD|GAME)',1000,0,'Input');
-- discovery: the rule-driven UDP probe for it (run by "Search again" or once a KESTRAL is known):
-- "KRFIND" to 255.255.255.255:50024, answered "KRHERE MODEL=KR-700 MAC=<12 hex>".
INSERT INTO discovery(id,rport,target,payload,lport,modelre,macre,macfmt) VALUES
 ('KESTRAL','50024','255.255.255.255','KRFIND','RANDOM','(?<=MODEL=)[A-Za-z0-9-]+','(?<=MAC=)[0-9A-Fa-f]{12}','MACEXPAND');
-- status (power, mute, sound mode and zones on screen): a KESTRAL receiver KR750 (features STATUS), the KR-700
-- plus one POWER key that sends PWON or PWOFF by the polled power state, two sound modes polled with MS?
-- (reply MS<mode>), and a second zone: in zone 2 its commands, polls and replies carry Z2 (Z2PWR1, Z2VOL+...).
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,inputs,core,zones,buffersize,features,displaymodel) VALUES
 ('KESTRAL','KR750','AVR','50023',':50080/description.xml','',';Dc13;','TV!SITV;Blu-ray!SIBD;Game!SIGAME',2023,'2','32','STATUS','KR-750');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','AVR',2023,'STATUS','POWER',CAST('<POWERTOGGLE>' AS BLOB),NULL,0,0,'Power'),
 ('KESTRAL','AVR',2023,'STATUS','MODE!STEREO',CAST('MSSTEREO' AS BLOB),NULL,0,0,'Stereo'),
 ('KESTRAL','AVR',2023,'STATUS','MODE!MOVIE',CAST('MSMOVIE' AS BLOB),NULL,0,0,'Movie'),
 ('KESTRAL','AVR',2023,'STATUS','?MODE',CAST('MS?' AS BLOB),'(?<=MS)[A-Z]+',1000,0,'Sound mode'),
 ('KESTRAL','AVR',2023,'STATUS','ZONE2REPLACES',CAST('PWR!Z2PWR%@VOL!Z2VOL%@MUT!Z2MUT%@SI!Z2SI' AS BLOB),NULL,0,0,NULL),
 ('KESTRAL','AVR',2023,'STATUS','ZONE2REPLACESREPLY',CAST('PWR!Z2PWR%@VOL!Z2VOL%@MUT!Z2MUT%@SI!Z2SI' AS BLOB),NULL,0,0,NULL),
 ('KESTRAL','AVR',2023,'STATUS','ZONE2REPLACESREGEX',CAST('PWR!Z2PWR%@VOL!Z2VOL%@MUT!Z2MUT%@SI!Z2SI' AS BLOB),NULL,0,0,NULL);
-- core (key auto-repeat, typing on the device, sound modes, notification/widget/watch remote): a second
-- KESTRAL receiver, KR900 (features KEYS), the KR-700 plus its 2021 rows: volume keys repeat every 200 ms
-- while held, keyboard text ($ATOZ "KB<atoz>", upper-cased, space sent as "_"), Enter/Delete, two sound modes.
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,inputs,core,initcon,buffersize,features,displaymodel) VALUES
 ('KESTRAL','KR900','AVR','50023',':50080/description.xml','',';Dc13;','TV!SITV;Blu-ray!SIBD;Game!SIGAME',2021,'0----HELLO;Dc13;','32','KEYS','KR-900');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,replylogic,name) VALUES
 ('KESTRAL','AVR',2021,'KEYS','VOLUP',X'564F4C2B',NULL,0,200,NULL,'Volume up'),
 ('KESTRAL','AVR',2021,'KEYS','VOLDOWN',X'564F4C2D',NULL,0,200,NULL,'Volume down'),
 ('KESTRAL','AVR',2021,'KEYS','KEYBOARDENTER',X'4B42454E544552',NULL,0,0,NULL,'Enter'),
 ('KESTRAL','AVR',2021,'KEYS','KEYBOARDDELETE',X'4B4244454C',NULL,0,0,NULL,'Delete'),
 ('KESTRAL','AVR',2021,'KEYS','$ATOZ',X'4B423C61746F7A3E','CAPS',0,0,'REPLACE %@_','Keyboard'),
 ('KESTRAL','AVR',2021,'KEYS','MODE!STEREO',X'4D5353544552454F',NULL,0,0,NULL,'Stereo'),
 ('KESTRAL','AVR',2021,'KEYS','MODE!MOVIE',X'4D534D4F564945',NULL,0,0,NULL,'Movie');
-- core (control connections over UDP and SSDP multicast, notification CHANNELUP/DOWN): a KESTRAL satellite
-- box KS200; the phone sends on UDP to the box's port 50026 from 45400+slot, listens for its reports on
-- 45400+slot+20 and for its multicast notifications on 239.255.255.250:50028.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,buffersize,displaymodel) VALUES
 ('KESTRAL','KS200','SAT','>50026--->50027---^50028','',';Dc13;',2020,'64','KS-200');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','SAT',2020,'CORE','PWON',X'50575231',NULL,0,0,'Power on'),
 ('KESTRAL','SAT',2020,'CORE','PWOFF',X'50575230',NULL,0,0,'Power off'),
 ('KESTRAL','SAT',2020,'CORE','CHANNELUP',X'43482B',NULL,0,0,'Channel up'),
 ('KESTRAL','SAT',2020,'CORE','CHANNELDOWN',X'43482D',NULL,0,0,'Channel down');
-- discovery (cable boxes of a cable account, app.discovery.XfinityDiscovery): make COMCAST, model XFINITYX1, the
-- names the code gives the boxes it adds from the account; its port is the account's web API, so picking the model
-- starts the account sign-in instead of asking for an address.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,buffersize,displaymodel) VALUES
 ('COMCAST','XFINITYX1','CABLE','https://xtvapi.tvremote.comcast.net/devices/','','',2020,'1000','X1');
-- core (HTTP POST/PUT commands): a KESTRAL player KH300 with an HTTP interface on port 50081: each command is
-- POSTed to /api as text (a "<put>" code is sent as PUT), the reply is kept as the player's answer.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,buffersize,headers,displaymodel) VALUES
 ('KESTRAL','KH300','BDP',':50081/api','','',2020,'200','Content-Type,@text/plain','KH-300');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','BDP',2020,'CORE','PLAY',X'706C6179',NULL,0,0,'Play'),
 ('KESTRAL','BDP',2020,'CORE','STOP',X'73746F703C7075743E',NULL,0,0,'Stop');
-- settings (pairing menu, app.avr.ui.PairingMenu): a KESTRAL TV KT55 that must be paired, on raw TCP port
-- 50031. PAIRINGSTART asks the TV for a session; a TV that answers "TOKEN=<hex>" pairs by that cookie,
-- otherwise the user types the PIN the TV shows (PAIRINGMSG: a PIN field) and PAIRINGSENDPIN sends it.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,inputs,core,buffersize,displaymodel) VALUES
 ('KESTRAL','KT55','TV','50031','',';Dc13;','HDMI 1!IN1;HDMI 2!IN2',2020,'64','KT-55');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','TV',2020,'CORE','PAIRINGMSG',X'50494E',NULL,0,0,'Enter the PIN shown on the TV'),
 ('KESTRAL','TV',2020,'CORE','PAIRINGSTART',X'50414952205354415254',
  '(?<=TOKEN=)[0-9a-f]+',0,0,'Pair'),
 ('KESTRAL','TV',2020,'CORE','PAIRINGSENDPIN',X'504149522050494E203C70696E3E',NULL,0,0,'Send PIN'),
 ('KESTRAL','TV',2020,'CORE','PWON',X'50575231',NULL,0,0,'Power on'),
 ('KESTRAL','TV',2020,'CORE','PWOFF',X'50575230',NULL,0,0,'Power off'),
 ('KESTRAL','TV',2020,'CORE','VOLUP',X'564F4C2B',NULL,0,0,'Volume up');
-- settings (pairing with the code a streamer shows, app.avr.ui.PairingMenu; none is paired while column 38 is empty):
-- MERIDEL MS4K, a streamer on TCP port 49153 (protocol TCP, buffer 50000) that pairs by pair-setup with the PIN it
-- shows: PAIRINGSTART sends, 1 s after the link is up, the pair-setup start frame; the streamer answers its salt and
-- key, and APPLEPAIRING (appletv.pairing.AtvPairing) proves the PIN typed (SRP) and exchanges the long-term keys.
-- Once paired, the link is opened again and APPLETV (initcon) starts the encrypted session (AppleTvLauncher).
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,core,initcon,buffersize,protocol,displaymodel) VALUES
 ('MERIDEL','MS4K','STREAMER','49153',':50087/description.xml','','',2020,'0----APPLETV','50000','TCP','MS-4K');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('MERIDEL','STREAMER',2020,'CORE','PAIRINGSTART',CAST('<delay>1000,@Hx03000014e2435f70649106000100060101455f7077547909' AS BLOB),NULL,0,0,'Pair'),
 ('MERIDEL','STREAMER',2020,'CORE','PAIRINGMSG',CAST('PIN' AS BLOB),NULL,0,0,'Enter the code shown on the screen'),
 ('MERIDEL','STREAMER',2020,'CORE','PAIRINGSENDPIN',CAST('APPLEPAIRING' AS BLOB),NULL,0,0,'Send code');
-- settings: AMAZON AFT10 (AMAZON, the make the code reads), a streamer on TCP port 4070 (buffer 50000) that pairs
-- with the 4-digit PIN it shows: ENTRYONLY sends nothing at the start, AMAZONPAIRING (app.pairing.PinPairing) runs
-- the J-PAKE exchange over its link and keeps the key it yields as the cookie.
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,core,buffersize,protocol,displaymodel) VALUES
 ('AMAZON','AFT10','STREAMER','4070',':50088/description.xml','','',2020,'50000','TCP','AFT-10');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('AMAZON','STREAMER',2020,'CORE','PAIRINGSTART',CAST('ENTRYONLY' AS BLOB),NULL,0,0,'Pair'),
 ('AMAZON','STREAMER',2020,'CORE','PAIRINGMSG',CAST('PIN' AS BLOB),NULL,0,0,'Enter the PIN shown on the screen'),
 ('AMAZON','STREAMER',2020,'CORE','PAIRINGSENDPIN',CAST('AMAZONPAIRING' AS BLOB),NULL,0,0,'Send PIN');
-- settings: NOVARA NS20, a streamer on TLS port 6466 (protocol TCPSSL-6466: the client certificate from selfcerts
-- 6466). PAIRINGSTART sends its pairing request (length-prefixed message: version 2, status 200, request
-- {"myav", "MyAV"}) 1.5 s after the link is up; the user types the 6 hex digits the streamer shows (PAIRINGMSG
-- HEX), and PAIRINGSENDPIN sends the secret, the SHA-256 over both certificates' keys and the code
-- (<androidpairingpayload2>); the streamer's certificate is then kept.
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,core,buffersize,protocol,displaymodel) VALUES
 ('NOVARA','NS20','STREAMER','6466',':50089/description.xml','','',2020,'4096','TCPSSL-6466','NS-20');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('NOVARA','STREAMER',2020,'CORE','PAIRINGSTART',CAST('<delay>1500,@Hx13080210c801520c0a046d79617612044d794156' AS BLOB),NULL,0,0,'Pair'),
 ('NOVARA','STREAMER',2020,'CORE','PAIRINGMSG',CAST('HEX' AS BLOB),NULL,0,0,'Enter the code shown on the screen'),
 ('NOVARA','STREAMER',2020,'CORE','PAIRINGSENDPIN',CAST('Hx2a080210c801c202220a20<androidpairingpayload2>' AS BLOB),NULL,0,0,'Send code');
-- settings (a games console's sign-in and PIN registration, app.pairing4): KESTRAL PS5 (PS5, the model the code
-- reads), Remote Play on TCP port 9295: once the link is up, PLAYSTATION (initcon) wakes its session
-- (RemotePlaySession), which asks the user to sign in to the console's account and then for the PIN it shows.
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,core,initcon,buffersize,protocol,displaymodel) VALUES
 ('KESTRAL','PS5','GAME','9295',':50097/description.xml','','',2020,'0----PLAYSTATION','4096','TCP','PS5');
-- control (key sends by each transport, two-state keys, Wake-on-LAN, app launch, IR bridge): invented devices.
-- KESTRAL KR950 (features CONTROL): the KR-700 on the same raw TCP port 50023 plus its 2022 CONTROL rows: power
-- on by Wake-on-LAN (to the MAC it was added with) then PWR1, MUTE as a two-state key (MUT1, then MUT0), and a
-- bass level polled with BAS? (reply BAS<n>) that BASS/BASSDOWN set one step up/down as "BAS=<n>;"
-- (code "prefix<level>step<level>start<level>tail").
INSERT INTO products(make,model,type,port,cprefix,cpostfix,inputs,core,buffersize,features,displaymodel) VALUES
 ('KESTRAL','KR950','AVR','50023','',';Dc13;','TV!SITV;Blu-ray!SIBD;Game!SIGAME',2022,'32','CONTROL','KR-950');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','AVR',2022,'CONTROL','PWON',CAST('<wol>,@PWR1' AS BLOB),NULL,0,0,'Power on'),
 ('KESTRAL','AVR',2022,'CONTROL','MUTE',CAST('MUT1%@MUT0' AS BLOB),NULL,0,0,'Mute'),
 ('KESTRAL','AVR',2022,'CONTROL','?BASS',CAST('BAS?' AS BLOB),'(?<=BAS)[0-9]+',1000,0,'Bass level'),
 ('KESTRAL','AVR',2022,'CONTROL','BASS',CAST('BAS=<level>1<level>5<level>;' AS BLOB),NULL,0,0,'Bass up'),
 ('KESTRAL','AVR',2022,'CONTROL','BASSDOWN',CAST('BAS=<level>-1<level>5<level>;' AS BLOB),NULL,0,0,'Bass down');
-- ORBITA OB20: a disc player taking text datagrams (UDP port 50033, CR-terminated).
-- ORBITA OB30: a TV with an HTTP interface on port 50090: keys by GET, power-off and app launch by POST.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,buffersize,features,protocol,displaymodel) VALUES
 ('ORBITA','OB20','BDP','>50033','',';Dc13;',2020,'100','CORE',NULL,'OB-20'),
 ('ORBITA','OB30','TV',':50090','','',2020,'500','CORE','HTTP-GET','OB-30');
INSERT INTO buttons(make,type,year,feature,command,code,poll,repeat,name,protocol,port) VALUES
 ('ORBITA','BDP',2020,'CORE','PLAY',X'504C4159',0,0,'Play',NULL,NULL),
 ('ORBITA','BDP',2020,'CORE','STOP',X'53544F50',0,0,'Stop',NULL,NULL),
 ('ORBITA','TV',2020,'CORE','VOLUP',CAST('VolumeUp' AS BLOB),0,0,'Volume up','HTTP-GET','http://<controlip>:50090/key?name=<code>'),
 ('ORBITA','TV',2020,'CORE','PWOFF',CAST('{"power":"off"}' AS BLOB),0,0,'Power off','HTTP-POST','http://<controlip>:50090/power'),
 ('ORBITA','TV',2020,'CORE','APPLOAD',CAST('{"app":"<appauid>","hex":"<appauidhex>","title":"<appnamefull>"}' AS BLOB),0,0,'Launch app','HTTP-POST','http://<controlip>:50090/apps/<appauid>');
-- An IR bridge on the LAN taking "sendir" text on TCP 4998, under the model its beacon names (GlobalCacheListener);
-- IR-only devices send their keys through it.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,buffersize,features,displaymodel) VALUES
 ('GLOBALCACHE','ITACHIP2IR','^IRB','4998','','',2020,'200','CORE','IR bridge');
-- mainscreen (the main screen's key pads and menu keys): a KESTRAL receiver KR800 (features PADS), the KR-700
-- plus cursor keys (navigation pad), digits 1 and 2 (number pad), PLAY and STOP (transport pad) and a menu
-- key in slot 1 labelled "Menu" (menu grid page).
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,inputs,core,buffersize,features,displaymodel) VALUES
 ('KESTRAL','KR800','AVR','50023',':50080/description.xml','',';Dc13;','TV!SITV;Blu-ray!SIBD;Game!SIGAME',2022,'32','PADS','KR-800');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,replylogic,name) VALUES
 ('KESTRAL','AVR',2022,'PADS','CURSORUP',X'435550',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','CURSORDOWN',X'43444E',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','CURSORLEFT',X'434C54',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','CURSORRIGHT',X'435254',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','CURSORENTER',X'43454E54',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','1',X'4E554D31',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','2',X'4E554D32',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','PLAY',X'504C4159',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','STOP',X'53544F50',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','SETUPMENU',X'4D454E55',NULL,0,0,'1','Menu');
-- media (Net Audio browser, J13-J15): a FENTERIX receiver FX500 whose "Network" input ([SINET]) opens the
-- browser ($GUI); it answers HTTP on the address it is added with (AppCommand.xml, NetAudio art).
INSERT INTO products(make,model,type,port,cprefix,cpostfix,inputs,core,buffersize,displaymodel) VALUES
 ('FENTERIX','FX500','AVR',':80','','','Network![SINET]',2015,'1000','FX-500');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name,headers) VALUES
 ('FENTERIX','AVR',2015,'CORE','SINET',X'687474703A2F2F3C636F6E74726F6C69703E2F676F666F726D2F666F726D6950686F6E654170704469726563742E786D6C3F53494E45543C6765743E',NULL,0,0,'Network','NOHEADERS'),
 ('FENTERIX','AVR',2015,'CORE','$GUI',X'475549',NULL,0,0,NULL,NULL);
-- media (NET menu, J9-J12): an ONKYO receiver OX600 on raw TCP port 50061, ISCP lines "!1<command>" ended by
-- CR; its "Network" input ([SLI2A]) opens the NET list ($GUI). On that input the app reads the NET status the
-- receiver sends ("NST" + 14 characters: 0-1 the screen, 2 the play state, 12-13 the list layer; asked with
-- NSTQSTN), its album art ("NJA" + a 2-digit marker + the image bytes in hex; NJAQSTN) and the titles it plays
-- (artist NATQSTN, album NALQSTN, title NTIQSTN; each answered "NAT<artist>;" and so on).
INSERT INTO products(make,model,type,port,cprefix,cpostfix,inputs,core,buffersize,displaymodel) VALUES
 ('ONKYO','OX600','AVR','50061','!1',';Dc13;','Network![SLI2A]',2013,'4000','OX-600');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('ONKYO','AVR',2013,'CORE','SLI2A',X'534C493241',NULL,0,0,'Network'),
 ('ONKYO','AVR',2013,'CORE','$GUI',X'475549',NULL,0,0,NULL),
 ('ONKYO','AVR-NET',2013,'CORE','?NETUPDATE',X'4E53545153544E','(?<=NST)(?!.*NST)[0-9A-F]{14}',1000,0,'NET status'),
 ('ONKYO','AVR-NET',2013,'CORE','?ALBUMART',X'4E4A415153544E','(?<=NJA)(?!.*NJA)[0-9A-F]+',1000,0,'Album art'),
 ('ONKYO','AVR-NET',2013,'CORE','?ARTIST',X'4E41545153544E','(?<=NAT)(?!.*NAT)(.*?(?=;))',1000,0,'Artist'),
 ('ONKYO','AVR-NET',2013,'CORE','?ALBUM',X'4E414C5153544E','(?<=NAL)(?!.*NAL)(.*?(?=;))',1000,0,'Album'),
 ('ONKYO','AVR-NET',2013,'CORE','?TRACKTITLE',X'4E54495153544E','(?<=NTI)(?!.*NTI)(.*?(?=;))',1000,0,'Title');
-- stubs: the client certificate a TLS device (protocol TCPSSL-<certtag>) is offered, app.tls.KeyStoreHelper
CREATE TABLE selfcerts(certtag TEXT, distinguishedname TEXT, keytype TEXT, signaturealgorithm TEXT, subjectname TEXT,
 subjectalternativename TEXT, start TEXT, end TEXT, serial TEXT);
INSERT INTO selfcerts VALUES ('6466', 'CN=<devicename>, O=<devicemake>', 'RSA', 'SHA256WithRSA', 'CN=MyAV <devicename>, O=<devicemake>',
 NULL, '1 Jan 2024 00:00:00 GMT', '1 Jan 2034 00:00:00 GMT', 'DATETIME');
-- clicks (add a TV by IP, its country channel list): a NOVARA TV NV40 on raw TCP port 50036 (CR-ended text),
-- UPnP description at :50086/description.xml (modelName NV-40); "inputs" names its column in the channel list (dvbt);
-- a tapped channel sends "CH" + its number (CHSEND "x-!<template>").
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,inputs,core,buffersize,features,displaymodel) VALUES
 ('NOVARA','NV40','TV','50036',':50086/description.xml','',';Dc13;','dvbt',2020,'32','CORE','NV-40');
INSERT INTO buttons(make,type,year,feature,command,code,poll,repeat,name) VALUES
 ('NOVARA','TV',2020,'CORE','PWON',X'504F5731',0,0,'Power on'),
 ('NOVARA','TV',2020,'CORE','PWOFF',X'504F5730',0,0,'Power off'),
 ('NOVARA','TV',2020,'CORE','VOLUP',X'564F4C2B',0,0,'Volume up'),
 ('NOVARA','TV',2020,'CORE','CHSEND',CAST('CH-!CH<channum>' AS BLOB),0,0,'Channel');
-- control (channel number entry, websocket keys): ORBITA OB30 takes a channel number digit by digit then Enter
-- (CHSEND "eachnumber-ENTER", its poll 100 = the pause in ms per table row looked through between digits), each
-- over HTTP like its other keys; ORBITA OB40, a streamer, takes its keys as websocket text frames on
-- ws://<its address>:50070/remote.
INSERT INTO buttons(make,type,year,feature,command,code,poll,repeat,name,protocol,port) VALUES
 ('ORBITA','TV',2020,'CORE','CHSEND',CAST('eachnumber-ENTER' AS BLOB),100,0,'Channel',NULL,NULL),
 ('ORBITA','TV',2020,'CORE','1',CAST('Digit1' AS BLOB),0,0,'1','HTTP-GET','http://<controlip>:50090/key?name=<code>'),
 ('ORBITA','TV',2020,'CORE','2',CAST('Digit2' AS BLOB),0,0,'2','HTTP-GET','http://<controlip>:50090/key?name=<code>'),
 ('ORBITA','TV',2020,'CORE','CURSORENTER',CAST('Enter' AS BLOB),0,0,'OK','HTTP-GET','http://<controlip>:50090/key?name=<code>');
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,buffersize,features,protocol,displaymodel) VALUES
 ('ORBITA','OB40','STREAMER','ws://<controlip>:50070/remote','','',2020,'500','CORE','WS','OB-40');
INSERT INTO buttons(make,type,year,feature,command,code,poll,repeat,name) VALUES
 ('ORBITA','STREAMER',2020,'CORE','PLAY',CAST('{"key":"play"}' AS BLOB),0,0,'Play'),
 ('ORBITA','STREAMER',2020,'CORE','HOME',CAST('{"key":"home"}' AS BLOB),0,0,'Home');
-- mainscreen (keyboard keys): ORBITA OB50, a streamer on TCP port 50065 (CR-ended text, protocol TCP), UPnP
-- description at :50095/description.xml (add by IP); its 2019 rows only (none of the OB40's): on its menu page
-- "Keyboard" opens the phone's own keyboard (ANDROIDKEYBOARD: nothing is sent) and "Type" asks for a text and
-- sends it as "TXT<text>".
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,core,buffersize,protocol,displaymodel) VALUES
 ('ORBITA','OB50','STREAMER','50065',':50095/description.xml','',';Dc13;',2019,'200','TCP','OB-50');
INSERT INTO buttons(make,type,year,feature,command,code,poll,repeat,replylogic,name) VALUES
 ('ORBITA','STREAMER',2019,'CORE','KEYBOARD',CAST('ANDROIDKEYBOARD' AS BLOB),0,0,'1','Keyboard'),
 ('ORBITA','STREAMER',2019,'CORE','KEYBOARDINPUT',CAST('TXT<inputtext>' AS BLOB),0,0,'2','Type');
-- control (a games console on UDP, app.control.PlaylistRefresher): MICROSOFT XBOXONE, the make and model the code
-- reads, UPnP description at :50096/description.xml (add by IP). A menu key ("Hx" bytes: a 24-byte header, the
-- channel marker FA, a 32-byte body) goes through PlaylistRefresher, which first finds the console (a broadcast to UDP 5050
-- from 49975) and keeps its certificate's name; power on sends the console's power-on request (<wol>).
INSERT INTO products(make,model,type,port,xmladdr,cprefix,cpostfix,core,buffersize,protocol,displaymodel) VALUES
 ('MICROSOFT','XBOXONE','GAME','5050',':50096/description.xml','','',2020,'1000','UDP','Xbox One');
INSERT INTO buttons(make,type,year,feature,command,code,poll,repeat,replylogic,name) VALUES
 ('MICROSOFT','GAME',2020,'CORE','PWON',CAST('<wol>' AS BLOB),0,0,NULL,'Power on'),
 ('MICROSOFT','GAME',2020,'CORE','HOME',CAST('Hxd00d001c00000001000000000000000000008f0a0000000000fa000000000000000800000000000000000e0e0e0e0e0e0e0e0e0e0e0e0e0e0e0e' AS BLOB),0,0,'1','Home');
-- media (channel and app strips, J16-J21): a KESTRAL streaming box KB10 whose strip shows its apps: the list
-- is read over HTTP (http://<address>/apps, the app-list format SONYBDPXMLHandler reads: <app id name icon>)
-- and the icons are fetched and fitted as logos.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,inputs,core,buffersize,displaymodel) VALUES
 ('KESTRAL','KB10','IPTV',':80/','','','apps',2020,'1000','KB-10');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','IPTV',2020,'CORE','$APPLIST',X'687474703A2F2F3C636F6E74726F6C69703E2F61707073','SONYBDPXMLHandler',0,0,'Apps');
-- a tapped app is launched with a POST to http://<address>/apps/<app id>
INSERT INTO buttons(make,type,year,feature,command,code,poll,repeat,name,protocol,port) VALUES
 ('KESTRAL','IPTV',2020,'CORE','APPLOAD',CAST('launch' AS BLOB),0,0,'Launch app','HTTP-POST','http://<controlip>/apps/<appauid>');
-- media: a KESTRAL satellite box KS300 (raw TCP port 50062, CR-ended lines) with its own channel list ("$stationnum":
-- the device's channel numbers): asked every second with "CHL?", it answers "CHL" + the stations as JSON objects
-- + "END"; the template maps their keys (id, num, name, genre). Its apps are asked with "APP?" ("APL" + JSON objects
-- with id and name + "END"); an app list marks the box as bringing its channels (CHANDBFOUND). A tapped channel
-- tunes by the box's own station id ("TUNE" + id).
INSERT INTO products(make,model,type,port,cprefix,cpostfix,inputs,core,buffersize,features,displaymodel) VALUES
 ('KESTRAL','KS300','SAT','50062','',';Dc13;','$stationnum',2020,'4000','CHANLIST','KS-300');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,replylogic,name) VALUES
 ('KESTRAL','SAT',2020,'CHANLIST','?CHANLIST',X'43484C3F','(?<=CHL)(?!.*CHL).*(?=END)',1000,0,
  'CHANLIST----chanId=!id----chanNum=!num----chanName=!name----chanGenre=!genre','Channel list'),
 ('KESTRAL','SAT',2020,'CHANLIST','?APPLIST',X'4150503F','(?<=APL)(?!.*APL).*(?=END)',1000,0,'APPLIST----id----name','Apps'),
 ('KESTRAL','SAT',2020,'CHANLIST','CHSEND',CAST('CH-!TUNE<chanid>' AS BLOB),NULL,0,0,NULL,'Channel');
-- media (lights, J22-J23): a LUMEN bridge, model PHILIPSHUE1 (the model prefix the app treats as a Hue bridge),
-- on HTTP at the address it is added with; its user name is the device's auth cookie. The app reads its lamps
-- (GET /api/<user>/lights, every 2 s through HUEUPDATE) and sets them with PUT /api/<user>/lights/<n>/state:
-- on/off, brightness (+LIGHTBRI: step 25 between 1 and 254, ramp 200 ms) and colour (hue up to 65535).
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,buffersize,displaymodel) VALUES
 ('LUMEN','PHILIPSHUE1','!LIGHTS',':80','','',2020,'1000','Light bridge');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name,headers) VALUES
 ('LUMEN','!LIGHTS',2020,'CORE','ADDBULBS',X'30',NULL,0,0,'Lamps',NULL),
 ('LUMEN','!LIGHTS',2020,'CORE','LIGHTON',X'687474703A2F2F3C636F6E74726F6C69703E2F6170692F3C61757468636F6F6B69653E2F6C69676874732F3C6C696768746E756D3E2F73746174653C7075743E2D2D2D2D7B226F6E223A747275657D',NULL,0,0,'On','Content-Type,@application/json'),
 ('LUMEN','!LIGHTS',2020,'CORE','LIGHTOFF',X'687474703A2F2F3C636F6E74726F6C69703E2F6170692F3C61757468636F6F6B69653E2F6C69676874732F3C6C696768746E756D3E2F73746174653C7075743E2D2D2D2D7B226F6E223A66616C73657D',NULL,0,0,'Off','Content-Type,@application/json'),
 ('LUMEN','!LIGHTS',2020,'CORE','+LIGHTBRI',X'687474703A2F2F3C636F6E74726F6C69703E2F6170692F3C61757468636F6F6B69653E2F6C69676874732F3C6C696768746E756D3E2F73746174653C7075743E2D2D2D2D7B22627269223AAC2532352C312C323534AC257D',NULL,0,200,'Brighter','Content-Type,@application/json'),
 ('LUMEN','!LIGHTS',2020,'CORE','+LIGHTBRIDOWN',X'687474703A2F2F3C636F6E74726F6C69703E2F6170692F3C61757468636F6F6B69653E2F6C69676874732F3C6C696768746E756D3E2F73746174653C7075743E2D2D2D2D7B22627269223AAC2532352C312C323534AC257D',NULL,0,200,'Dimmer','Content-Type,@application/json'),
 ('LUMEN','!LIGHTS',2020,'CORE','+LIGHTHSV',X'687474703A2F2F3C636F6E74726F6C69703E2F6170692F3C61757468636F6F6B69653E2F6C69676874732F3C6C696768746E756D3E2F73746174653C7075743E2D2D2D2D7B22687565223A3C6875653E2C22736174223A3C7361743E7D',NULL,65535,0,'Colour','Content-Type,@application/json'),
 ('LUMEN','!LIGHTS',2020,'CORE','?LIGHTS',X'485545555044415445',NULL,2000,0,'Lamp states',NULL);
-- media (option keys, J7): the OX600's sleep timer, a menu key (slot 1) whose code lists its choices: a long press
-- offers "30 min", "60 min" and "Off", and the choice is sent (SLP30, SLP60, SLPOFF).
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,replylogic,name) VALUES
 ('ONKYO','AVR',2013,'CORE','SLEEP',X'534C503330247B3330206D696E7D242540534C503630247B3630206D696E7D242540534C504F4646247B4F66667D24',NULL,0,0,'1','Sleep');
-- core (control connection over a websocket): a MERIDEL TV MT400 whose control socket is ws://<its address>:50082/remote;
-- the app greets it with HELLO once connected and keeps what it sends; power on/off as text messages.
INSERT INTO products(make,model,type,port,cprefix,cpostfix,core,initcon,buffersize,displaymodel) VALUES
 ('MERIDEL','MT400','TV','ws://<controlip>:50082/remote','','',2020,'0----HELLO','200','MT-400');
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('MERIDEL','TV',2020,'CORE','PWON',X'504F574552204F4E',NULL,0,0,'Power on'),
 ('MERIDEL','TV',2020,'CORE','PWOFF',X'504F574552204F4646',NULL,0,0,'Power off');
-- mainscreen (typing into a text field the receiver shows): the KR800 reports its on-screen keyboard with
-- "KB1"/"KB0"; the typed text goes as "TXT<text>", then Enter "KBENTER"; Cancel sends "KBEXIT".
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,replylogic,name) VALUES
 ('KESTRAL','AVR',2022,'PADS','?KEYBOARD',X'4B423F','(?<=KB)[01]',1000,0,NULL,'Keyboard state'),
 ('KESTRAL','AVR',2022,'PADS','KEYBOARDINPUT',X'5458543C696E707574746578743E',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','KEYBOARDENTER',X'4B42454E544552',NULL,0,0,NULL,NULL),
 ('KESTRAL','AVR',2022,'PADS','KEYBOARDEXIT',X'4B4245584954',NULL,0,0,NULL,NULL);
-- settings (device tab, network standby): the KT55 keeps its network on in standby ("NSB1") unless the
-- user turns that off ("NSB0"); sent 100 ms after it is loaded.
INSERT INTO buttons(make,type,year,feature,command,code,reply,poll,repeat,name) VALUES
 ('KESTRAL','TV',2020,'CORE','NETWORKSTANDBYON',X'4E534231',NULL,100,0,'Network standby on'),
 ('KESTRAL','TV',2020,'CORE','NETWORKSTANDBYOFF',X'4E534230',NULL,100,0,'Network standby off');

-- Infra-red code sets by make and type (app.data.IrDeviceSetup, app.avr.ui.MakeListLoader).
CREATE TABLE products(_id INTEGER PRIMARY KEY, make TEXT, type TEXT, setnumber TEXT, year TEXT, irratio REAL, inputs TEXT, notes TEXT);
CREATE TABLE buttons(_id INTEGER PRIMARY KEY, make TEXT, codeset TEXT, type TEXT, command TEXT, code TEXT,
 repeat INTEGER, name TEXT, delay INTEGER, replylogic TEXT, loop INTEGER);

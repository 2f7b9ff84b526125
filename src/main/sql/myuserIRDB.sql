-- The user's own infra-red code sets, learned or edited (app.avr.ui.LearnedCodeEditor), with the blank
-- templates a new set starts from (app.click.ActionClickHandler).
CREATE TABLE products(_id INTEGER PRIMARY KEY, make TEXT, type TEXT, setnumber TEXT, year TEXT, irratio REAL, inputs TEXT, notes TEXT);
CREATE TABLE buttons(_id INTEGER PRIMARY KEY, make TEXT, codeset TEXT, type TEXT, command TEXT, code TEXT,
 repeat INTEGER, name TEXT, delay INTEGER, replylogic TEXT, loop INTEGER);
CREATE TABLE blankproducts(_id INTEGER PRIMARY KEY, make TEXT, type TEXT, setnumber TEXT, year TEXT, irratio REAL, inputs TEXT, notes TEXT);
CREATE TABLE blankbuttons(_id INTEGER PRIMARY KEY, make TEXT, codeset TEXT, type TEXT, command TEXT, code TEXT,
 repeat INTEGER, name TEXT, delay INTEGER, replylogic TEXT, loop INTEGER);

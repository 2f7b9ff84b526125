-- The receiver inputs as the user arranged them, read and written by app.raltevio.InputDatabase.
CREATE TABLE avrinputs('avrmodel' TEXT, 'command' TEXT, 'defaultlabel' TEXT, 'userlabel' TEXT, 'assignedto' TEXT,
 'sendpoweron' TEXT, 'macro' TEXT, 'prodorder' INTEGER, 'bgcolour' TEXT, 'selectedcolour' TEXT, 'type' TEXT);

-- Dialog texts, read by app.data.DialogStore (SELECT tag,image,en[,<language>] FROM dialogs).
CREATE TABLE dialogs(tag TEXT, image TEXT, en TEXT);
INSERT INTO dialogs VALUES
 ('dialog_install_eula', NULL, 'This app controls the audio and video devices on your network. It is provided as it is, without warranty of any kind. By choosing Agree you accept these terms.'),
 ('button_advanced_settings', NULL, 'Advanced Settings'),
 ('dialog_no_devices_found_power_on', NULL, 'Power on your devices');

-- Scenario DB of the story scenario: file(name, data) + meta(key, name); run by build-assets.sh in this folder.
CREATE TABLE file(name TEXT, data BLOB);
CREATE TABLE meta(key TEXT, name TEXT);
INSERT INTO file VALUES('main.adv', CAST(readfile('main.adv') AS TEXT));
INSERT INTO file VALUES('log.adv', CAST(readfile('log.adv') AS TEXT));
INSERT INTO file VALUES('bg02.png', readfile('bg02.png'));
-- A silent placeholder sound (the app's own silence).
INSERT INTO file VALUES('se_waves.m4a', readfile('../../res/raw/x_nosound.wav'));
INSERT INTO meta VALUES('startindex', 'main.adv');

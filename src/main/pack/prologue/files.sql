-- Scenario DB of the common prologue: file(name, data) + meta(key, name); run by build-assets.sh in this folder.
CREATE TABLE file(name TEXT, data BLOB);
CREATE TABLE meta(key TEXT, name TEXT);
INSERT INTO file VALUES('main.adv', CAST(readfile('main.adv') AS TEXT));
INSERT INTO file VALUES('bg01.png', readfile('bg01.png'));
INSERT INTO meta VALUES('startindex', 'main.adv');

-- Schema of the stand-in for the vendor's database server (oracle.jdbc.driver.OracleDriver).
-- Run once, by the database's administrator SYSTEM (password MANAGER), when the database is created.

-- The user the annotator's JDBCAdapter.main logs in as; its tables live in its own schema.
CREATE USER ORDMEDIA PASSWORD 'ORDMEDIA';
CREATE SCHEMA ORDMEDIA AUTHORIZATION ORDMEDIA;

-- The media object types. A column of one of these types reads back as a STRUCT of that type name;
-- its value here is a plain text, since the media object methods are not run.
CREATE SCHEMA ORDSYS;
CREATE DOMAIN ORDSYS."ORDAudio" AS VARCHAR(4000);
CREATE DOMAIN ORDSYS."ORDVideo" AS VARCHAR(4000);
CREATE DOMAIN ORDSYS."ORDImage" AS VARCHAR(4000);

-- A BFILE column holds the path of a file outside the database; it reads back as an oracle.sql.BFILE.
CREATE DOMAIN ORDMEDIA.BFILE AS VARCHAR(4000);

-- One table per media kind (the audio table has two audio columns, a clip and its preview). The
-- seeded objects are empty, as the wizard's default values make them.
CREATE TABLE ORDMEDIA.AUDIOS (ID NUMBER(10) PRIMARY KEY, DESCRIPTION VARCHAR2(200), AUDIO ORDSYS."ORDAudio",
  PREVIEW ORDSYS."ORDAudio");
CREATE TABLE ORDMEDIA.VIDEOS (ID NUMBER(10) PRIMARY KEY, DESCRIPTION VARCHAR2(200), VIDEO ORDSYS."ORDVideo");
CREATE TABLE ORDMEDIA.IMAGES (ID NUMBER(10) PRIMARY KEY, DESCRIPTION VARCHAR2(200), IMAGE ORDSYS."ORDImage");
INSERT INTO ORDMEDIA.AUDIOS VALUES (1, 'first audio clip', 'ORDSYS.ORDAudio()', 'ORDSYS.ORDAudio()');
INSERT INTO ORDMEDIA.AUDIOS VALUES (2, 'second audio clip', 'ORDSYS.ORDAudio()', 'ORDSYS.ORDAudio()');
INSERT INTO ORDMEDIA.VIDEOS VALUES (1, 'first video clip', 'ORDSYS.ORDVideo()');
INSERT INTO ORDMEDIA.VIDEOS VALUES (2, 'second video clip', 'ORDSYS.ORDVideo()');
INSERT INTO ORDMEDIA.VIDEOS VALUES (3, 'third video clip', 'ORDSYS.ORDVideo()');
INSERT INTO ORDMEDIA.IMAGES VALUES (1, 'first image', 'ORDSYS.ORDImage()');

-- The image functions' test helpers read their input from these and write their output into blobs.
CREATE TABLE ORDMEDIA.BFILES (ID NUMBER(10) PRIMARY KEY, DATA ORDMEDIA.BFILE);
CREATE TABLE ORDMEDIA.BLOBS (ID NUMBER(10) PRIMARY KEY, DATA BLOB);

-- The session's language settings, as the server's view of them shows them.
CREATE TABLE ORDMEDIA.NLS_SESSION_PARAMETERS (PARAMETER VARCHAR2(30) PRIMARY KEY, "VALUE" VARCHAR2(64));
INSERT INTO ORDMEDIA.NLS_SESSION_PARAMETERS VALUES ('NLS_LANGUAGE', 'AMERICAN');
INSERT INTO ORDMEDIA.NLS_SESSION_PARAMETERS VALUES ('NLS_TERRITORY', 'AMERICA');

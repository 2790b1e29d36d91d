CREATE OR REPLACE DIRECTORY MEDIA_ANNOTATOR_ALIAS AS '/tmp/junit-11079459297432712049';
DECLARE
source ORDSYS.ORDAudio;
ctx VARCHAR(4000) := NULL;
tmpRowid ROWID;
BEGIN
SELECT AUDIO INTO source FROM AUDIOS WHERE ID = 1
FOR UPDATE;
source.setMimeType('audio/x-wav');
DBMS_LOB.TRIM(source.source.localData, 0); 
? := source.source.localData;
DBMS_LOB.TRIM(source.comments, 0); 
? := source.comments;
UPDATE AUDIOS
SET AUDIO=source
WHERE ID = 1;
END;

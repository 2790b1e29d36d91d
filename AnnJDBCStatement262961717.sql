INSERT INTO uploads (name, bytes) VALUES ('tone.wav', 32044);

CREATE TABLE config (conexdb TEXT);

DROP TABLE IF EXISTS lexicon, lexicon_missing, neighbors, dataindex, postinglist, attributes, datanodes;
CREATE TABLE lexicon (nodeid INT NOT NULL PRIMARY KEY, value VARCHAR(80) NOT NULL, KEY (value));
CREATE TABLE lexicon_missing (nodeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, value VARCHAR(255) NOT NULL, KEY (value));
CREATE TABLE neighbors (node1id INT NOT NULL, node2id INT NOT NULL, relation INT NOT NULL, weight DOUBLE NOT NULL, KEY (node1id));
CREATE TABLE dataindex (lemma VARCHAR(255) NOT NULL, objectid INT NOT NULL, attrid INT NOT NULL, freq INT NOT NULL);
CREATE TABLE postinglist (nodeid INT NOT NULL, objectid INT NOT NULL, attrid INT NOT NULL, weight DOUBLE NOT NULL, KEY (nodeid));
CREATE TABLE attributes (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, value VARCHAR(255) NOT NULL);
CREATE TABLE datanodes (objectid INT NOT NULL PRIMARY KEY, weight DOUBLE NOT NULL);

-- Stand-in RTDB server data, loaded by rtdbstub.RtdbServer at init: record tables and node tree.

-- record tables
CREATE TABLE events (node_name VARCHAR(128), event_time BIGINT, level INT, text VARCHAR(256));
-- proxy inserts: tags station, point; fields val, quality
CREATE TABLE point_history (station VARCHAR(64), point VARCHAR(64), val DOUBLE, quality INT);

-- node tree; vtype is RtdbVariant.RTDB_ATTR_*: 1 BOOL, 4 INT32, 7 DOUBLE, 8 STRING
CREATE SCHEMA tree;
CREATE TABLE tree.node (id INT AUTO_INCREMENT PRIMARY KEY, path VARCHAR(128) UNIQUE,
    node_type VARCHAR(32));
CREATE TABLE tree.attr (id INT AUTO_INCREMENT PRIMARY KEY, path VARCHAR(128), attr_name VARCHAR(64),
    vtype INT, val VARCHAR(256), status INT DEFAULT 0, ts BIGINT DEFAULT 0, crc BIGINT DEFAULT 0);

INSERT INTO tree.node (path, node_type) VALUES
    ('/station1', 'station'),
    ('/station1/ai001', 'analog'),
    ('/station1/di001', 'digital'),
    ('/station2', 'station'),
    ('/station2/ai001', 'analog'),
    ('/station2/di001', 'digital');

INSERT INTO tree.attr (path, attr_name, vtype, val) VALUES
    ('/station1', 'value', 4, '1'),
    ('/station1', 'name', 8, 'North Depot'),
    ('/station1/ai001', 'value', 7, '12.5'),
    ('/station1/ai001', 'unit', 8, 'kV'),
    ('/station1/ai001', 'high_limit', 7, '35.0'),
    ('/station1/di001', 'value', 4, '0'),
    ('/station1/di001', 'alarm', 1, 'false'),
    ('/station2', 'value', 4, '1'),
    ('/station2', 'name', 8, 'South Yard'),
    ('/station2/ai001', 'value', 7, '220.0'),
    ('/station2/ai001', 'unit', 8, 'V'),
    ('/station2/ai001', 'high_limit', 7, '250.0'),
    ('/station2/di001', 'value', 4, '1'),
    ('/station2/di001', 'alarm', 1, 'true');

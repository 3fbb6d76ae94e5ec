-- postal.db for the Garrorex stub server, served zipped at /db/postal.zip.
-- seed-date: 2026-12-01T00:00:00
--
-- PostalCodeDBOpenHelper reads PostalCode, Latitude, Longitude by position (columns 0-2)
-- and compares Latitude/Longitude with quoted numbers, so they are REAL (numeric compare).
-- US codes are 5-digit ZIPs; Canadian codes are written 'A1A 1A1'.

CREATE TABLE PostalCodes (
  PostalCode  TEXT PRIMARY KEY,
  Latitude    REAL NOT NULL,
  Longitude   REAL NOT NULL,
  City        TEXT,
  State       TEXT,
  CountryCode TEXT
);

INSERT INTO PostalCodes VALUES
  -- Los Angeles area
  ('90012', 34.0614, -118.2385, 'LOS ANGELES', 'CA', 'USA'),
  ('90014', 34.0443, -118.2509, 'LOS ANGELES', 'CA', 'USA'),
  ('90017', 34.0530, -118.2642, 'LOS ANGELES', 'CA', 'USA'),
  ('90024', 34.0633, -118.4361, 'LOS ANGELES', 'CA', 'USA'),
  ('90025', 34.0448, -118.4488, 'LOS ANGELES', 'CA', 'USA'),
  ('90028', 34.0998, -118.3267, 'LOS ANGELES', 'CA', 'USA'),
  ('90064', 34.0373, -118.4254, 'LOS ANGELES', 'CA', 'USA'),
  ('91101', 34.1468, -118.1390, 'PASADENA',    'CA', 'USA'),
  ('91106', 34.1400, -118.1300, 'PASADENA',    'CA', 'USA'),
  -- Chicago area
  ('60601', 41.8858, -87.6181, 'CHICAGO',  'IL', 'USA'),
  ('60606', 41.8822, -87.6371, 'CHICAGO',  'IL', 'USA'),
  ('60611', 41.8925, -87.6208, 'CHICAGO',  'IL', 'USA'),
  ('60614', 41.9229, -87.6483, 'CHICAGO',  'IL', 'USA'),
  ('60657', 41.9399, -87.6528, 'CHICAGO',  'IL', 'USA'),
  ('60201', 42.0464, -87.6943, 'EVANSTON', 'IL', 'USA'),
  -- Houston area
  ('77002', 29.7569, -95.3651, 'HOUSTON', 'TX', 'USA'),
  ('77004', 29.7246, -95.3633, 'HOUSTON', 'TX', 'USA'),
  ('77006', 29.7409, -95.3921, 'HOUSTON', 'TX', 'USA'),
  ('77056', 29.7447, -95.4683, 'HOUSTON', 'TX', 'USA'),
  ('77057', 29.7422, -95.4903, 'HOUSTON', 'TX', 'USA'),
  -- Phoenix area
  ('85004', 33.4512, -112.0685, 'PHOENIX', 'AZ', 'USA'),
  ('85016', 33.5029, -112.0312, 'PHOENIX', 'AZ', 'USA'),
  ('85018', 33.4960, -111.9884, 'PHOENIX', 'AZ', 'USA'),
  ('85281', 33.4264, -111.9300, 'TEMPE',   'AZ', 'USA'),
  -- Toronto
  ('M4P 1E4', 43.7069, -79.3983, 'TORONTO', 'ON', 'CAN'),
  ('M4S 2H5', 43.6975, -79.3950, 'TORONTO', 'ON', 'CAN'),
  ('M5H 2N2', 43.6497, -79.3831, 'TORONTO', 'ON', 'CAN'),
  ('M5V 3L9', 43.6426, -79.3871, 'TORONTO', 'ON', 'CAN'),
  ('M5X 1A9', 43.6484, -79.3817, 'TORONTO', 'ON', 'CAN');

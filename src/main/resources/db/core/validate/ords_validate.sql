-- Fails (division by zero) unless both users are there and the schema is valid, of the product's
-- version (&1).
SET DEFINE ON
SELECT 1 / COUNT(*) FROM ALL_USERS WHERE USERNAME = 'ORDS_METADATA';
SELECT 1 / COUNT(*) FROM ALL_USERS WHERE USERNAME = 'ORDS_PUBLIC_USER';
SELECT 1 / COUNT(*) FROM ORDS_METADATA.ORDS_VERSION WHERE VERSION = '&1' AND STATUS = 'VALID';

-- Stamps the schema's state (&1) and, when given, the version reached (&2).
SET DEFINE ON
UPDATE ORDS_METADATA.ORDS_SCHEMA_VERSION SET STATUS = '&1', VERSION = NVL('&2', VERSION);
COMMIT;

-- Stand-in for the database maker's data dictionary: run by the stand-in driver
-- (oracle.jdbc.OracleDriver) on each new H2 database, as its administrator SYS.

-- sys_context('userenv', name)
CREATE ALIAS IF NOT EXISTS SYS_CONTEXT FOR 'oracle.jdbc.driver.Userenv.sysContext';

-- the cloud tenant mapping: host pattern (URI, a regular expression) to pool and schema
CREATE SCHEMA IF NOT EXISTS ORDS_METADATA;
CREATE TABLE IF NOT EXISTS ORDS_METADATA.POOL_CONFIG (
  URI VARCHAR2(4000) NOT NULL,
  POOL_NAME VARCHAR2(255),
  WORKSPACE_IDENTIFIER VARCHAR2(255),
  IDENTITY_DOMAIN VARCHAR2(255),
  SERVICE_NAME VARCHAR2(255),
  CONTAINER VARCHAR2(128)
);

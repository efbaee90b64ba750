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

-- the administrators' roles: JDBCSchemaChecker checks a schema for jdbc.auth.admin.role, else for
-- PDB_DBA (a stand-in database's name is its container name, so not the root container)
CREATE ROLE IF NOT EXISTS DBA;
CREATE ROLE IF NOT EXISTS PDB_DBA;

-- session_roles: the roles granted to the session's H2 user, directly or through other roles
-- (for a user without admin rights, H2 lists only those in INFORMATION_SCHEMA.ROLES; a view runs
-- with its caller's rights)
CREATE VIEW IF NOT EXISTS PUBLIC.SESSION_ROLES(ROLE) AS SELECT ROLE_NAME FROM INFORMATION_SCHEMA.ROLES;
GRANT SELECT ON PUBLIC.SESSION_ROLES TO PUBLIC;

-- the schemas enabled for REST services (STATUS 'ENABLED'); a request path /<schema>/... of a
-- pool is mapped to the enabled schema of that name
CREATE TABLE IF NOT EXISTS ORDS_METADATA.ORDS_SCHEMAS (
  PARSING_SCHEMA VARCHAR2(128) NOT NULL PRIMARY KEY,
  STATUS VARCHAR2(30) DEFAULT 'ENABLED' NOT NULL
);
GRANT SELECT ON ORDS_METADATA.ORDS_SCHEMAS TO PUBLIC;

-- 024: the Data Guard broker's configuration, kept by the stand-in dbms_drs
-- (oracle.jdbc.driver.DbmsDrs): one row an attribute of the configuration, a member or an instance
CREATE TABLE IF NOT EXISTS PUBLIC.X$DRC (
  OBJECT_ID INTEGER NOT NULL,
  ATTRIBUTE VARCHAR2(128) NOT NULL,
  VALUE VARCHAR2(4000),
  STATUS VARCHAR2(30),
  ERRNUM INTEGER DEFAULT 0,
  ERRTIME INTEGER DEFAULT 0
);
-- the broker's state: 0, or ORA-16532 while there is no configuration
CREATE VIEW IF NOT EXISTS PUBLIC.X$RFMP(DRC_STATUS) AS
  SELECT CASE WHEN EXISTS(SELECT 1 FROM PUBLIC.X$DRC) THEN 0 ELSE 16532 END FROM DUAL;

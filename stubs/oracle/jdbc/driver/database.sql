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

-- 014: the design model's JSON data guide
-- DBMS_ASSERT.SCHEMA_NAME / SQL_OBJECT_NAME (in queries)
CREATE SCHEMA IF NOT EXISTS DBMS_ASSERT;
CREATE ALIAS IF NOT EXISTS DBMS_ASSERT.SCHEMA_NAME FOR 'oracle.jdbc.driver.DbmsAssert.schemaName';
CREATE ALIAS IF NOT EXISTS DBMS_ASSERT.SQL_OBJECT_NAME FOR 'oracle.jdbc.driver.DbmsAssert.sqlObjectName';
-- json_dataguide(expr): the flat data guide of a group's JSON documents
CREATE AGGREGATE IF NOT EXISTS PUBLIC.JSON_DATAGUIDE FOR 'oracle.jdbc.driver.JsonDataguide';
-- the columns declared JSON: those with an IS JSON check constraint
CREATE VIEW IF NOT EXISTS PUBLIC.ALL_JSON_COLUMNS(OWNER, TABLE_NAME, COLUMN_NAME) AS
  SELECT U.TABLE_SCHEMA, U.TABLE_NAME, U.COLUMN_NAME
  FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS K JOIN INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE U
    ON U.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA AND U.CONSTRAINT_NAME = K.CONSTRAINT_NAME
  WHERE UPPER(K.CHECK_CLAUSE) LIKE '%IS JSON%';
GRANT SELECT ON PUBLIC.ALL_JSON_COLUMNS TO PUBLIC;
-- the data guides kept by JSON search indexes: the stand-in has no such indexes, so none
CREATE VIEW IF NOT EXISTS PUBLIC.ALL_JSON_DATAGUIDES(OWNER, TABLE_NAME, COLUMN_NAME, DATAGUIDE) AS
  SELECT OWNER, TABLE_NAME, COLUMN_NAME, CAST(NULL AS CLOB) FROM PUBLIC.ALL_JSON_COLUMNS WHERE 1 = 0;
GRANT SELECT ON PUBLIC.ALL_JSON_DATAGUIDES TO PUBLIC;

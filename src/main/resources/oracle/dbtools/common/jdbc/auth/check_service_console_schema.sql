-- Checks the session user of the connection, for JDBCSchemaChecker with the service console
-- enabled. Parameter 1 is the name of the administrator role. Result column N is OUT parameter N
-- (a count, positive for yes): 2 the user is enabled for REST services, 3 it holds the role,
-- 4 it may not sign in this way, 5 to 8 it holds the role CONSOLE_ADMIN, CONSOLE_OPERATOR,
-- CONSOLE_MONITOR, CONSOLE_DEVELOPER. Parameters 2 to 8 are placeholders of the OUT values.
with r as (select cast(? as varchar2(128)) role_name,
                  sys_context('userenv', 'session_user') user_name from dual)
select r.role_name,
       nvl2(?, 0, 0) + (select count(*) from ords_metadata.ords_schemas s
                         where s.parsing_schema = r.user_name and s.status = 'ENABLED'),
       nvl2(?, 0, 0) + (select count(*) from session_roles sr where sr.role = r.role_name),
       nvl2(?, 0, 0) + case when r.user_name in ('SYS', 'SYSTEM', 'ORDS_METADATA', 'ORDS_PUBLIC_USER')
                            then 1 else 0 end,
       nvl2(?, 0, 0) + (select count(*) from session_roles sr where sr.role = 'CONSOLE_ADMIN'),
       nvl2(?, 0, 0) + (select count(*) from session_roles sr where sr.role = 'CONSOLE_OPERATOR'),
       nvl2(?, 0, 0) + (select count(*) from session_roles sr where sr.role = 'CONSOLE_MONITOR'),
       nvl2(?, 0, 0) + (select count(*) from session_roles sr where sr.role = 'CONSOLE_DEVELOPER')
  from r

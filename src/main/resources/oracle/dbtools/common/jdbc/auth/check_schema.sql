-- Checks the session user of the connection, for JDBCSchemaChecker. Parameter 1 is the name
-- of the administrator role. Result column N is OUT parameter N (a count, positive for yes):
--   2 the user is enabled for REST services, 3 it holds the role, 4 it may not sign in this way.
-- Parameters 2 to 4 are placeholders of the OUT values and take no part in them.
with r as (select cast(? as varchar2(128)) role_name,
                  sys_context('userenv', 'session_user') user_name from dual)
select r.role_name,
       nvl2(?, 0, 0) + (select count(*) from ords_metadata.ords_schemas s
                         where s.parsing_schema = r.user_name and s.status = 'ENABLED'),
       nvl2(?, 0, 0) + (select count(*) from session_roles sr where sr.role = r.role_name),
       nvl2(?, 0, 0) + case when r.user_name in ('SYS', 'SYSTEM', 'ORDS_METADATA', 'ORDS_PUBLIC_USER')
                            then 1 else 0 end
  from r

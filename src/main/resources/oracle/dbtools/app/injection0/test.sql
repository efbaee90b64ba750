CREATE OR REPLACE PROCEDURE count_rows(p_table VARCHAR2, p_limit NUMBER) IS
  v_sql VARCHAR2(200);
  v_count NUMBER;
BEGIN
  v_sql := 'SELECT count(*) FROM ' || p_table;
  EXECUTE IMMEDIATE v_sql INTO v_count;
END;
/

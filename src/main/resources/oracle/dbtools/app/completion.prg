-- What SqlCompleter reads from the tree of the text it completes.
-- Local variables of a PL/SQL block (the stand-in parser marks none).
localVars: [id) decl_id;
-- A connect command completes with net service names.
connect: [command) connect;
-- Each table of the query with its alias; a table without alias stands for its own alias.
"table_alias in widest qb": [table) query_table_expression & [alias) alias & table^ = alias^
  | [table) query_table_expression & table = alias & !([other) alias & other^ = table^);

-- Fragments of SQL statements that SqlRecognizer reports: a quoted rule is reported under its
-- name (the attribute of the same name is the fragment); a plain rule calls back the
-- SqlRecognizer method of its name.
"sql_statement": [sql_statement) sql_statement;
"columnSelect": [columnSelect) select_term;
"tableFrom": [tableFrom) query_table_expression;
"predicateWhere": [predicateWhere) where_condition;
"groupBy": [groupBy) group_by_item;
"orderBy": [orderBy) order_by_item;
"withClause": [withClause) withClause;
"identifier": [identifier) identifier;
"assignedBind": [assignedBind) assignedBind;
"pwd": [pwd) password;
"user": [user) user;
"role": [role) role;
"return": [return) return;
allTables: [tableFrom) query_table_expression;
objects: [object_name) object_name & [object_type) object_type & object_name^ = object_type^;
references: [type) datatype;

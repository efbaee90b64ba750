/*
 * Stand-in for the program's MySQL parser: without a MySQL grammar it gives the base stand-in's
 * tree (a root over the tokens) and predicts nothing.
 */
package oracle.dbtools.parser.mysql;

import oracle.dbtools.parser.Earley;

public class MysqlEarley extends Earley {
}

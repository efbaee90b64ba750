// JSCompleter main completes at the mark.
var list = new java.util.ArrayList();
list.ad!

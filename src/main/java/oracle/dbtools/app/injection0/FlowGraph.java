/*
 * Finds injection paths by searching breadth-first from each unsafe source usage along the flows
 * each usage reports, keeping one Path per usage reached. Each sink that was reached becomes a
 * list of DependencyLink from the first source to that sink, with line numbers from the caller's
 * function. Sources and sinks must be added before getInjections is called, since it reads both
 * lists only once. Afterwards it gathers every usage linked by flows or sources into one set,
 * which is printed only while DEBUG is on.
 */
package oracle.dbtools.app.injection0;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

class FlowGraph {
    private static final boolean DEBUG = false;
    List<Usage> sources;
    List<Usage> sinks;

    FlowGraph() {
        this.sources = new ArrayList<Usage>();
        this.sinks = new ArrayList<Usage>();
    }

    void addSource(Usage source) {
        sources.add(source);
    }

    void addSink(Usage sink) {
        sinks.add(sink);
    }

    /**
     * Path is a chain of back pointers: each node holds a usage and the Path it was reached from,
     * and the root, built for a source, has prev null.
     */
    static private class Path {
        Usage usage;
        Path prev;

        private Path(Usage usage, Path reachedFrom) {
            this.usage = usage;
            this.prev = reachedFrom;
        }

        private Path(Usage usage) {
            this(usage, null);
        }

        private List<Usage> getFlows() {
            return usage.getFlows();
        }

        private List<Usage> getSources() {
            return usage.getSources();
        }

        /**
         * Rebuilds the path by recursing to the root first and then appending on the way back, so
         * the list runs source to this usage. For a, b, c, where a flows to b and b flows to c,
         * Path(c) gives [a, b, c].
         */
        private List<Usage> getPath() {
            List<Usage> ret;
            if (this.prev == null) {
                ret = new ArrayList<Usage>();
            } else {
                ret = prev.getPath();
            }
            ret.add(usage);
            return ret;
        }

        /**
         * Same layout as toString(), but each usage is followed by ":" and the line number the
         * caller's function gives for it.
         */
        private String toString(Function<Usage, Integer> linenum) {
            StringBuffer sb = new StringBuffer(usage.toString() + ":" + linenum.apply(usage) + " |");
            for (Usage u : getPath()) {
                sb.append(" " + u + ":" + linenum.apply(u));
            }
            return sb.toString();
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(usage.toString() + " |");
            for (Usage u : getPath()) {
                sb.append(" " + u);
            }
            return sb.toString();
        }

    }

    // Breadth-first search from the unsafe sources; every sink reached yields one injection path.
    List<List<DependencyLink>> getInjections(Function<Usage, Integer> linenum) {
        Set<Usage> debugUsages = new TreeSet<Usage>((left, right) -> left.getPos().from - right.getPos().from);
        ArrayDeque<Path> todo = new ArrayDeque<Path>();
        // Holds the first Path that reached each usage. Breadth-first order means that first path
        // has the fewest flow steps from some unsafe source.
        HashMap<Usage, Path> paths = new HashMap<Usage, Path>();
        for (Usage u : sources) {
            debugUsages.add(u);
            // Safe sources are not used as starting points. They still enter paths if an unsafe
            // source's flows reach them.
            if (!u.isSafe()) {
                Path p = new Path(u);
                paths.put(u, p);
                todo.addLast(p);
            }
        }
        while (!todo.isEmpty()) {
            Path cur = todo.removeFirst();
            for (Usage u : cur.getFlows()) {
                debugUsages.add(u);
                Path p = paths.get(u);
                // A usage that already has a path is not queued again, so cycles in the flow graph
                // end and each usage is expanded once.
                if (p == null) {
                    p = new Path(u, cur);
                    paths.put(u, p);
                    todo.addLast(p);
                }
            }
            for (Usage u : cur.getSources()) {
                debugUsages.add(u);
            }
        }
        List<List<DependencyLink>> allInjections = new ArrayList<List<DependencyLink>>();
        for (Usage sink : sinks) {
            debugUsages.add(sink);
            Path p = paths.get(sink);
            // Sinks that no unsafe source reaches yield no injection.
            if (p == null) {
                continue;
            }
            List<DependencyLink> injection = new ArrayList<DependencyLink>();
            for (Usage u : p.getPath()) {
                // Begin and end come from the usage's position offsets, and the line from the
                // caller's function.
                injection.add(new DependencyLink(u.getName(), linenum.apply(u), u.getPos().from, u.getPos().to));
            }
            allInjections.add(injection);
        }
        // Extends the set to everything connected in either direction. New usages are pushed on
        // the front, so this walk goes depth-first, and the contains checks stop it from
        // revisiting a usage.
        Deque<Usage> addmore = new ArrayDeque<Usage>(debugUsages);
        while (!addmore.isEmpty()) {
            Usage u = addmore.removeFirst();
            for (Usage next : u.getFlows()) {
                if (debugUsages.contains(next))
                    continue;
                debugUsages.add(next);
                addmore.addFirst(next);
            }
            for (Usage next : u.getSources()) {
                if (debugUsages.contains(next))
                    continue;
                debugUsages.add(next);
                addmore.addFirst(next);
            }
        }
        for (Usage u : debugUsages) {
            for (Usage src : u.getSources()) {
                if (DEBUG)
                    System.out.println("" + u + ":" + linenum.apply(u) + " <- " + src + ":" + linenum.apply(src));
            }
            for (Usage flow : u.getFlows()) {
                if (DEBUG)
                    System.out.println("" + u + ":" + linenum.apply(u) + " -> " + flow + ":" + linenum.apply(flow));
            }
        }
        return allInjections;
    }
}

// Stand-in for Firebase Realtime Database's children iterable of a DataSnapshot (a top-level class
// under the obfuscated name com.google.firebase.database.a$1): one child snapshot per node.
package com.google.firebase.database;

import com.google.android.gms.c.ed;

import java.util.Iterator;

public class a$1 implements Iterable<a> {
    private final Iterator<ed> nodes;

    public a$1(a snapshot, Iterator<ed> nodes) {
        this.nodes = nodes;
    }

    @Override
    public Iterator<a> iterator() {
        return new ChildIterator(nodes);
    }

    private static class ChildIterator implements Iterator<a> {
        private final Iterator<ed> nodes;

        ChildIterator(Iterator<ed> nodes) {
            this.nodes = nodes;
        }

        @Override
        public boolean hasNext() {
            return nodes.hasNext();
        }

        @Override
        public a next() {
            return new a(nodes.next().getValue());
        }
    }
}

/*
 * Records a named feature event in one of three modes chosen by flags. A PENDING event stores its
 * name and its own uuid in a shared list. A later LOOKUP event with the same name takes the
 * matching entry out of the list and reports that uuid instead of its own. Access to the shared
 * list is guarded by synchronizing on it.
 */
package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

public final class FeatureEvent extends Event {

    private static final String titleText = StringTable.toString("", 55);
    private static final String currentKey = StringTable.toString("", 70);
    private static final String nameKey = StringTable.toString("", 125);
    private static final String kindKey = StringTable.toString("", 34);
    private static final String kindDirect = StringTable.toString("", 114);
    private static final String kindPending = StringTable.toString("", 73);
    private static final String kindLookup = StringTable.toString("", 54);

    /**
     * Shared by every instance; newest entries sit at index 0, so a search from the front finds
     * the most recent match first.
     */
    private static final Vector pending = new Vector();

    public static final int MODE_DIRECT = 0;
    public static final int MODE_PENDING = 1;
    public static final int MODE_LOOKUP = 2;

    private final String name;
    private final String kind;
    private final Uuid target;

    public FeatureEvent(Uuid parentId, String name, Hashtable properties, int flags) {
        this(parentId, name, null, properties, flags);
    }

    public FeatureEvent(Uuid parentId, String name, ApplicationContext application, Hashtable properties, int flags) {
        super(parentId, application, properties);
        this.name = name;

        // flags must be exactly one of the three MODE values, not a combination; for example, 3
        // throws IllegalArgumentException.
        switch (flags) {
            default:
                throw new IllegalArgumentException();
            case MODE_DIRECT:
                kind = kindDirect;
                target = null;
                break;
            case MODE_PENDING:
                synchronized (pending) {
                    kind = kindPending;
                    target = null;
                    // Remembers the creating thread's identity hash together with this event's
                    // uuid so that a later lookup can pair with it.
                    pending.insertElementAt(new PendingEntry(name, super.uuid), 0);
                }
                break;
            case MODE_LOOKUP:
                synchronized (pending) {
                    kind = kindLookup;
                    target = findPending(name);
                }
                break;
        }
    }

    protected void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        super.writeAttributes(sb);
        // A LOOKUP that found its pending entry reports that entry's uuid; every other case
        // reports the event's own uuid.
        appendStringAttr(sb, currentKey, (target != null ? target : super.uuid).toString());
        appendStringAttr(sb, nameKey, name);
        appendStringAttr(sb, kindKey, kind);
    }

    /**
     * Called only while the constructor holds the pending lock. An entry from the same thread with
     * the same name is preferred; failing that, the newest entry with that name from any thread is
     * used. The matched entry is removed, so each pending entry pairs with at most one lookup.
     */
    private static Uuid findPending(String name) {
        // Search first by name and thread.

        final int threadHash = System.identityHashCode(Thread.currentThread());
        for (int i = 0; i < pending.size(); i++) {
            PendingEntry entry = (PendingEntry)pending.elementAt(i);
            if (entry.matchesNameAndThread(name, threadHash)) {
                pending.removeElementAt(i);
                return entry.uuid;
            }
        }

        // Then search by name only.

        for (int i = 0; i < pending.size(); i++) {
            PendingEntry entry = (PendingEntry)pending.elementAt(i);
            if (entry.matchesName(name)) {
                pending.removeElementAt(i);
                return entry.uuid;
            }
        }

        // No match leaves target null, so writeAttributes falls back to this event's own uuid.
        XmlElement.logger.debug(StringTable.toString("", 84) + name);
        return null;
    }

    private static final class PendingEntry {

        final String name;
        final int threadHash;
        final Uuid uuid;

        PendingEntry(String name, Uuid uuid) {
            this.name = name;
            this.threadHash = System.identityHashCode(Thread.currentThread());
            this.uuid = uuid;
        }

        public boolean matchesName(String other) {
            return name.equals(other);
        }

        public boolean matchesNameAndThread(String other, int otherThreadHash) {
            return otherThreadHash == threadHash && matchesName(other);
        }
        
    }

}

package com.dranevex.instrumentation.impl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The ContextReport class contains information about a named context and
 * the kind of its link to other contexts.
 */
public final class ContextReport extends ReportBase
{
    private static final String threadKey;
    private static final String nameKey;
    private static final String contextKey;
    private static final String kindKey;

    private static final String plainKind;
    private static final String pendingKind;
    private static final String parentKind;

    static {
        threadKey  = Base64Codec.valueOf("", 9);
        nameKey    = Base64Codec.valueOf("", 11);
        contextKey = Base64Codec.valueOf("", 118);
        kindKey    = Base64Codec.valueOf("", 73);

        plainKind   = Base64Codec.valueOf("", 96);
        pendingKind = Base64Codec.valueOf("", 24);
        parentKind  = Base64Codec.valueOf("", 5);
    }

    private static final Vector pending = new Vector();

    public static final int PLAIN   = 0;
    public static final int PENDING = 1;
    public static final int PARENT  = 2;

    private final String threadName;
    private final String kind;
    private final Uuid parent;

    /**
     * Constructs a new ContextReport of the specified kind. The entries of
     * the ctags hashtable are added to the report as properties.
     */
    public ContextReport(Uuid params, String threadName, Hashtable ctags,
            int kind)
    {
        this(params, threadName, null, ctags, kind);
    }

    /**
     * Constructs a new ContextReport of the specified kind. The entries of
     * the ctags hashtable are added to the report as properties.
     */
    public ContextReport(Uuid params, String threadName, ApplicationContext date,
            Hashtable ctags, int kind)
    {
        super(params, date, ctags);

        this.threadName = threadName;
        switch (kind) {
        case PLAIN:
            this.kind = plainKind;
            this.parent = null;
            break;
        case PENDING:
            synchronized (pending) {
                this.kind = pendingKind;
                this.parent = null;
                PendingEntry entry = new PendingEntry(threadName, this.props);
                pending.insertElementAt(entry, 0);
            }
            break;
        case PARENT:
            synchronized (pending) {
                this.kind = parentKind;
                this.parent = findRecord(threadName);
            }
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Appends the title containing the purpose of this element.
     */
    @Override
    public void writeTag(StringBuffer sb)
    {
        writeElement(sb, threadKey);
    }

    /**
     * Appends the internal fields of this element to the specified buffer.
     */
    @Override
    protected void writeAttributes(StringBuffer sb)
    {
        super.writeAttributes(sb);

        Uuid pm = (this.parent != null) ? this.parent : this.props;
        appendStringAttr(sb, nameKey, pm.toString());
        appendStringAttr(sb, contextKey, this.threadName);
        appendStringAttr(sb, kindKey, this.kind);
    }

    /**
     * Removes the pending entry recorded under the specified name, preferring
     * one recorded by the current thread, and returns its properties, or null
     * if there is none.
     */
    private static Uuid findRecord(String name)
    {
        int ht = System.identityHashCode(Thread.currentThread());

        // Try to find the named record for current (child) thread
        //
        int size = pending.size();
        for (int ii = 0; ii < size; ++ii) {
            PendingEntry entry = (PendingEntry)pending.elementAt(ii);
            if (entry.matchesThread(name, ht)) {
                pending.removeElementAt(ii);
                return entry.context;
            }
        }

        // Try to find the named record for any thread
        //
        for (int ii = 0; ii < size; ++ii) {
            PendingEntry entry = (PendingEntry)pending.elementAt(ii);
            if (entry.matches(name)) {
                pending.removeElementAt(ii);
                return entry.context;
            }
        }

        // No pending record found; the report falls back to its own properties.
        //
        XmlElement.logger.warn(Base64Codec.valueOf("", 125) + name);
        return null;
    }

    /**
     * The PendingEntry class records a named context together with the
     * thread that created it.
     */
    private static final class PendingEntry
    {
        final String name;
        final int threadId;
        final Uuid context;

        PendingEntry(String name, Uuid context)
        {
            this.name = name;
            this.threadId = System.identityHashCode(Thread.currentThread());
            this.context = context;
        }

        public boolean matches(String name)
        {
            return this.name.equals(name);
        }

        public boolean matchesThread(String name, int threadId)
        {
            return threadId == this.threadId && matches(name);
        }
    }
}

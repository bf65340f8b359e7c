/*
 * Writes an element carrying up to three counts from the platform's scope object, each as an
 * integer attribute only when above zero.
 */
package com.dranevex.instrumentation.impl;

final class CountersSection extends XmlElement {

    private static final String titleText = StringTable.toString("", 52);
    private static final String countAKey = StringTable.toString("", 2);
    private static final String countBKey = StringTable.toString("", 117);
    private static final String countCKey = StringTable.toString("", 59);

    private final CounterInfo counters = XmlElement.platform.getScope();

    /**
     * True when at least one count is positive, so it matches whether writeAttributes would emit
     * anything.
     */
    boolean hasCounts() {
        return counters.countA > 0 || counters.countC > 0 || counters.countB > 0;
    }

    public void writeTag(StringBuffer sb) {
        writeElement(sb, titleText);
    }

    protected void writeAttributes(StringBuffer sb) {
        writeIntAttrIfPositive(sb, countAKey, counters.countA);
        writeIntAttrIfPositive(sb, countBKey, counters.countB);
        writeIntAttrIfPositive(sb, countCKey, counters.countC);
    }

}

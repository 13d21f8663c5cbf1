package com.zentario.jmapandroidsdk.main;

import java.util.Comparator;

/**
 * The binary heap that ASSearch keeps its open nodes in: commons-collections' PriorityBuffer, least
 * element first by the given comparator.
 */
public class PriorityBuffer extends org.apache.commons.collections.buffer.PriorityBuffer {

    public PriorityBuffer(Comparator comparator) {
        super(comparator);
    }
}
